package com.zalvotec.who.adapter;

import android.content.Context;

import com.beldavia.bean.TopicModel;
import com.zalvotec.who.R;

/**
 * The topics a post can be put in, one name a row.
 */
public class TopicTagAdapter extends BaseAdapter<TopicModel> {

    public TopicTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, TopicModel topic, int position) {
        holder.setText(R.id.title_tv, topic.name);
    }

    @Override
    protected int getLayoutId(int position, TopicModel topic) {
        return R.layout.item_topic_tag;
    }
}
