/*
 * Shows a paged feed timeline in a pull-to-refresh list and lets the user comment on feeds from a
 * popup pinned to the bottom of the screen. initView wires the adapter, the refresh and load-more
 * listeners, item and action clicks, and the comment popup, then calls autoRefresh. Refresh and
 * load-more both go through loadFeeds, which passes a cursor to apiService. onFeedsLoaded then
 * chooses between appending and replacing by looking at isLoadingMore and canAppend, and keeps
 * requesting pages until at least MIN_PAGE_SIZE items are held. A sent comment is added locally at
 * once, and on success it may also go out as a chat command to the feed author or the replied
 * user. Bus events for publishing, refreshing and scrolling to the top arrive only between onStart
 * and onStop.
 */
package com.zalvotec.who.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedModel;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.TimelineAdapter;
import com.zalvotec.who.event.ClearNoticeEvent;
import com.zalvotec.who.event.PublishFeedEvent;
import com.zalvotec.who.event.RefreshTimelineEvent;
import com.zalvotec.who.event.ScrollTopEvent;
import com.zalvotec.who.widget.CommentLayout;
import com.zalvotec.who.widget.FeedLayout;
import com.zalvotec.who.widget.WBRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelineFragment extends com.zalvotec.who.base.BaseFragment {
    private static final String TAG = "TimelineFragment";
    /**
     * Lower bound on how many items the adapter should hold after a load; below it, onFeedsLoaded
     * asks for the next page straight away.
     */
    private static final int MIN_PAGE_SIZE = 6;

    @InjectView(R.id.recycler_view)
    RefreshRecyclerView recyclerView;

    private View rootView;
    private TimelineAdapter adapter;
    private CommentLayout commentLayout;
    private PopupWindow popupWindow;
    /**
     * Recomputed from every loaded page (false once a page comes back null or empty) and reset to
     * true on pull-to-refresh; load-more sends no request while it is false.
     */
    private boolean hasMore = true;

    /**
     * Set by onUserVisibleChanged; RefreshTimelineEvent is ignored while it is false.
     */
    private boolean visibleToUser;
    /**
     * While false, a result that is not a load-more is appended instead of replacing the list. It
     * starts false, is set false while onFeedsLoaded chains extra page requests, and becomes true
     * once a load ends the chain.
     */
    private boolean canAppend = false;

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static TimelineFragment newInstance() {
        Bundle args = new Bundle();
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    @Override
    protected void initView(View view) {
        // Must run before recyclerView is touched, because injection is what assigns it.
        ButterKnife.inject(this, view);
        rootView = view;
        adapter = new TimelineAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.getRefreshFrame().disableWhenHorizontalMove(true);

        recyclerView.setLoadMoreListener(new WBRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After an empty page, load-more only stops its indicator and sends no request.
                if (hasMore) {
                    // The adapter's last feed id serves as the paging cursor for the next page.
                    loadFeeds(adapter.getLastFeedId());
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        recyclerView.setRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting hasMore lets load-more work again after an earlier empty page ended
                // paging.
                hasMore = true;
                refreshFeeds();
            }
        });

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<FeedModel>() {
            @Override
            public void onItemClick(View view, FeedModel model, int position) {
                // STATE, IMAGE, WEB and LOTTERY feeds open the feed detail by id, BROADCAST opens
                // the broadcast screen, and any other type does nothing.
                switch (model.getFeedType()) {
                    case STATE:
                    case IMAGE:
                    case WEB:
                    case LOTTERY:
                        startActivity(IntentManager.getFeedDetailIntent(getActivity(), model.id));
                        break;
                    case BROADCAST:
                        startActivity(IntentManager.getBroadcastIntent(getActivity()));
                        break;
                }
            }
        });

        commentLayout = new CommentLayout(getActivity());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; passing true makes the popup
        // focusable so its input field can take the keyboard.
        popupWindow = new PopupWindow(commentLayout, -1, -2, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // An empty bitmap drawable gives PopupWindow the non-null background it needs on older
        // platform versions to dismiss on outside touches, without drawing anything.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Together with INPUT_METHOD_NEEDED, the window resizes for the soft keyboard, so the
        // bottom-anchored popup stays above it instead of being covered.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        adapter.setOnActionListener(new FeedLayout.OnActionListener() {
            @Override
            public void onRoseSent(FeedModel model) {
            }

            @Override
            public void onCommentClick(FeedModel model) {
                // Clears any reply target left by an earlier onReply, so a plain comment is not
                // sent as a reply.
                commentLayout.clearReply();
                showCommentPopup(model);
            }

            @Override
            public void onShareClick(FeedModel model) {

            }

            @Override
            public void onMoreItemClick(FeedModel model, int position) {
                // Only menu entry 0 is handled. It removes the feed from the local list, and only
                // when the current user is the author; no request is made here.
                switch (position) {
                    case 0:
                        if (TextUtils.equals(model.uid, SettingManager.getInstance().getUid())) {
                            adapter.getData().remove(model);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });

        adapter.setOnReplyListener(new TimelineAdapter.OnReplyListener() {
            @Override
            public void onReply(FeedModel model, CommentModel replyComment) {
                // Tapping the user's own comment does not open a reply.
                if (!TextUtils.equals(replyComment.uid, SettingManager.getInstance().getUid())) {
                    commentLayout.setReply(replyComment);
                    showCommentPopup(model);
                }
            }
        });

        recyclerView.autoRefresh();
    }

    /**
     * The send listener is replaced on every call, so sending always targets the feed from the
     * most recent call.
     */
    private void showCommentPopup(final FeedModel feed) {
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        commentLayout.onShow();
        hideKeyboard();
        commentLayout.setOnClickSendListener(new CommentLayout.OnClickSendListener() {
            @Override
            public void onClickSend(String content, @Nullable CommentModel reply) {
                if (feed != null) {
                    // A blank or whitespace-only comment only shows a tip; the popup stays open
                    // because dismiss happens in sendComment.
                    if (TextUtils.isEmpty(content.trim())) {
                        showToast(getResources().getString(R.string.empty_comment_tip));
                    } else {
                        // The local copy is built from the current user's settings and added right
                        // away, whatever the request's outcome; repliedUid and repliedUserName are
                        // filled only for replies.
                        sendComment(feed, content, reply);
                        CommentModel comment = new CommentModel();
                        comment.uid = SettingManager.getInstance().getUid();
                        comment.userName = SettingManager.getInstance().getUserName();
                        comment.content = content;
                        if (reply != null) {
                            comment.repliedUid = reply.uid;
                            comment.repliedUserName = reply.userName;
                        }
                        adapter.addComment(feed, comment);
                    }
                }
            }
        });
    }

    private void refreshFeeds() {
        // "0" is passed in place of a feed id for the first page, while load-more passes the
        // adapter's last feed id.
        loadFeeds("0");
    }

    private void loadFeeds(String lastFeedId) {
        subscriptions.add(apiService.getFeeds(lastFeedId, SettingManager.getInstance().getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<List<FeedModel>>() {
                    @Override
                    protected void onSuccess(List<FeedModel> feedModels) {
                        onFeedsLoaded(feedModels);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        // Both indicators are stopped because the failure may come from either a
                        // refresh or a load-more.
                        hideLoading();
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }

                    protected void onFeedsLoaded(List<FeedModel> models) {
                        // Appends while a load-more is running or while canAppend is false (the
                        // initial fill or a chained page); otherwise the fresh page replaces the
                        // list and a ClearNoticeEvent of type "newFeed" is posted.
                        if (recyclerView.isLoadingMore() || !canAppend) {
                            recyclerView.loadMoreComplete();
                            adapter.addItems(models);
                        } else {
                            adapter.setData(models);
                            ClearNoticeEvent clearNoticeEvent = new ClearNoticeEvent();
                            clearNoticeEvent.type = "newFeed";
                            EventBus.getDefault().post(clearNoticeEvent);
                        }
                        // Runs on both paths, so the refresh indicator stops whichever branch was
                        // taken.
                        recyclerView.refreshComplete();
                        hasMore = (models != null && models.size() > 0);
                        // keep loading pages until the list holds enough items
                        if (adapter.getData().size() < MIN_PAGE_SIZE && hasMore) {
                            // Example: the first page brings 4 items, so 4 < 6 with hasMore true
                            // requests the page after the last id, and canAppend is false so it
                            // appends; if that page adds 3, the size reaches 7, the chain ends and
                            // canAppend becomes true.
                            loadFeeds(adapter.getLastFeedId());
                            canAppend = false;
                        } else {
                            canAppend = true;
                        }
                        hideLoading();
                    }
                }));
    }

    private void sendComment(final FeedModel feed, final String content, @Nullable final CommentModel reply) {
        // The replied user's uid is sent only for a reply and is null for a plain comment.
        subscriptions.add(apiService.commentFeed(feed.id, content, SettingManager.getInstance().getUid(), reply == null ? null : reply.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<HttpResult>() {
                    @Override
                    protected void onSuccess(HttpResult httpResult) {
                        onCommentSent(httpResult);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        // Falls back to the generic network error text when the exception carries
                        // no message.
                        showToast(TextUtils.isEmpty(apiException.getMessage())
                                ? getString(R.string.tips_network_error) : apiException.getMessage());
                    }

                    protected void onCommentSent(HttpResult result) {
                        // The recipient is the feed author for a plain comment, or the author of
                        // the replied comment for a reply.
                        String replyId;
                        if (reply == null) {
                            replyId = feed.uid;
                        } else {
                            replyId = reply.uid;
                        }
                        // No message is sent to the current user or to anyone who is not a friend.
                        if (TextUtils.equals(SettingManager.getInstance().getUid(), replyId)) {
                            return;
                        }
                        if (!FriendModel.getInstance().isFriend(replyId)) {
                            return;
                        }

                        ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
                        pcData.v = 1;
                        pcData.content = feed.getContent();
                        pcData.feedId = feed.id;
                        String thumUrl = null, imgUrl = null;
                        // Image URLs are attached only when the feed has a non-empty icon image;
                        // imgUrl carries the large variant.
                        if (feed.imageInfo != null && !TextUtils.isEmpty(feed.imageInfo.iconImg)) {
                            thumUrl = feed.imageInfo.iconImg;
                            imgUrl = feed.imageInfo.iconImgLarge;
                            pcData.imgUrl = feed.imageInfo.iconImg;
                        }
                        if (reply != null) {
                            // A reply is wrapped with the localized reply label, for example
                            // "[<label>:hi]" for content "hi".
                            pcData.comment = "[" + TimelineFragment.this.getResources().getString(R.string.str_reply) + ":" + content + "]";
                        } else {
                            pcData.comment = content;
                        }
                        XMPPCmdHelper.sendCmdMessage(TimelineFragment.this.getActivity(), replyId, "4", null, thumUrl, imgUrl, pcData);
                    }
                }));
        // Dismisses right after subscribing, without waiting for the server's answer.
        popupWindow.dismiss();
    }

    /**
     * A successful publish reloads from the first page; a failed one shows its message, if it has
     * one.
     */
    public void onEventMainThread(PublishFeedEvent event) {
        if (event.success) {
            refreshFeeds();
        } else if (!TextUtils.isEmpty(event.message)) {
            Toast.makeText(getActivity(), event.message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(RefreshTimelineEvent event) {
        // Only acts while the fragment is visible: it jumps to the top first, then starts a
        // refresh.
        if (event != null && visibleToUser) {
            recyclerView.getRecyclerView().scrollToPosition(0);
            recyclerView.autoRefresh();
        }
    }

    public void onEventMainThread(ScrollTopEvent event) {
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so none of the onEventMainThread handlers runs while
        // the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the injected recyclerView reference along with the destroyed view.
        ButterKnife.reset(this);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        setVisibleToUser(isVisible);
        // Glide's memory cache is cleared on every visibility change, whether the fragment is
        // being shown or hidden.
        Glide.get(getContext()).clearMemory();
    }
}
