/*
 * Binds seat cells for the standard prepare screen, using PrepareAdapter's seat list, view holder
 * and avatar listener. A prepared seat is drawn with the prepared image as a foreground overlay
 * and an empty background. An unprepared seat clears the foreground and shows the pre-prepare
 * background. Taps go to the shared avatar listener with the seat's position. After that, an
 * occupied seat gets its circular avatar and name, and an empty seat gets a background chosen from
 * the current user's own seat state, with avatar and name cleared.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.bean.RoomSeat;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

import java.util.List;

public class PrepareStandardAdapter extends PrepareAdapter {

    public PrepareStandardAdapter(Context context, List<RoomSeat> seats) {
        super(context, seats);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RoomSeat seat = seats.get(position);

        if (seat != null) {
            if (seat.prepared) {
                // setBackground exists from API 16, and older versions use setBackgroundDrawable.
                // From API 21 getDrawable takes a theme, and null is passed here.
                if(Build.VERSION.SDK_INT >= 16){
                    ((SeatViewHolder)holder).seatView.setBackground(null);
                    if(Build.VERSION.SDK_INT >= 21){
                        ((SeatViewHolder)holder).seatView.setForeground(context.getResources().getDrawable(R.drawable.bitmap_prepared,null));
                    }else{
                        ((SeatViewHolder)holder).seatView.setForeground(context.getResources().getDrawable(R.drawable.bitmap_prepared));
                    }

                }else{
                    ((SeatViewHolder)holder).seatView.setBackgroundDrawable(null);
                    ((SeatViewHolder)holder).seatView.setForeground(context.getResources().getDrawable(R.drawable.bitmap_prepared));
                }

            } else {
                // Clearing the foreground matters because holders are recycled. A holder last
                // bound to a prepared seat would otherwise keep the prepared overlay on an
                // unprepared one.
                if(Build.VERSION.SDK_INT >= 21){
                    ((SeatViewHolder)holder).seatView.setForeground(null);
                }else{
                    ((SeatViewHolder)holder).seatView.setForeground(null);
                }

                ((SeatViewHolder)holder).seatView.setBackgroundResource(R.drawable.img_before_prepare);
            }

            ((SeatViewHolder)holder).seatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(avatarClickListener != null)
                        avatarClickListener.onAvatarClick(position);
                }
            });

            // Occupied seat: Glide loads the avatar with a placeholder and crops it to a circle.
            if (seat.userInfo != null) {

                Glide.with(context)
                        .load(seat.userInfo.avatarUrl)
                        .placeholder(R.drawable.default_room_avatar)
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                        .into(((SeatViewHolder) holder).avatarView);

                ((SeatViewHolder) holder).nameView.setText(seat.userInfo.name);

            } else {
                // An empty seat overrides the background set above. isNotSeated is checked first
                // and isUserPrepared second for the current uid from SettingManager, and the first
                // true check wins; otherwise the change image is shown.
                if(isNotSeated(SettingManager.getInstance().getUid())){
                    ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.bitmap_seat_sit);
                }else if(isUserPrepared(SettingManager.getInstance().getUid())){
                    ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.bitmap_seat_none);
                }else{
                    ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.bitmap_seat_change);
                }
                ((SeatViewHolder) holder).avatarView.setImageDrawable(null);
                ((SeatViewHolder) holder).nameView.setText("");
            }
        }
    }
}
