/*
 * A list adapter for timeline feeds that picks a row layout per feed type in getFeedLayoutId and
 * fills the matching views in bindFeedItem. Friend feed types hand their data to a FeedLayout and
 * list the feed's comments below it. Broadcast, recommend and system feeds are filled through
 * chained holder setters. Recommend feeds with no users yet call loadRecommendUsers, which stores
 * the fetched users on the feed and refreshes that row, so the next bind shows them. addComment
 * also changes the feed in place and refreshes its row, and recycled friend rows drop their images
 * when memory is low.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedModel;
import com.beldavia.bean.NearbyData;
import com.beldavia.bean.NearbyUser;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.common.util.DisplayUtil;
import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.common.util.MemoryUtils;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.CommentContentLayout;
import com.zalvotec.who.widget.FeedLayout;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class TimelineAdapter extends BaseAdapter<FeedModel>
{
    /**
     * Left padding of the "more comments" label; it is converted to pixels once, in the
     * constructor, into mPaddingPx.
     */
    private static final int PADDING_DP = 12;

    /**
     * 无留言时背景图高度（dp）
     */
    private static final int EMPTY_DESC_HEIGHT_DP = 80;

    /**
     * 有留言时背景图高度（dp）
     */
    private static final int DESC_HEIGHT_DP = 144;

    /**
     * Outer listener for feed actions; it may be null, and every forward checks for that.
     */
    private FeedLayout.OnActionListener mActionListener;
    private OnReplyListener mReplyListener;
    private int mPaddingPx;

    public TimelineAdapter(Context context)
    {
        super(context);
        mPaddingPx = DensityUtil.dip2px(getContext(), PADDING_DP);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, FeedModel feedModel, int position)
    {
        bindFeedItem(holder, feedModel, position);
    }

    /**
     * Each case here must match the layout getFeedLayoutId returns for the same type, because the
     * view ids looked up exist only in that type's layout.
     */
    protected void bindFeedItem(BaseViewHolder holder, final FeedModel feed, int position)
    {
        switch (feed.getFeedType())
        {
            case IMAGE:
            case STATE:
            case LOTTERY:
            case WEB:
                FeedLayout feedLayout = holder.findView(R.id.feed_layout);
                feedLayout.setFeedData(feed);
                // A wrapper listener is set on every bind, so the adapter's listener can be set or
                // changed after rows are bound and each forward still reaches the current one.
                feedLayout.setOnActionListener(new FeedLayout.OnActionListener()
                {
                    @Override
                    public void onCommentClick(FeedModel feed)
                    {
                        if (mActionListener != null)
                            mActionListener.onCommentClick(feed);
                    }

                    @Override
                    public void onRoseSent(FeedModel feed)
                    {
                        if (mActionListener != null)
                            mActionListener.onRoseSent(feed);
                    }

                    @Override
                    public void onShareClick(FeedModel feed)
                    {
                        if (mActionListener != null)
                            mActionListener.onShareClick(feed);
                    }

                    @Override
                    public void onMoreItemClick(FeedModel feed, int menuId)
                    {
                        if (mActionListener != null)
                            mActionListener.onMoreItemClick(feed, menuId);
                    }
                });

                LinearLayout containerLayout = holder.findView(R.id.comment_container_layout);
                // removeAllViews is needed because a recycled row still holds the comment views of
                // the feed it showed before.
                if (feed.comments != null && feed.comments.size() > 0)
                {
                    containerLayout.setVisibility(View.VISIBLE);
                    containerLayout.removeAllViews();
                    // When the feed reports more comments, a padded "more comments" label goes
                    // above the listed ones.
                    if (feed.hasMoreComments())
                    {
                        TextView tv = new TextView(getContext());
                        tv.setText(R.string.feed_more_comment);
                        tv.setTextColor(getContext().getResources().getColor(R.color.md_blue_grey_500));
                        tv.setPadding(mPaddingPx, 0, 0, 0);
                        containerLayout.addView(tv);
                    }

                    // A fresh CommentContentLayout is built per comment on every bind; a reply
                    // passes both the owning feed and the comment to mReplyListener.
                    for (int i = 0; i < feed.comments.size(); i++)
                    {
                        CommentContentLayout commentLayout = new CommentContentLayout(getContext());
                        commentLayout.setCommentData(feed.comments.get(i));
                        containerLayout.addView(commentLayout);

                        commentLayout.setOnReplyListener(new CommentContentLayout.OnReplyListener()
                        {
                            @Override
                            public void onReply(CommentModel comment)
                            {
                                if (mReplyListener != null)
                                    mReplyListener.onReply(feed, comment);
                            }
                        });
                    }
                } else
                {
                    // Hidden when the feed has a null or empty comment list, so a recycled row
                    // shows no stale comments.
                    containerLayout.setVisibility(View.GONE);
                }
                break;
            case BROADCAST:
                // The combo count only shows above 1: a comboCount of 3 shows "x 3", while 1 hides
                // it.
                holder.setText(R.id.content_tv, feed.broadcastContent)
                        .setText(R.id.desc_tv, feed.desc)
                        .setText(R.id.nickname_tv, feed.username)
                        .setText(R.id.nickname_bottom_tv, "— " + feed.username)
                        .loadAvatar(R.id.avatar_iv, feed.user_icon)
                        .loadImage(R.id.bg_iv, feed.bgUrl)
                        .loadImageRes(R.id.gender_iv, feed.userIsMale() ? R.drawable.man : R.drawable.woman)
                        .setVisible(R.id.combo_count_tv, feed.comboCount > 1)
                        .setText(R.id.combo_count_tv, "x " + feed.comboCount)
                        .setOnClickListener(R.id.avatar_iv, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                getContext().startActivity(IntentManager.getUserInfoIntent(getContext(), feed.uid));
                            }
                        });
                break;
            case RECOMMEND:
                holder.loadAvatar(R.id.avatar_iv, feed.userIcon)
                        .setText(R.id.nickname_tv, feed.username)
                        .setText(R.id.created_at_tv, feed.getCreatedAtAsFeedTimeString())
                        .setOnClickListener(R.id.avatar_iv, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                getContext().startActivity(IntentManager.getUserInfoIntent(getContext(), feed.uid));
                            }
                        });

                // A new inner adapter is made on each bind, so the horizontal user list always
                // shows only this feed's users.
                RecommendUserAdapter adapter = new RecommendUserAdapter(mContext);
                RecyclerView userRecyclerView = holder.findView(R.id.user_rv);
                userRecyclerView.setFocusable(false);
                userRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                userRecyclerView.setAdapter(adapter);

                // Users already on the feed are shown at once; otherwise they are fetched, and the
                // later refresh rebinds this row and takes the first branch.
                if (feed.recommendUsers != null)
                    adapter.addItems(feed.recommendUsers);
                else
                    loadRecommendUsers(position);

                adapter.setOnItemClickListener(new OnItemClickListener<NearbyUser>()
                {
                    @Override
                    public void onItemClick(View view, NearbyUser user, int position)
                    {
                        // A user with an empty uid opens the nearby screen instead of a profile.
                        if (!TextUtils.isEmpty(user.uid))
                        {
                            mContext.startActivity(IntentManager.getUserInfoIntent(mContext, user.uid));
                        } else
                        {
                            mContext.startActivity(IntentManager.getNearbyIntent(mContext));
                        }
                    }
                });
                break;
            case SYSTEM:
                // The system layout reads feed.userInfo throughout, so a system feed needs a
                // non-null userInfo.
                holder.loadAvatar(R.id.avatar_iv, feed.userIcon)
                        .setText(R.id.nickname_tv, feed.username)
                        .setText(R.id.created_at_tv, feed.getCreatedAtAsFeedTimeString())
                        .setText(R.id.desc_tv, feed.desc)
                        .loadAvatar(R.id.host_avatar_iv, feed.userInfo.userIcon)
                        .loadImage(R.id.host_bg_iv, feed.backgroundImage)
                        .setText(R.id.host_nickname_tv, feed.userInfo.username)
                        .setText(R.id.host_content_tv, feed.userInfo.message)
                        .setText(R.id.host_bottom_nickname_tv, "— " + feed.userInfo.username)
                        .setText(R.id.host_desc_tv, feed.userInfo.desc)

                .setOnClickListener(R.id.host_avatar_iv, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        getContext().startActivity(IntentManager.getUserInfoIntent(getContext(), feed.userInfo.uid));
                    }
                })

                .setOnClickListener(R.id.avatar_iv, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        getContext().startActivity(IntentManager.getUserInfoIntent(getContext(), feed.uid));
                    }
                });

                // With an empty host message, the message and bottom nickname are hidden and the
                // background shrinks from 144dp to 80dp.
                boolean emptyMessage = TextUtils.isEmpty(feed.userInfo.message);
                holder.setVisible(R.id.host_content_tv, !emptyMessage)
                        .setVisible(R.id.host_bottom_nickname_tv, emptyMessage ? false : true);

                ImageView hostBgIv = holder.findView(R.id.host_bg_iv);
                hostBgIv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(),
                        emptyMessage ? EMPTY_DESC_HEIGHT_DP : DESC_HEIGHT_DP)));

                // The host's gender icon sits to the left of the host nickname.
                Drawable drawable = feed.userInfo.isMale() ?
                        mContext.getResources().getDrawable(R.drawable.man) :
                        mContext.getResources().getDrawable(R.drawable.woman);
                TextView nicknameTv = holder.findView(R.id.host_nickname_tv);
                nicknameTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);


                break;
        }
    }

    /**
     * Requests nearby users for the current LbsUtils coordinates with arguments 5 and 0, on the io
     * scheduler, and handles the result on the main thread.
     */
    private void loadRecommendUsers(final int position)
    {
        // Captured by position when the request starts; the callback finds the feed again by
        // identity, so a shift in the list during the request does not misplace the users.
        final FeedModel feed = getData().get(position);
        ApplicationComponent.Instance.get().getApiService()
                .getNearUserSimple(LbsUtils.longitude, LbsUtils.latitude, 5, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<HttpResult<NearbyData>>()
                {
                    @Override
                    protected void onSuccess(HttpResult<NearbyData> result)
                    {
                        handleResult(result);
                    }

                    // Failures are dropped, so the feed keeps no users and its next bind requests
                    // them again.
                    @Override
                    protected void onFailure(ApiException e)
                    {

                    }

                    protected void handleResult(HttpResult<NearbyData> result)
                    {
                        // A null or empty user list is not stored, so the row keeps asking on each
                        // bind until a request returns users.
                        if (result.getData().lbs != null && result.getData().lbs.size() > 0)
                        {
                            // Writes to the feed captured when the request was made, then refreshes it at its current index.
                            feed.recommendUsers = result.getData().lbs;
                            int index = getData().indexOf(feed);
                            // A feed removed during the request gives index -1 and is not
                            // refreshed.
                            if (index >= 0)
                                refreshItem(index);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId(int position, FeedModel feedModel)
    {
        return getFeedLayoutId(position, feedModel);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder)
    {
        // Recycling goes through recycleViewHolder, which also runs the base recycling.
        recycleViewHolder((BaseViewHolder) holder);
    }


    /**
     * Must agree with bindFeedItem; a type not listed falls back to the friend feed layout.
     */
    protected int getFeedLayoutId(int position, FeedModel feed)
    {
        switch (feed.getFeedType())
        {
            case IMAGE:
            case STATE:
            case WEB:
            case LOTTERY:
                return R.layout.item_timeline_friend_feed;
            case BROADCAST:
                return R.layout.item_timeline_broadcast;
            case RECOMMEND:
                return R.layout.item_timeline_recommend;
            case SYSTEM:
                return R.layout.item_timeline_system;
        }

        return R.layout.item_timeline_friend_feed;
    }

    /**
     * 新增加的评论
     */
    public void addComment(FeedModel feed, CommentModel comment)
    {
        // A null feed is ignored; the comment list is created if absent, the comment appended, and
        // the feed's row rebound so it appears under the feed.
        if (feed != null)
        {
            if (feed.comments == null)
                feed.comments = new ArrayList<>();

            feed.comments.add(comment);

            refreshItem(getData().indexOf(feed));
        }
    }

    /**
     * Reads the id of the last feed; the data must not be empty, or get(-1) throws.
     */
    public String getLastFeedId()
    {
        return getData().get(getData().size() - 1).id;
    }

    public void setOnActionListener(FeedLayout.OnActionListener listener)
    {
        mActionListener = listener;
    }

    public void setOnReplyListener(OnReplyListener listener)
    {
        mReplyListener = listener;
    }

    public interface OnReplyListener
    {
        void onReply(FeedModel feed, CommentModel comment);
    }

    /**
     * Runs the base recycling first; then, only for rows with a FeedLayout and only when memory is
     * low, cancels and frees the Glide loads of its avatar and image.
     */
    public void recycleViewHolder(BaseViewHolder holder)
    {
        super.onViewRecycled(holder);
        FeedLayout feedLayout = holder.findView(R.id.feed_layout);
        if (feedLayout != null && MemoryUtils.isLowMemory())
        {
            Timber.d("onViewRecycled");
            Glide.clear(feedLayout.getAvatarIv());
            Glide.clear(feedLayout.getImageIv());
        }
    }
}
