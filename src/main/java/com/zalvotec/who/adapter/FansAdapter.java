/*
 * Fills each follower row: loads the small image cropped to a circle into the header view with the
 * avatar placeholder, and sets the name.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.beldavia.bean.Fans;
import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import java.util.List;

/**
 * A room's followers: round avatar and name.
 */
public class FansAdapter extends WanbaBaseAdapter<Fans> {

    public FansAdapter(Context context, List<Fans> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Fans fans, int position) {
        ImageView headerView = holder.getView(R.id.header);
        // The row layout comes from the layoutId given to the constructor and must contain the
        // header and name ids.
        Glide.with(context)
                .load(fans.getImgUrlSmall())
                .bitmapTransform(new CropCircleTransformation(context))
                .placeholder(App.sAvatarPlaceholder)
                .into(headerView);
        holder.setText(R.id.name, fans.getName());
    }
}
