/*
 * Adapter that renders FeedModel items as rows built around a FeedLayout, with an optional list of
 * comment views beneath each feed. The base adapter asks getLayoutId and convertItem for each row,
 * and both delegate to overridable hooks, getItemLayout and bindFeed, so subclasses can change the
 * layout or binding. Clicks from FeedLayout and replies from each comment view are forwarded to
 * listeners the caller registers. addComment appends to a feed's comments and redraws only that
 * row.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedModel;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.CommentContentLayout;
import com.zalvotec.who.widget.FeedLayout;

import java.util.ArrayList;

public class FeedStateAdapter extends BaseAdapter<FeedModel> {

    private static final String TAG = "FeedStateAdapter";

    private static final int DEFAULT_PADDING_DP = 12;
    private FeedLayout.OnActionListener actionListener;
    private OnReplyListener replyListener;

    /**
     * Defaults to true and is pushed to the FeedLayout on each bind, so a change reaches only rows
     * bound after it.
     */
    private boolean topicTagClickEnable = true;

    /**
     * 12 dp converted to pixels once in the constructor; used as the left padding of the
     * more-comments label.
     */
    private int paddingPx;

    public FeedStateAdapter(Context context) {
        super(context);

        paddingPx = DensityUtil.dip2px(getContext(), DEFAULT_PADDING_DP);
    }


    @Override
    protected int getLayoutId(int position, FeedModel o) {
        return getItemLayout(position, (FeedModel) o);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, FeedModel o, int position) {
        bindFeed(holder, (FeedModel) o, position);
    }

    protected void bindFeed(BaseViewHolder holder, final FeedModel feed, int position) {
        FeedLayout feedLayout = holder.findView(R.id.feed_layout);
        feedLayout.setFeedData(feed);
        feedLayout.setTopicTagClickEnable(topicTagClickEnable);
        // A new forwarding listener is set on every bind. actionListener is looked up at click
        // time, so a listener registered after binding still receives clicks. Three callbacks pass
        // the feed captured here, while onMoreItemClick passes the model that FeedLayout reports.
        feedLayout.setOnActionListener(new FeedLayout.OnActionListener() {
            @Override
            public void onCommentClick(FeedModel model) {
                if (actionListener != null)
                    actionListener.onCommentClick(feed);
            }

            @Override
            public void onRoseSent(FeedModel model) {
                if (actionListener != null)
                    actionListener.onRoseSent(feed);
            }

            @Override
            public void onShareClick(FeedModel model) {
                if (actionListener != null)
                    actionListener.onShareClick(feed);
            }

            @Override
            public void onMoreItemClick(FeedModel model, int index) {
                if (actionListener != null)
                    actionListener.onMoreItemClick(model, index);
            }

        });

        LinearLayout commentContainer = holder.findView(R.id.comment_container_layout);
        if (feed.comments != null && feed.comments.size() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
            // Recycled rows still hold the previous feed's comment views, so the container is
            // cleared before it is rebuilt.
            commentContainer.removeAllViews();

            //加载更多评论
            if (feed.hasMoreComments()) {
                // Added before the loop, so the label sits above the comments.
                TextView moreCommentView = new TextView(getContext());
                moreCommentView.setText(R.string.feed_more_comment);
                moreCommentView.setTextColor(getContext().getResources().getColor(R.color.md_blue_grey_500));
                moreCommentView.setPadding(paddingPx, 0, 0, 0);
                commentContainer.addView(moreCommentView);
            }

            for (int i = 0; i < feed.comments.size(); i++) {
                CommentContentLayout commentContent = new CommentContentLayout(getContext());
                commentContent.setCommentData(feed.comments.get(i));
                commentContainer.addView(commentContent);

                // Each reply reports both the comment and the feed that owns it.
                commentContent.setOnReplyListener(new CommentContentLayout.OnReplyListener() {
                    @Override
                    public void onReply(CommentModel comment) {
                        if (replyListener != null)
                            replyListener.onReply(feed, comment);
                    }
                });
            }
        } else {
            // With no comments the container is only hidden; its earlier children stay in it but
            // are not shown.
            commentContainer.setVisibility(View.GONE);
        }
    }

    protected int getItemLayout(int position, FeedModel feed) {
        return R.layout.item_feed;
    }

    /**
     * A null feed is ignored; otherwise comments is created on first use. The row is found with
     * data.indexOf, so feed must be the same object as, or equal to, an item in data.
     */
    public void addComment(FeedModel feed, CommentModel comment) {
        if (feed != null) {
            if (feed.comments == null) {
                feed.comments = new ArrayList<>();
            }
            feed.comments.add(comment);

            int pos = data.indexOf(feed);
            notifyItemChanged(pos);

        }
    }


    /**
     * Both methods read the last item of data, so they need at least one item to be loaded.
     */
    public int getLastFeedId() {
        return data.get(data.size() - 1).getIdAsInt();
    }

    public int getLastFeedHeat() {
        return data.get(data.size() - 1).heat;
    }

    public void setOnActionListener(FeedLayout.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setTopicTagClickEnable(boolean topicTagClickEnable) {
        this.topicTagClickEnable = topicTagClickEnable;
    }

    public interface OnReplyListener {
        void onReply(FeedModel feed, CommentModel comment);
    }
}
