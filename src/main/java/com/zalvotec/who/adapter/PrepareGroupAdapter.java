/*
 * Binds seat cells for a team-based prepare screen, reusing the seat list, view holder, avatar
 * listener and seat-state checks inherited from PrepareAdapter. Each bind first picks the seat
 * background from the seat's campId and sends taps to the shared avatar listener with the seat's
 * position. It then shows the occupant's circular avatar and name, or, for an empty seat, picks a
 * background from the current user's own seat state. For empty seats it also clears the avatar and
 * name so a recycled holder shows no earlier occupant.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.bean.RoomSeat;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

import java.util.List;

public class PrepareGroupAdapter extends PrepareAdapter {

    public PrepareGroupAdapter(Context context, List<RoomSeat> seats) {
        super(context, seats);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RoomSeat seat = seats.get(position);

        if (seat != null) {
            // Camp "0" and camp "1" each get their own background; any other value, including
            // null, falls back to the pre-prepare image.
            if ("0".equals(seat.campId)) {
                ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.bitmap_prepare_girl);
            } else if ("1".equals(seat.campId)) {
                ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.bitmap_prepare_boy);
            } else {
                ((SeatViewHolder) holder).seatView.setBackgroundResource(R.drawable.img_before_prepare);
            }

            ((SeatViewHolder) holder).seatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(avatarClickListener != null)
                        avatarClickListener.onAvatarClick(position);
                }
            });

            if (seat.userInfo != null) {
                Glide.with(context)
                        .load(seat.userInfo.avatarUrl)
                        .placeholder(R.drawable.default_room_avatar)
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                        .into(((SeatViewHolder) holder).avatarView);

                ((SeatViewHolder) holder).nameView.setText(seat.userInfo.name);
            } else {
                // An empty seat replaces the camp background set above. The current uid from
                // SettingManager goes through isNotSeated first, then isUserPrepared, and the
                // first check that returns true picks the background; if neither does, the change
                // image is used.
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
