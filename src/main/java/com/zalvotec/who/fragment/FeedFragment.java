/*
 * Shows a refreshable list of feeds, either one user's posts or broadcasts depending on the "type"
 * argument, and lets the user comment on a feed or on one of its comments through a bottom popup.
 * Pull-to-refresh and load-more ask FeedModel for a page. The answer arrives as a FeedEvent over
 * EventBus and either replaces or extends the feeds list, depending on loadingMore. A reply first
 * stores its target feed, mode and position in fields. sendReply then posts it, and on a "success"
 * answer addLocalComment appends it locally and may notify the feed owner over XMPP.
 */
package com.zalvotec.who.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.Tool;
import com.beldavia.request.CommentRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.FlippedView;
import com.zalvotec.common.widget.RefreshListView;
import com.zalvotec.model.Feed;
import com.zalvotec.model.FeedModel;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.adapter.FeedAdapter;
import com.zalvotec.who.event.DeleteFeedEvent;
import com.zalvotec.who.event.FeedEvent;
import com.zalvotec.who.event.PublishFeedEvent;
import com.zalvotec.who.listener.OnSelectImageListener;
import com.zalvotec.who.widget.BottomSheetLayout;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives reply taps from FeedAdapter through onReply. It must be built with newInstance, because
 * onCreate and the refresh callbacks read the uid and type arguments.
 */
public class FeedFragment extends BaseFragment implements FeedAdapter.OnReplyListener {

    /**
     * Values of the type argument; each FeedEvent is matched against it, and FEED_TYPE_BROADCAST
     * is the only value this class tests to pick requests and feed ids.
     */
    public static final int FEED_TYPE_PUBLISH = 0;
    public static final int FEED_TYPE_BROADCAST = 1; //广播
    public static final int FEED_TYPE_FRIEND = 2;


    private static final String TAG = "FeedFragment";
    @InjectView(R.id.list_view)
    RefreshListView mListView;


    private FeedAdapter feedAdapter;
    private List<Feed> feeds = new ArrayList<>();
    /**
     * True while a load-more request is outstanding. FeedEvent reads it to decide between
     * appending the page (true) and replacing the list (false), then resets it.
     */
    private boolean loadingMore = false;
    private int feedType;

    /**
     * Set by onReply: mode 0 answers the feed itself, and mode 1 answers the comment at
     * replyPosition in currentFeed's comment list.
     */
    private int replyMode = 0;
    private int replyPosition = -1;
    private EditText replyEditText;
    private TextView replySendView;
    private PopupWindow commentPopup;
    private View rootView;
    private WanbaActionBar actionBar;
    private Feed currentFeed;
    /**
     * Carried across recreation through onSaveInstanceState and onCreate.
     */
    private String photoPath;

    /**
     * Uses FEED_TYPE_PUBLISH.
     */
    public static FeedFragment newInstance(String uid) {
        return newInstance(uid, FEED_TYPE_PUBLISH);
    }

    /**
     * Both values go into the arguments bundle so they survive fragment recreation; uid is read on
     * every request and type once in onCreate.
     */
    public static FeedFragment newInstance(String uid, int type) {
        FeedFragment fragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
        }
        // The "type" argument is always present, because both newInstance overloads set it.
        feedType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        // Injection has to happen before initActionBar and initListView, because initListView
        // dereferences mListView.
        ButterKnife.inject(this, rootView);
        initActionBar(rootView);
        initListView();
        initCommentPopup(inflater);
        return rootView;
    }

    /**
     * Configures the bar even though it is set to GONE. Tapping the title scrolls the list back to
     * the first row, and the right image opens the publish options.
     */
    private void initActionBar(View root) {
        actionBar = (WanbaActionBar) root.findViewById(R.id.action_bar);
        actionBar.setVisibility(View.GONE);
        actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.feed), getResources().getColor(R.color.black));
        actionBar.setRightAction(WanbaActionBar.Type.IMAGE, R.drawable.new_btn_publish, "", 0);
        actionBar.getMiddleFrame().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListView is null after the view binding has been reset, so the click checks it
                // first.
                if (mListView != null) {
                    mListView.setSelection(0);
                }
            }
        });
        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishOptions();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the list's refresh 200 ms after the view is created, so the first page loads
        // without a user pull; the request itself is made in the OnRefreshListener from
        // initListView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.startRefresh();
            }
        }, 200);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", photoPath);
    }

    private void initCommentPopup(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.comment_popup_window, null);
        // The last argument makes the popup focusable, which the EditText inside needs in order to
        // take typed input.
        commentPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commentPopup.setOutsideTouchable(true);
        commentPopup.setTouchable(true);
        // A non-null background that draws nothing; PopupWindow needs a background to dismiss on
        // outside touches and the back key on older Android versions.
        commentPopup.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
        replyEditText = (EditText) view.findViewById(R.id.reply_content);
        replySendView = (TextView) view.findViewById(R.id.reply_send);
        replySendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReply();
            }
        });
    }

    /**
     * showImageSelector is inherited from BaseFragment. Item 0 opens the status composer, and a
     * non-null chosen image file opens the image composer with that file.
     */
    private void showPublishOptions() {
        showImageSelector(new String[]{"发状态"},
                new BottomSheetLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        switch (i) {
                            case 0:
                                startActivity(IntentManager.getPublishIntent(getActivity(), PostFeedActivity.TYPE_PUBLISH_STATUS, null));
                                break;
                        }
                    }
                },
                new OnSelectImageListener() {
                    @Override
                    public void onImageSelected(@Nullable String file) {
                        if (file != null) {
                            // With loadingMore false, the refetch that follows a successful
                            // publish replaces the list instead of appending to it.
                            loadingMore = false;
                            startActivity(IntentManager.getPublishImageIntent(getActivity(), PostFeedActivity.TYPE_PUBLISH_IMAGE, file, null));
                        }
                    }
                }
        );
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view with no feeds, such as after a failed first load, retries the
        // refresh with the same 200 ms delay.
        if (!hidden && feeds.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.startRefresh();
                }
            }, 200);
        }
    }

    private void initListView() {
        // Load-more stays off until a FeedEvent delivers a non-empty page.
        mListView.setPullLoadEnable(false);
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always replaces the list, so any load-more state is dropped. User
                // feeds pass a null cursor and broadcasts an empty one, asking for the first page.
                loadingMore = false;
                if (feedType != FEED_TYPE_BROADCAST) { //非广播
                    FeedModel.getInstance().getFeeds(null, getArguments().getString("uid"));
                } else {
                    FeedModel.getInstance().getBroadCast("", "15");
                }
            }

            @Override
            public void onLoadMore() {
                // The flag stops a second scroll to the bottom from sending a duplicate request
                // before the FeedEvent arrives. The cursor is the id of the last loaded feed: with
                // feeds a, b, c loaded, the request carries c's id; with none loaded it is null.
                if (!loadingMore) {
                    loadingMore = true;
                    String nextId = null;
                    if (feeds != null && feeds.size() > 0) {
                        nextId = feeds.get(feeds.size() - 1).getId();
                    }
                    if (feedType != FEED_TYPE_BROADCAST) {
                        FeedModel.getInstance().getFeeds(nextId, getArguments().getString("uid"));
                    } else {
                        FeedModel.getInstance().getBroadCast(nextId, "15");
                    }
                }
            }
        });
        // The adapter is given the feeds list object that the event handlers later change in place
        // before calling notifyDataSetChanged.
        feedAdapter = new FeedAdapter(getActivity(), feeds, feedType);
        feedAdapter.setOnReplyListener(this);
        mListView.setAdapter(feedAdapter);
        // A row can start the FlippedView animation from its own view through this listener.
        feedAdapter.setOnStartAnimListener(new FeedAdapter.OnStartAnimListener() {
            @Override
            public void onAnimStart(View view) {
                showFlyAnimation(view);
            }
        });
    }


    /**
     * Ignores events for another feed type. Both spinners are stopped first, so a failure still
     * ends them. For example, a refresh returning 15 feeds gives 15 rows and enables load-more,
     * and a later load-more returning none keeps those 15 and disables it.
     */
    public void onEventMainThread(FeedEvent event) {
        if (event.type == feedType) {
            if (mListView.isRefreshing()) {
                mListView.stopRefresh();
            }

            if (mListView.isLoadingMore()) {
                mListView.stopLoadMore();
            }

            if (event.success) {
                if (!loadingMore) {
                    feeds.clear();
                }
                if (event.feeds != null) {
                    feeds.addAll(event.feeds);
                }
                feedAdapter.notifyDataSetChanged();

                boolean listEnd = event.feeds == null || event.feeds.size() <= 0;
                mListView.setPullLoadEnable(!listEnd);
            } else {
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
            // Reset after both outcomes so that a failed load-more can be tried again.
            loadingMore = false;
        }
    }

    /*
     * 发布状态成功
     */
    public void onEventMainThread(PublishFeedEvent event) {
        // A successful publish fetches the first page again for the uid argument; that answer
        // comes back as a FeedEvent. A failure shows a toast only when the event carries a
        // message.
        if (event.success) {
            FeedModel.getInstance().getFeeds(null, getArguments().getString("uid"));
        } else if (!TextUtils.isEmpty(event.message)) {
            Toast.makeText(getActivity(), event.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans from the end and removes only the first match found, so with duplicate ids only the
     * last copy goes. An unknown id leaves the list unchanged but still refreshes the adapter.
     */
    public void onEventMainThread(DeleteFeedEvent event) {
        if (event.success) {
            for (int i = feeds.size() - 1; i >= 0; i--) {
                Feed feed = feeds.get(i);
                if (event.feedId.equals(feed.getId())) {
                    feeds.remove(i);
                    break;
                }
            }
            feedAdapter.notifyDataSetChanged();
        } else {
            if (!TextUtils.isEmpty(event.message)) {
                Toast.makeText(getActivity(), event.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReply(Feed feed, int mode, int position) {
        // The stored feed, mode and position are read later by sendReply and addLocalComment. In
        // mode 1, position must index feed.getComments().
        currentFeed = feed;
        this.replyMode = mode;  // 0 回复状态， 1 回复评论
        this.replyPosition = position; // position of this comment
        // Mode 1 uses "@" plus the author of the answered comment as the input hint.
        if (replyMode == 0) {
            showReplyInput(getResources().getString(R.string.str_reply));
        } else {
            showReplyInput("@" + feed.getComments().get(position).userName);
        }
    }


    /**
     * Text that is empty or only whitespace shows a tip and leaves the popup open. Otherwise the
     * comment is posted, and the input is cleared and closed at once, without waiting for the
     * server's answer.
     */
    private void sendReply() {
        final String content = replyEditText.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            showToast(getResources().getString(R.string.empty_comment_tip));
        } else {

            if (!TextUtils.isEmpty(content)) {
                if (replyMode == 0) { //状态回复
                    // Broadcast feeds are addressed by getFeedId and the others by getId. In mode
                    // 1, the answered comment's uid goes along as the replied-to user.
                    postComment(feedType == FEED_TYPE_BROADCAST ? currentFeed.getFeedId() : currentFeed.getId(),
                            content, null, currentFeed.getUid());
                } else { //评论回复
                    postComment(feedType == FEED_TYPE_BROADCAST ? currentFeed.getFeedId() : currentFeed.getId(),
                            content, currentFeed.getComments().get(replyPosition).uid, currentFeed.getUid());
                }
            }
            replyEditText.setText("");
            commentPopup.dismiss();
        }
    }

    /**
     * Anchors the popup to the bottom of the fragment's root view. Each setSoftInputMode call
     * replaces the previous value, so the popup ends in ADJUST_RESIZE mode.
     */
    private void showReplyInput(String hint) {
        replyEditText.setHint(hint);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        hideKeyboard();
    }


    /**
     * 添加评论
     */
    private void addLocalComment(final String content, String feedUid) {
        // Reached only from postComment after the server answered "success". It reads currentFeed,
        // replyMode and replyPosition from the fields at that moment, so they describe the most
        // recently opened reply.
        Feed.Comment comment = new Feed.Comment();
        comment.uid = SettingManager.getInstance().getUid();
        comment.userName = SettingManager.getInstance().getUserName();
        comment.content = content;
        // On the user's own feed, or on any broadcast, the comment is only appended locally;
        // otherwise the branches below may also send the feed owner XMPP command "4".
        if (feedUid.equals(SettingManager.getInstance().getUid()) || feedType == FEED_TYPE_BROADCAST) {
            if (currentFeed.getComments() == null) {
                List<Feed.Comment> comments = new ArrayList<>();
                comments.add(comment);
                currentFeed.setComments(comments);
            } else {
                currentFeed.getComments().add(comment);
            }
        } else {
            // Replying to the feed itself always notifies the owner, with the feed's message as
            // the quoted content and its thumbnail when image info exists.
            if (replyMode == 0) { //状态回复
                ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
                pcData.v = 1;
                pcData.comment = content;
                pcData.feedId = currentFeed.getId();
                String iconImg = null, iconImgLarge = null;
                if (currentFeed.getImageInfo() != null) {
                    iconImg = currentFeed.getImageInfo().iconImg;
                    iconImgLarge = currentFeed.getImageInfo().iconImgLarge;
                    pcData.imgUrl = currentFeed.getImageInfo().iconImg;
                }
                pcData.content = currentFeed.getMessage();
                XMPPCmdHelper.sendCommand(getActivity(), currentFeed.getUid(), "4", null,
                        iconImg, iconImgLarge, pcData);
                if (currentFeed.getComments() == null) {
                    List<Feed.Comment> comments = new ArrayList<>();
                    comments.add(comment);
                    currentFeed.setComments(comments);
                } else {
                    currentFeed.getComments().add(comment);
                }
            } else {
                // This branch assumes the comment list exists, since onReply already read from it
                // in mode 1. Appending goes to the end of the list, so replyPosition still points
                // at the answered comment in the reads below.
                comment.replied_uid = currentFeed.getComments().get(replyPosition).uid;
                comment.repliedUserName = currentFeed.getComments().get(replyPosition).userName;
                currentFeed.getComments().add(comment);
                // Answering one's own comment sends nothing. Otherwise the command still goes to
                // the feed owner's uid, quoting the answered comment's text.
                if (!SettingManager.getInstance().getUid().equals(currentFeed.getComments().get(replyPosition).uid)) {
                    ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
                    pcData.v = 1;
                    //被回复人不是好友时，附上被回复人的名字
                    StringBuilder builder = new StringBuilder();
                    builder.append(content);
                    // For example, content "hi" answering a non-friend named Ann gives "hi["
                    // followed by the str_reply text and ":Ann]".
                    if (FriendModel.getInstance().getFriend(currentFeed.getComments().get(replyPosition).uid) == null) {
                        builder.append("[");
                        builder.append(getResources().getString(R.string.str_reply));
                        builder.append(":");
                        builder.append(currentFeed.getComments().get(replyPosition).userName);
                        builder.append("]");
                    }

                    pcData.comment = builder.toString();
                    pcData.feedId = currentFeed.getId();
                    String iconImg = null, iconImgLarge = null;
                    if (currentFeed.getImageInfo() != null) {
                        iconImg = currentFeed.getImageInfo().iconImg;
                        iconImgLarge = currentFeed.getImageInfo().iconImgLarge;
                        pcData.imgUrl = currentFeed.getImageInfo().iconImg;
                    }
                    pcData.content = currentFeed.getComments().get(replyPosition).content;

                    XMPPCmdHelper.sendCommand(getActivity(), currentFeed.getUid(), "4", null,
                            iconImg, iconImgLarge, pcData);
                }
            }

        }

        // runOnUiThread puts the adapter refresh on the main thread, whatever thread the network
        // callback used; nothing is refreshed once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feedAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * A null currentId (a reply to the feed) picks the two-argument CommentRequest; otherwise it
     * carries the replied-to user's uid. content and feedUid are captured for the success path.
     */
    private void postComment(String feedId, final String content, String currentId, final String feedUid) {
        InternetClient client = InternetClient.getInstance(getActivity());
        CommentRequest commentRequest = null;
        if (currentId == null) {
            commentRequest = new CommentRequest(feedId, content);
        } else {
            commentRequest = new CommentRequest(feedId, content, currentId);
        }

        PublicRequest publicRequest = new PublicRequest(commentRequest);
        client.postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase base, Object o) {
                handleResponse(base, (String) o);
            }

            @Override
            public void onFailed(RequestBase base, NetworkResponse networkResponse) {
                // getActivity is checked again inside the Runnable because the fragment can detach
                // before the Runnable runs.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            // Only a zero result from Tool.handleErrorResponse is parsed. A missing "answer" key
            // throws JSONException, which is only printed. Any answer other than "success" shows
            // the "desc" text, which is empty when absent.
            public void handleResponse(RequestBase<String> request, String response) {
                int rv = Tool.handleErrorResponse(response);
                if (rv == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.optString("desc");
                        if (answer.equals("success")) {
                            addLocalComment(content, feedUid);
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Reads the touched view's position on screen and starts a FlippedView with the hua_selected
     * drawable from that view's top Y coordinate.
     */
    private void showFlyAnimation(View touchedView) {
        final int[] location = {0, 0};
        touchedView.getLocationOnScreen(location);
        FlippedView flippedView = new FlippedView(getActivity());
        flippedView.setFlipResource(R.drawable.hua_selected);
        flippedView.setStartY(location[1]);
        flippedView.startFlip(touchedView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so FeedEvent, PublishFeedEvent and
        // DeleteFeedEvent posted while the fragment is stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
