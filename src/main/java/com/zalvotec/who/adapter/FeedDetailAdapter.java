/*
 * Shows comment rows through the superclass's convertItem and getLayoutId hooks. Every item is
 * cast to CommentModel, laid out with item_comment whatever its view type, and handed to a
 * CommentContentLayout. Reply taps from any row are forwarded to the listener set through
 * setOnReplyListener.
 */
package com.zalvotec.who.adapter;

import android.content.Context;

import com.beldavia.bean.CommentModel;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.CommentContentLayout;

public class FeedDetailAdapter extends BaseAdapter{
    private CommentContentLayout.OnReplyListener replyListener;

    @Override
    protected void convertItem(BaseViewHolder holder, Object item, int position) {
        bindComment(holder,(CommentModel) item,position);
    }

    @Override
    protected int getLayoutId(int viewType, Object item) {
        return getCommentLayout(viewType, (CommentModel) item);
    }

    public FeedDetailAdapter(Context context) {
        super(context);
    }

    protected void bindComment(BaseViewHolder holder,CommentModel item,int position){
        CommentContentLayout layout = holder.findView(R.id.comment_layout);
        layout.setCommentData(item);
        // Each bind creates a listener that reads replyListener at tap time, so a listener set
        // later still takes effect. If none is set, replies are dropped.
        layout.setOnReplyListener(new CommentContentLayout.OnReplyListener() {
            @Override
            public void onReply(CommentModel model) {
                if (replyListener!=null)replyListener.onReply(model);
            }
        });
    }

    protected int getCommentLayout(int viewType, CommentModel item){
        return R.layout.item_comment;
    }

    public void setOnReplyListener(CommentContentLayout.OnReplyListener replyListener){
        this.replyListener = replyListener;
    }

}
