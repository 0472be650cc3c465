/*
 * Binds each recommended room into a recycled row: a circle-cropped icon loaded by Glide, the game
 * name and a formatted player count. A click handler hands the room id to the hosting activity,
 * which joins the room.
 */
package com.zalvotec.who.recycler;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.beldavia.bean.RecommendRoom;
import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.adapter.ViewHolder;
import com.zalvotec.who.adapter.WanbaBaseAdapter;

import java.util.List;

/**
 * The play tab's grid of recommended rooms; a tap joins the room.
 */
public class RecommendRoomAdapter extends WanbaBaseAdapter<RecommendRoom> {

    public RecommendRoomAdapter(Context context, List<RecommendRoom> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final RecommendRoom item, int position) {
        // The icon is cropped to a circle as it loads; each bind starts a new load into the same
        // ImageView.
        Glide.with(context).load(item.iconUrl).bitmapTransform(new CropCircleTransformation(context))
                .into(holder.<ImageView>getView(R.id.room_icon));
        holder.setText(R.id.room_name, item.gameName)
                .setText(R.id.room_count, context.getString(R.string.str_room_count, item.count));
        // A new listener is set on each bind, so a recycled row joins the room it shows now. The
        // cast requires the adapter's context to be a BaseActivity.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).fetchGameAndJoin(context, item.roomId);
            }
        });
    }
}
