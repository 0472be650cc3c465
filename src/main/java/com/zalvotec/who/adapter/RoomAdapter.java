package com.zalvotec.who.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.Room;
import com.bumptech.glide.Glide;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import java.util.List;

/**
 * The room list: a group's heading above its first room, then each room's picture, id, claim
 * and players.
 */
public class RoomAdapter extends WanbaBaseAdapter<Room.RoomInfo> {

    public RoomAdapter(Context context, List<Room.RoomInfo> rooms) {
        super(context, rooms, R.layout.item_room_info);
    }

    @Override
    public void convert(ViewHolder holder, Room.RoomInfo room, int position) {
        TextView descView = holder.getView(R.id.room_desc);
        descView.setVisibility(TextUtils.isEmpty(room.desc) ? View.GONE : View.VISIBLE);
        descView.setText(room.desc);
        ImageView imageView = holder.getView(R.id.room_image);
        Glide.with(context).load(room.small_image).placeholder(App.sImagePlaceholder).into(imageView);
        holder.setText(R.id.room_id, room.room_id)
                .setText(R.id.room_claim, room.claim)
                .setText(R.id.room_count, context.getResources().getString(R.string.str_room_count,
                        room.inCount == null ? "0" : room.inCount, room.room_capacity == null ? "-" : room.room_capacity));
    }
}
