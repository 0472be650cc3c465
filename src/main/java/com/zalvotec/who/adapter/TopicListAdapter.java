/*
 * A list adapter that fills each item_feed_topic row with a topic's image, name and feed count
 * text, plus an icon for the topic type.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.beldavia.bean.TopicModel;
import com.zalvotec.who.R;

public class TopicListAdapter extends BaseAdapter<TopicModel>
{
    public TopicListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, TopicModel topicModel, int position)
    {
        bindTopic(holder, topicModel, position);
    }

    protected void bindTopic(BaseViewHolder holder, TopicModel topic, int position)
    {
        holder.loadImage(R.id.image_iv, topic.imageURL)
                .setText(R.id.title_tv, topic.name)
                .setText(R.id.content_tv, mContext.getString(R.string.feed_program_item_content, topic.feedCount));

        ImageView typeIconIv = holder.findView(R.id.type_icon_iv);
        // Image topics get the image icon and "all" topics the text icon; a topic of neither type
        // keeps whatever icon the recycled row had before.
        if (topic.isImageType())
            typeIconIv.setImageResource(R.mipmap.ic_image);
        else if (topic.isAllType())
            typeIconIv.setImageResource(R.mipmap.ic_text);
    }

    @Override
    protected int getLayoutId(int position, TopicModel topicModel)
    {
        return getTopicLayoutId(position, topicModel);
    }

    /**
     * Every topic uses the same layout, whatever its position.
     */
    protected int getTopicLayoutId(int position, TopicModel topicModel)
    {
        return R.layout.item_feed_topic;
    }
}
