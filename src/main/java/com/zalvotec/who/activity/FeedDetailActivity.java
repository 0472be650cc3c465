/*
 * Shows one feed entry as a list header with its comments below, and lets the user comment or
 * reply. The feed arrives either as a full model extra, drawn at once, or as an id only. Either
 * way the auto refresh calls loadFeed, which fetches the feed by id and fills the comment list, or
 * shows the empty view when nothing comes back. The send listener is bound inside that load, so
 * comments can only be sent after a successful fetch. Sending reloads the feed and, when the
 * target is a friend other than the current user, pushes a notice over XMPP.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedModel;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.FeedDetailAdapter;
import com.zalvotec.who.widget.CommentContentLayout;
import com.zalvotec.who.widget.CommentLayout;
import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.widget.FeedLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description 相册详情页
 */
public class FeedDetailActivity extends BaseActivity {
    private static final String TAG = "FeedDetailActivity";
    /**
     * Intent key for a serialized FeedModel; when present it is drawn at once and its id replaces
     * any id extra.
     */
    public static final String EXTRA_FEED_MODEL = "key_feed_model";
    /**
     * Intent key for a feed id alone, used when no model is passed.
     */
    public static final String EXTRA_FEED_ID = "key_feed_id";

    @InjectView(R.id.feed_comment_rv)
    RefreshRecyclerView feedDetailRv;
    @InjectView(R.id.comment_layout)
    CommentLayout commentLayout;
    @InjectView(R.id.empty_view)
    EmptyView emptyView;

    private FeedDetailAdapter adapter;
    private FeedLayout feedLayout;
    /**
     * Set only from the intent; null means the header is filled from the first fetch instead.
     */
    private FeedModel feed;
    /**
     * Id sent to getFeed; taken from feed.id when a model is passed, otherwise from the id extra.
     */
    private String feedId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        ButterKnife.inject(this);
        feed = (FeedModel) getIntent().getSerializableExtra(EXTRA_FEED_MODEL);
        feedId = getIntent().getStringExtra(EXTRA_FEED_ID);
        // Must run before the refresh starts: it creates the adapter, the header and the refresh
        // listener that calls loadFeed.
        initViews();
        feedDetailRv.autoRefresh();
    }

    private void initViews() {
        initToolbar();
        setTitle(getResources().getString(R.string.str_feed_detail));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setTitleTextColor(getResources().getColor(R.color.white));

        adapter = new FeedDetailAdapter(this);
        feedDetailRv.setAdapter(adapter);
        adapter.setOnReplyListener(new CommentContentLayout.OnReplyListener() {
            @Override
            public void onReply(CommentModel comment) {
                // Replies go only to other users' comments; tapping one's own comment does
                // nothing.
                if (!TextUtils.equals(comment.uid, SettingManager.getInstance().getUid())) {
                    commentLayout.setReply(comment);
                    showKeyboard();
                }
            }
        });

        feedDetailRv.setRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });

        feedLayout = new FeedLayout(this);
        feedLayout.setBackgroundResource(R.color.white);
        feedLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a model passed, the header is filled before any network call; without one it stays
        // invisible but keeps its space until the fetch fills it.
        if (feed != null) {
            feedLayout.setVisibility(View.VISIBLE);
            feedLayout.setFeedData(feed);
            feedId = feed.id;
        } else {
            feedLayout.setVisibility(View.INVISIBLE);
        }
        // The feed view is the adapter's header, so comments are listed below it in the same
        // scrolling list.
        adapter.setHeaderView(feedLayout);

        feedLayout.setOnActionListener(new FeedLayout.OnActionListener() {
            @Override
            public void onCommentClick(FeedModel feed) {
                showKeyboard();
                commentLayout.getFocusView().setHint(R.string.comment_hint);
                commentLayout.showCommentInput();
            }

            @Override
            public void onShareClick(FeedModel feed) {
            }

            @Override
            public void onRoseSent(FeedModel feed) {

            }

            @Override
            public void onMoreItemClick(FeedModel feed, int which) {
                // Only item 0 is handled: when the feed belongs to the current user the page
                // closes; other values and other owners are ignored.
                switch (which) {
                    case 0:
                        if (TextUtils.equals(feed.uid, SettingManager.getInstance().getUid())) {
                            finish();
                        }
                        break;
                }


            }
        });

        // Shown by handleFeed when the fetch returns no feed.
        emptyView.setMessage("你查看的内容已经被怪兽吃到肚子里了");
    }

    private void showKeyboard() {
        AppRuntimeUtils.showSoftInput(this, commentLayout.getFocusView());
    }

    /**
     * 获取评论数据
     */
    private void loadFeed() {

        // With neither a model nor an id there is nothing to fetch, so no request is made.
        if (feed == null && feedId == null) {
            return;
        }
        subscriptions.add(apiService.getFeed(feedId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<FeedModel>() {
                    @Override
                    protected void onSuccess(FeedModel o) {

                        handleFeed(o);
                    }

                    @Override
                    protected void onFailure(ApiException ex) {
                        // On failure the earlier header and comments stay as they were; only the
                        // refresh indicator and loading state end.
                        feedDetailRv.refreshComplete();
                        hideLoading();
                    }

                    protected void handleFeed(final FeedModel feedModel) {
                        // A null model, or one with an empty id, counts as missing: the empty view
                        // replaces the header and the comment box is hidden.
                        if (feedModel == null || TextUtils.isEmpty(feedModel.id)) {
                            emptyView.setVisibility(View.VISIBLE);
                            feedLayout.setVisibility(View.INVISIBLE);
                            commentLayout.setVisibility(View.GONE);
                        } else {
                            commentLayout.setVisibility(View.VISIBLE);
                            feedLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // A passed-in model was already drawn in initViews, so the header is
                            // filled from the fetch only when none was passed.
                            if (feed == null) {
                                feedLayout.setFeedData(feedModel);
                            }
                            adapter.setData(feedModel.comments);
                            // Rebound on every successful load, so sends always use the latest
                            // fetched model.
                            commentLayout.setOnClickSendListener(new CommentLayout.OnClickSendListener() {
                                @Override
                                public void onClickSend(String content, @Nullable CommentModel comment) {
                                    sendComment(feedModel, content, comment);
                                }
                            });
                        }
                        // Runs in both branches so the pull-to-refresh indicator stops after every
                        // successful response.
                        feedDetailRv.refreshComplete();
                    }
                })
        );
    }

    /**
     * 发送评论
     */
    private void sendComment(final FeedModel feedModel, final String content, @Nullable final CommentModel comment) {
        // The last argument is the uid of the comment being replied to, or null for a plain
        // comment on the feed.
        subscriptions.add(apiService.commentFeed(feedModel.id, content, SettingManager.getInstance().getUid(),
                comment == null ? null : comment.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack<HttpResult>() {

                    @Override
                    public void onNext(HttpResult httpResult) {
                        onCommentSent(httpResult);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // Falls back to the generic network error text when the exception carries
                        // no message.
                        showToast(TextUtils.isEmpty(ex.getMessage()) ? getString(R.string.tips_network_error) : ex.getMessage());
                    }

                    @Override
                    protected void onResultError(ResultException ex) {
                        showToast(ex.getMessage());
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void onCommentSent(HttpResult httpResult) {
                        // Reloads the comments so the new one appears; the push below does not
                        // wait for this reload.
                        loadFeed();
                        /*判断对方是否是自己*/
                        String toUid;
                        // The notice goes to the author of the replied comment, or to the feed's
                        // owner for a plain comment.
                        if (comment == null) {
                            toUid = feedModel.uid;
                        } else {
                            toUid = comment.uid;
                        }
                        if (TextUtils.equals(SettingManager.getInstance().getUid(), toUid)) {
                            return;
                        }
                        /*判断是否是好友*/
                        boolean isFriend = FriendModel.getInstance().isFriend(toUid);
                        if (!isFriend) {
                            return;
                        }
                        /*推送*/
                        ChatPacketExtension.PCData pCData = new ChatPacketExtension.PCData();
                        pCData.v = 1;
                        pCData.content = feedModel.getContent();
                        pCData.feedId = feedModel.id;
                        String smaURL = null;
                        String bigURL = null;
                        // Image links are added only when the feed has a non-empty small icon URL;
                        // the large URL is copied along with it as is.
                        if (feedModel.imageInfo != null
                                && !TextUtils.isEmpty(feedModel.imageInfo.iconImg)) {
                            smaURL = feedModel.imageInfo.iconImg;
                            bigURL = feedModel.imageInfo.iconImgLarge;
                            pCData.imgUrl = feedModel.imageInfo.iconImg;
                        }
                        if (comment != null) {
                            // A reply is wrapped as "[" + reply label + ":" + content + "]"; e.g.
                            // content "hi" with label "Reply" gives "[Reply:hi]".
                            pCData.comment = "[" + getResources().getString(R.string.str_reply) + ":"
                                    + content + "]";
                        } else {
                            pCData.comment = content;
                        }
                        // Sent as command type "4" to toUid, carrying pCData and both image URLs.
                        XMPPCmdHelper.sendCommand(FeedDetailActivity.this, toUid, "4", null,
                                smaURL, bigURL, pCData);
                    }
                })
        );
        // Runs right after subscribing, so the keyboard closes before the server replies, whatever
        // the result.
        AppRuntimeUtils.hideSoftInput(this);
    }
}
