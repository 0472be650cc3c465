/*
 * A list adapter that shows each recommended topic as one image in an item_topic_recommend row.
 * The image is loaded through Glide with a placeholder, rounded corners and a cross-fade. The
 * corner radius and margin are converted from dp to pixels once, in the constructor, and reused
 * for every row.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.bean.TopicModel;
import com.zalvotec.common.util.DisplayUtil;
import com.zalvotec.common.widget.transformations.RoundedCornersTransformation;
import com.zalvotec.who.R;

public class TopicRecommendAdapter extends BaseAdapter<TopicModel>
{
    /**
     * Pixel values of MARGIN_DP and CORNER_RADIUS_DP, computed once in the constructor so no row
     * has to convert them again.
     */
    private int marginPx,
            radiusPx;

    private static final int MARGIN_DP = 4;
    private static final int CORNER_RADIUS_DP = 2;

    public TopicRecommendAdapter(Context context)
    {
        super(context);

        marginPx = DisplayUtil.dip2px(mContext, MARGIN_DP);
        radiusPx = DisplayUtil.dip2px(mContext, CORNER_RADIUS_DP);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, TopicModel topicModel, int position)
    {
        bindTopicRecommend(holder, topicModel, position);
    }

    protected void bindTopicRecommend(BaseViewHolder holder, TopicModel topic, int position)
    {
        ImageView imageView = holder.findView(R.id.topic_recommend_iv);
        // The placeholder shows while loading or when the URL fails; each bind makes a new corner
        // transform from the cached pixel radius and margin.
        Glide.with(mContext)
                .load(topic.imgUrl)
                .placeholder(R.drawable.image_not_exist)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(mContext, radiusPx, marginPx)})
                .crossFade()
                .into(imageView);
    }

    @Override
    protected int getLayoutId(int position, TopicModel topicModel)
    {
        return getTopicRecommendLayoutId(position, topicModel);
    }

    /**
     * One layout serves every recommended topic.
     */
    protected int getTopicRecommendLayoutId(int position, TopicModel topicModel)
    {
        return R.layout.item_topic_recommend;
    }
}
