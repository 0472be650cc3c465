/*
 * Shows one feed entry as a reusable FrameLayout. Construction inflates the item layout and binds
 * its children; setFeedData then fills them from a FeedModel and installs click handlers for the
 * avatar, menu, content sections, image, rose, comment and share. Rose taps update the model at
 * once and are batched through a Handler for two seconds into one sendRose request, whose reply
 * updates the model and view on the UI thread. A caller-supplied OnActionListener is told of
 * comment, share, rose and menu actions. The menu and the rose reply handling cast the context to
 * activity classes, so the view must live inside one.
 */
package com.zalvotec.who.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldavia.Tool;
import com.beldavia.bean.FeedModel;
import com.beldavia.bean.ImageModel;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.SendRoseRequest;
import com.hwangjr.rxbus.RxBus;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.FlippedView;
import com.zalvotec.common.widget.spannable.CommentMovementMethod;
import com.zalvotec.common.widget.spannable.NameClickListener;
import com.zalvotec.common.widget.spannable.NameClickable;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.GalleryActivity;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.event.OfficePushActionEvent;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 动态条目
 */
public class FeedLayout extends FrameLayout {

    private static final String logTag = "FeedLayout";

    @InjectView(R.id.avatar_iv)
    ImageView avatarIv;
    @InjectView(R.id.nickname_tv)
    TextView nicknameTv;
    @InjectView(R.id.created_at_tv)
    TextView createdAtTv;
    @InjectView(R.id.more_btn)
    ImageView moreBtn;
    @InjectView(R.id.content_tv)
    TextView contentTv;
    @InjectView(R.id.topic_name_tv)
    TextView topicNameTv;
    @InjectView(R.id.like_count_tv)
    TextView likeCountTv;
    @InjectView(R.id.like_layout)
    LinearLayout likeLayout;
    @InjectView(R.id.comment_count_tv)
    TextView commentCountTv;
    @InjectView(R.id.comment_layout)
    LinearLayout commentLayout;
    @InjectView(R.id.share_count_tv)
    TextView shareCountTv;
    @InjectView(R.id.share_layout)
    LinearLayout shareLayout;
    @InjectView(R.id.image_iv)
    ImageView imageIv;
    @InjectView(R.id.rose_icon)
    ImageView roseIcon;
    @InjectView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @InjectView(R.id.ref_image_iv)
    ImageView refImageIv;
    @InjectView(R.id.ref_title_tv)
    TextView refTitleTv;
    @InjectView(R.id.ref_subtitle_tv)
    TextView refSubtitleTv;
    @InjectView(R.id.reference_layout)
    LinearLayout referenceLayout;
    @InjectView(R.id.content_layout)
    LinearLayout contentLayout;
    @InjectView(R.id.lottery_content_tv)
    TextView lotteryContentTv;
    @InjectView(R.id.lottery_desc_tv)
    TextView lotteryDescTv;
    @InjectView(R.id.lottery_close_icon)
    ImageView lotteryCloseIcon;
    @InjectView(R.id.lottery_layout)
    FrameLayout lotteryLayout;

    /**
     * Set through setOnActionListener and may be null; when it is, the action callbacks are
     * skipped and a chosen menu entry does nothing at all, not even the delete or report request.
     */
    private OnActionListener listener;

    private BottomSheetLayout bottomSheetLayout;

    /**
     * One instance serves every bind; it is attached to contentTv only when the text carries @
     * mentions, so the name spans react to touches.
     */
    final CommentMovementMethod commentMovementMethod = new CommentMovementMethod(R.color.name_selector_color, R.color.name_selector_color);

    /**
     * Taps gathered since the current batch started. The delayed runnable reads it when it runs,
     * not when it was posted, so every tap in the window is counted; it is then reset to 0.
     */
    private int pendingRoseCount;

    public FeedLayout(Context context) {
        this(context, null);
    }

    public FeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so every construction path inflates and binds the
     * children before any field is used.
     */
    public FeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Attaching to this makes the inflated layout a child of this FrameLayout. Injection has
        // to follow, because it searches these children for the ids and throws on any that are
        // absent.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_feed, this, true);
        ButterKnife.inject(this);
    }

    /**
     * Rebinds every part of the entry from feed. The listeners installed below capture this call's
     * feed and replace the ones from the previous call, and each section's visibility is set in
     * both directions so nothing shown for an earlier feed lingers.
     */
    public void setFeedData(final FeedModel feed) {
        // Roses still pending for the previous feed are sent now, before the view is rebound.
        if (roseSendRunnable != null) {
            roseHandler.removeCallbacks(roseSendRunnable);
            // Running the runnable directly sends the batch at once. It captured the previous
            // feed, so those roses go to that feed, and it clears the batch state so the new feed
            // starts from zero.
            roseSendRunnable.run();
        }

        nicknameTv.setText(feed.username);
        createdAtTv.setText(TimeFormatter.formatTime(feed.getCreatedAtAsTimestamp()));
        Glide.with(getContext())
                .load(feed.userIcon)
                .placeholder(App.sAvatarPlaceholder)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())})
                .into(avatarIv);

        avatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(IntentManager.getUserInfoIntent(getContext(), feed.uid));
            }
        });

        final String[] menuItems;
        // Ownership decides the single menu entry: delete for the user's own feed, report for
        // anyone else's.
        boolean isCurrentUser = TextUtils.equals(feed.uid, SettingManager.getInstance().getUid());

        if (isCurrentUser) {
            menuItems = new String[]{
                    getContext().getString(R.string.delete)
            };
        } else {
            menuItems = new String[]{
                    getContext().getString(R.string.report)
            };
        }

        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the context to be an AppCompatActivity; any other context type
                // throws ClassCastException on tap.
                BaseOptionDialogFragment.newInstance()
                        .setOptions(menuItems)
                        .setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Object item, int position) {
                                if (listener != null) {
                                    switch (position) {
                                        case 0:
                                            // Position 0 is the only entry; ownership is checked
                                            // again here to pick the request that matches the
                                            // label built above.
                                            if (TextUtils.equals(feed.uid, SettingManager.getInstance().getUid())) {
                                                deleteFeed(feed.id);
                                            } else {
                                                reportFeed(feed);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // Called after the request has been started, and for every
                                    // position, including ones with no action of their own.
                                    listener.onMoreItemClick(feed, position);
                                }
                            }
                        })
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager());

            }
        });

        if (TextUtils.isEmpty(feed.getContent())) {
            contentTv.setVisibility(GONE);
        } else {
            contentTv.setVisibility(VISIBLE);

            // With no @ users the movement method is cleared, so a view that last showed a mention
            // feed stops routing touches to name spans.
            if (feed.messageAtUserList == null || feed.messageAtUserList.size() <= 0) {
                contentTv.setMovementMethod(null);
                contentTv.setText(feed.getContent());
            } else {
                contentTv.setMovementMethod(commentMovementMethod);
                SpannableStringBuilder builder = createAtMessageText(feed.getContent(), feed.messageAtUserList);
                contentTv.setText(builder);
            }
        }

        // Exactly one of the three content sections is shown per type: STATE and IMAGE use
        // contentLayout, LOTTERY the lottery block and WEB the reference card.
        switch (feed.getFeedType()) {
            case STATE:
            case IMAGE:
                referenceLayout.setVisibility(GONE);
                contentLayout.setVisibility(VISIBLE);
                lotteryLayout.setVisibility(GONE);

                // The topic tag needs both a topicInfo and a non-empty name; otherwise it is
                // hidden.
                if (feed.topicInfo != null && !TextUtils.isEmpty(feed.topicInfo.topicName)) {
                    topicNameTv.setText(feed.topicInfo.topicName);
                    topicTagLayout.setVisibility(VISIBLE);
                    topicTagLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getContext().startActivity(IntentManager.getTopicDetailIntent(getContext(), feed.topicInfo.topicId));
                        }
                    });
                } else {
                    topicTagLayout.setVisibility(GONE);
                }

                break;
            case LOTTERY:
                referenceLayout.setVisibility(GONE);
                contentLayout.setVisibility(GONE);
                lotteryLayout.setVisibility(VISIBLE);

                lotteryContentTv.setText(feed.lottery.content);
                lotteryDescTv.setText(feed.lottery.desc);
                // The close marker is visible only when the lottery reports itself closed.
                lotteryCloseIcon.setVisibility(feed.lottery.isClosed() ? VISIBLE : GONE);

                lotteryLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(IntentManager.getLotteryIntent(getContext(), feed.lottery.lotteryId));
                    }
                });

                break;
            case WEB:
                referenceLayout.setVisibility(VISIBLE);
                contentLayout.setVisibility(GONE);
                lotteryLayout.setVisibility(GONE);

                refTitleTv.setText(feed.title);
                refSubtitleTv.setText(feed.desc);
                Glide.with(getContext())
                        .load(feed.icon)
                        .placeholder(App.sImagePlaceholder)
                        .into(refImageIv);

                referenceLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is not handled in this view: an event carrying the feed's
                        // optInfo and its opt value is posted on RxBus for whatever subscriber
                        // handles it.
                        RxBus.get().post(new OfficePushActionEvent(feed.optInfo, feed.optInfo.opt));
                    }
                });

                break;
            default:
                break;
        }

        final ImageModel imageInfo = feed.imageInfo;
        // The image appears only when the large image field is set. The field is tested, the
        // getter is what Glide loads, and the gallery gets the field as url and the getter as
        // title.
        if (imageInfo != null && imageInfo.iconImgLarge != null) {
            imageIv.setVisibility(VISIBLE);

            // asBitmap decodes a still bitmap, and SOURCE keeps the downloaded original in Glide's
            // disk cache.
            Glide.with(getContext())
                    .load(imageInfo.getIconImgLarge())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(App.sImagePlaceholder)
                    .into(imageIv);

            imageIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalleryActivity.GalleryItem item = new GalleryActivity.GalleryItem();
                    item.url = imageInfo.iconImgLarge;
                    item.title = imageInfo.getIconImgLarge();
                    getContext().startActivity(IntentManager.getGalleryIntent(getContext(), item));
                }
            });
        } else {
            imageIv.setVisibility(GONE);
        }

        // Zero or negative counts hide the number and leave only the icon; the share count below
        // follows the same rule.
        if (feed.commentCount > 0) {
            commentCountTv.setText(String.valueOf(feed.commentCount));
            commentCountTv.setVisibility(VISIBLE);
        } else {
            commentCountTv.setVisibility(GONE);
        }

        if (feed.forwardCount > 0) {
            shareCountTv.setText(String.valueOf(feed.forwardCount));
            shareCountTv.setVisibility(VISIBLE);
        } else {
            shareCountTv.setVisibility(GONE);
        }

        updateRoseView(feed);

        // Each tap animates a rose starting at roseIcon's screen Y, raises the model's roseCount
        // at once and adds one to the pending batch; only the first tap of a batch schedules the
        // send, two seconds later. Example: three taps within two seconds give roseCount +3 in the
        // model and a single sendRose(feed, 3).
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] loc = new int[]{0, 0};
                roseIcon.getLocationOnScreen(loc);
                FlippedView flipped = new FlippedView(getContext());
                flipped.setFlipResource(R.drawable.hua_selected);
                flipped.setStartY(loc[1]);
                flipped.startFlip(roseIcon);

                // The count rises before any server reply; the failure path in sendRose lowers it
                // by one.
                feed.roseCount++;

                // Roses clicked within two seconds are sent in one request
                pendingRoseCount++;
                // roseSending stops a second runnable from being posted; later taps in the window
                // only add to pendingRoseCount.
                if (!roseSending) {
                    roseSending = true;

                    roseSendRunnable = new Runnable() {
                        @Override
                        public void run() {
                            sendRose(feed, pendingRoseCount);

                            roseSending = false;
                            pendingRoseCount = 0;
                            // Clearing the reference tells the next setFeedData that there is no
                            // batch left to flush.
                            roseSendRunnable = null;
                        }
                    };
                    roseHandler.postDelayed(roseSendRunnable, 2000);
                }

                if (listener != null) {
                    // The listener hears every tap, not one per batch, and before the request has
                    // even been sent.
                    listener.onRoseSent(feed);
                }
            }
        });


        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick(feed);
                }

            }
        });


        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(feed);
                }

                // The share sheet opens only from a FragmentActivity; in any other context only
                // the listener is told.
                if (getContext() instanceof FragmentActivity) {
                    ShareDialogFragment.ShareBuilder builder = ShareDialogFragment.newBuilder(getContext(), ((FragmentActivity) getContext()).getSupportFragmentManager());
                    // The five-media list is the default. STATE replaces it with a four-media
                    // list, and each feed type sets its own media type code and texts.
                    builder.withMedias(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
                    builder.withHasForward(true)
                            .withFeedModel(feed);

                    if (feed.getFeedType() == FeedModel.FEED_TYPE.STATE) {
                        builder.withMedias(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
                        builder.withMediaType(0).withContent("【" + feed.signature + "】有玩吧不无聊!http://share.example/feed");
                        builder.withWeiboText("【" + feed.signature + "】快来#玩吧#~对法官说" + SettingManager.getInstance().getUid() + "加我一块玩，有惊喜! Http://www.party-game.example");
                        builder.withLinkUrl("http://share.example/feed");
                    } else if (feed.getFeedType() == FeedModel.FEED_TYPE.IMAGE) {
                        builder.withMediaType(1).withImgUrl(feed.imageInfo.iconImgLarge)
                                .withWeiboText("#玩吧#段王爷薛之谦推荐哦！和百万美女帅哥一起玩你画我猜、谁是卧底！对法官说" + SettingManager.getInstance().getUid() + "加我一块玩，有惊喜! Http://www.party-game.example");
                    } else if (feed.getFeedType() == FeedModel.FEED_TYPE.LOTTERY) {
                        builder.withMediaType(0).withContent("【猜猜猜】有玩吧不无聊!http://share.example/feed");
                    } else if (feed.getFeedType() == FeedModel.FEED_TYPE.WEB) {
                        builder.withMediaType(4).withTitle(feed.title)
                                .withLinkUrl(feed.url)
                                .withImgUrl(feed.icon)
                                .withContent(feed.desc);
                        // Set after withHasForward(true), this turns the forward option off for
                        // WEB feeds only.
                        builder.hasForward = false;
                    }

                    builder.show();
                }
            }
        });
    }

    /**
     * True from the first tap of a batch until its runnable has run.
     */
    private boolean roseSending;

    /**
     * Bound to the looper of the thread that builds the view, normally the UI thread, so the
     * delayed send runs there.
     */
    private final Handler roseHandler = new Handler();

    /**
     * Non-null exactly while a batch is waiting to be sent.
     */
    private Runnable roseSendRunnable;
    /**
     * 送花请求
     */
    private void sendRose(final FeedModel feed, final int count) {
        // Posts the batch count as a string for this feed id. The callbacks can arrive off the UI
        // thread, so view and model changes are handed to runOnUiThread.
        InternetClient client = InternetClient.getInstance(getContext());
        SendRoseRequest request = new SendRoseRequest(feed.id, String.valueOf(count));

        client.postRequest(new PublicRequest(request),
                new InternetClient.NetworkCallback<String>() {
                    @Override
                    public void onSuccess(RequestBase<String> baseRequest, String str) {
                        // The body is parsed only when Tool.handleErrorResponse returns 0; any
                        // other result ends the callback with no UI change.
                        if (Tool.handleErrorResponse(str) == 0) {
                            try {
                                JSONObject jo = new JSONObject(str);
                                // An answer of fail shows the server's desc text as a toast; a
                                // missing answer or desc key throws JSONException, which is only
                                // printed.
                                if (jo.getString("answer").equals("fail")) {
                                    final String desc = jo.getString("desc");
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // sentRose is set to 1 and the view redrawn from the
                                            // model on the UI thread.
                                            feed.sentRose = 1;
                                            updateRoseView(feed);
                                        }
                                    });

                                    // The author gets a chat command only when it is not the
                                    // sender and is on the friend list; its comment text carries
                                    // the batch count.
                                    if (!TextUtils.equals(feed.uid, SettingManager.getInstance().getUid())
                                            && FriendModel.getInstance(getContext()).isFriend(feed.uid)) {
                                        ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
                                        pcData.v = 1;
                                        pcData.comment = "送上" + count + "朵\uD83C\uDF39";
                                        pcData.feedId = feed.id;

                                        XMPPCmdHelper.sendCmd(getContext(), feed.uid, "4", null, null,
                                                null, pcData);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(RequestBase<String> baseRequest,
                                         NetworkResponse networkResponse) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Lowers roseCount by one and clears sentRose, then redraws and
                                // shows the failure toast.
                                feed.roseCount--;
                                feed.sentRose = 0;
                                updateRoseView(feed);
                                Toast.makeText(getContext(), R.string.request_fail, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
    }

    /**
     * 举报
     */
    private void reportFeed(FeedModel feedModel) {
        // Reports the author with the feed's text; for empty text it sends the large image field,
        // or an empty string when there is no image. The request runs on the io scheduler with
        // empty callbacks, and the toast below is shown right after subscribing, without waiting
        // for a reply.
        ApplicationComponent.Instance.get().getApiService().reportAbuse(SettingManager.getInstance().getUid(),
                feedModel.uid,
                TextUtils.isEmpty(feedModel.getContent()) ? feedModel.imageInfo != null ? feedModel.imageInfo.iconImgLarge : "" : feedModel.getContent())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiResultCallBack<HttpResult>() {

                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(HttpResult result) {

                    }
                });
        Toast.makeText(getContext(), getResources().getString(R.string.report_message), Toast.LENGTH_SHORT).show();
    }

    private void deleteFeed(String feedId) {
        // Runs the delete on the io scheduler and delivers on the main thread; both outcomes are
        // ignored in this view.
        ApplicationComponent.Instance.get().getApiService().deleteFeed(feedId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<HttpResult>() {

                    @Override
                    protected void onSuccess(HttpResult result) {

                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }
                });
    }

    /**
     * The count is shown only above zero. The icon and count colour are highlighted only when the
     * user has given a rose and the count is above zero. Example: roseCount 0 with hasGaveRose
     * true gives a hidden count and the unselected icon.
     */
    private void updateRoseView(FeedModel feed) {
        if (feed.roseCount > 0) {
            likeCountTv.setVisibility(VISIBLE);
            likeCountTv.setText(String.valueOf(feed.roseCount));
        } else {
            likeCountTv.setVisibility(GONE);
        }

        if (feed.hasGaveRose() && feed.roseCount > 0) {
            roseIcon.setImageResource(R.drawable.hua_selected);
            likeCountTv.setTextColor(getResources().getColor(R.color.yellow_light));
        } else {
            roseIcon.setImageResource(R.drawable.hua_unselected);
            likeCountTv.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }


    /**
     * The whole text becomes one clickable span. NameClickable gets the shared uids array plus
     * this name's index, so a tap can look up the uid even though later slots are filled after
     * this call.
     */
    private SpannableString createNameSpan(String text, String[] uids, int position) {
        SpannableString span = new SpannableString(text);

        span.setSpan(new NameClickable(new NameClickListener(getContext(), span, uids), position),
                0,
                span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }


    /**
     * Rebuilds text with each listed name turned into a span, searching from the end of the
     * previous match, so names must appear in list order. Example: "hi Ann and Bo!" with Ann then
     * Bo: Ann found at 3, "hi " appended, span added, lastIndex 6; Bo found at 11, " and "
     * appended, lastIndex 13; "!" appended. A null list returns null; an empty one returns the
     * text unchanged.
     */
    private SpannableStringBuilder createAtMessageText(String text, List<FeedModel.User> messageAtUserList) {
        SpannableStringBuilder builder = null;
        if (messageAtUserList == null) {
            return builder;
        }

        builder = new SpannableStringBuilder();

        // One slot per user; the same array object is handed to every span built in the loop.
        String[] uids = new String[messageAtUserList.size()];
        int lastIndex = 0;
        int index;

        for (int i = 0; i < messageAtUserList.size(); i++) {
            index = text.indexOf(messageAtUserList.get(i).userName, lastIndex);
            builder.append(text.substring(lastIndex, index));

            uids[i] = messageAtUserList.get(i).uid;
            builder.append(createNameSpan(messageAtUserList.get(i).userName, uids,  i));

            lastIndex = index + messageAtUserList.get(i).userName.length();
        }

        builder.append(text.substring(lastIndex, text.length()));
        return builder;
    }


    /**
     * Can be called before or after setFeedData, because the click handlers read the field at tap
     * time.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.listener = onActionListener;
    }

    /**
     * Only toggles clickability; setOnClickListener in setFeedData makes the view clickable again,
     * so this has to be called after each bind.
     */
    public void setTopicTagClickEnable(boolean clickEnable) {
        topicTagLayout.setClickable(clickEnable);
    }

    /**
     * Callbacks come from click handlers on the UI thread; onRoseSent fires once per tap, and
     * onMoreItemClick fires after the chosen request has started.
     */
    public interface OnActionListener {
        void onCommentClick(FeedModel item);

        void onMoreItemClick(FeedModel item, int position);

        void onRoseSent(FeedModel item);

        void onShareClick(FeedModel item);
    }

    public ImageView getAvatarIv() {
        return avatarIv;
    }

    /**
     * imageIv is hidden when the feed has no large image, so callers may need to check its
     * visibility.
     */
    public ImageView getImageIv() {
        return imageIv;
    }
}
