/*
 * Fills a scrolling feed list with one row per Feed, picking among seven row layouts by feed type
 * and recycling rows through a ViewHolder kept in each row's tag. getView inflates or reuses a row
 * and then binds header, content, comments, rose count and click handlers through a series of type
 * checks, so each type touches only the views its layout has. Rose taps are batched:
 * bindRoseButton counts taps into a Timer running on its own thread, and when its countdown ends
 * sendRose posts the total and writes the new counts back into the shared feeds list. The more
 * button opens a dialog that deletes the user's own feed or reports someone else's, and comment
 * and @-mention names become clickable spans.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldavia.Tool;
import com.beldavia.bean.RecommendUser;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.ReportRequest;
import com.beldavia.request.SendRoseRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.spannable.CommentMovementMethod;
import com.zalvotec.common.widget.spannable.NameClickListener;
import com.zalvotec.common.widget.spannable.NameClickable;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.Feed;
import com.zalvotec.model.FeedModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BroadCastActivity;
import com.zalvotec.who.activity.GalleryActivity;
import com.zalvotec.who.activity.LotteryDetailActivity;
import com.zalvotec.who.listener.OnUserUpdateListener;
import com.zalvotec.who.recycler.RecommendUserAdapter;
import com.zalvotec.who.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends BaseAdapter implements OnUserUpdateListener {
    private static final String TAG = FeedAdapter.class.getSimpleName();

    /**
     * Row view types returned by getItemViewType; each one selects a layout in getView. TYPE_NULL
     * covers any feed type not mapped below.
     */
    public static final int TYPE_NULL = -1;
    public static final int TYPE_STATUS = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_GUESS = 3;
    public static final int TYPE_RECOMMEND = 4;
    public static final int TYPE_BROADCAST = 5;
    public static final int TYPE_WEB = 6;
    /**
     * Counts rose taps, going from 1 to 10 and then starting over; set to 0 when a rose request
     * fails or gets a parsed response.
     */
    private int clickCount = 0;

    /**
     * Taps not yet confirmed by the server: each tap adds 1, a parsed response subtracts the count
     * that request sent, and a failed request sets it to 0.
     */
    private int pendingRoseCount = 0;
    /**
     * True while a Timer batch is counting down; only the Timer that is still current clears it,
     * just before it sends.
     */
    private boolean sendingRose = false;

    /**
     * The batch now collecting taps. A new batch replaces it with a fresh Timer instead of reusing
     * it, so an older Timer thread can still be finishing its own send.
     */
    Timer sendRoseTimer = new Timer();

    /**
     * Notified on every rose tap with the rose view. bindRoseButton calls it directly, so the host
     * must set it before any rose can be tapped.
     */
    public interface OnStartAnimListener {
        void onAnimStart(View target);
    }
    public static final int MAX_TEXT_LENGTH = 140;

    private List<String> cachedNames = new ArrayList<>();
    private List<Bitmap> cachedBitmaps = new ArrayList<>();

    public static class ViewHolder {
        @InjectView(R.id.rl_header)
        RelativeLayout rlHeader;

        @InjectView(R.id.user_icon)
        ImageView userIcon;

        @InjectView(R.id.user_name)
        TextView userName;

        @InjectView(R.id.desc_tips)
        TextView descTips;

        @InjectView(R.id.time)
        TextView time;

        @InjectView(R.id.desc)
        TextView desc;

        @InjectView(R.id.ib_more)
        ImageButton ibMore;

        @Optional
        @InjectView(R.id.text)
        TextView text;

        @Optional
        @InjectView(R.id.image)
        ImageView image;

        @Optional
        @InjectView(R.id.topic_tag_layout)
        LinearLayout topicTagLayout;

        @Optional
        @InjectView(R.id.topic_name_tv)
        TextView topicNameTv;

        @Optional
        @InjectView(R.id.delete)
        View delete;

        @Optional
        @InjectView(R.id.reply)
        ImageView reply;

        @Optional
        @InjectView(R.id.relate_container)
        View relateView;

        @Optional
        @InjectView(R.id.relate_user_icon)
        ImageView relateUserIcon;

        @Optional
        @InjectView(R.id.relate_user_name)
        TextView relateUserName;

        @Optional
        @InjectView(R.id.relate_desc)
        TextView relateDesc;

        @Optional
        @InjectView(R.id.feed_operate_layout)
        LinearLayout operateLayout;

        @Optional
        @InjectView(R.id.ll_comment)
        LinearLayout llComment;

        @Optional
        @InjectView(R.id.tv_message)
        TextView tvMessage;

        @Optional
        @InjectView(R.id.tv_bottom_name)
        TextView tvBottomName;

        @Optional
        @InjectView(R.id.tv_image_message)
        TextView tvImageMessage;

        @Optional
        @InjectView(R.id.rose)
        TextView tvRose;

        @Optional
        @InjectView(R.id.zhuanfa)
        ImageView ivZhuanfa;

        @Optional
        @InjectView(R.id.tv_lottery_content)
        TextView tvLotteryContent;

        @Optional
        @InjectView(R.id.tv_lottery_time)
        TextView tvLotteryTime;

        @Optional
        @InjectView(R.id.rl_lottery_root)
        RelativeLayout rlLotteryRoot;

        @Optional
        @InjectView(R.id.iv_lottery_open)
        ImageView ivLotteryOpen;

        @Optional
        @InjectView(R.id.tv_caicai_message)
        TextView tvCaiCaiMessage;

        @Optional
        @InjectView(R.id.recommend_user_list_view)
        HorizontalListView userListView;

        @Optional
        @InjectView(R.id.user_layout)
        RelativeLayout userLayout;

        @Optional
        @InjectView(R.id.bg_image)
        ImageView bgImage;

        @Optional
        @InjectView(R.id.more_bc_tv)
        TextView moreBcTv;

        @Optional
        @InjectView(R.id.feet_time)
        TextView feetTime;

        //web图文
        @Optional
        @InjectView(R.id.title_tv)
        TextView titleTv;

        @Optional
        @InjectView(R.id.subtitle_tv)
        TextView subtitleTv;

        @Optional
        @InjectView(R.id.image_iv)
        ImageView imageIv;

        @Optional
        @InjectView(R.id.reference_layout)
        LinearLayout referenceLayout;

        /**
         * Looks up and assigns every annotated field from the row view once, at creation; the
         * holder stays tied to that row.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    Context context;
    /**
     * The caller's own list, held by reference: getCount and getView read it live, and sendRose
     * writes updated rose counts back into its entries.
     */
    List<Feed> feeds;

    private LruCache<String, TextView> textCache;

    /**
     * Reply requests raised from a row. ACTION_REPLY_FEED comes with commentIndex -1, and
     * ACTION_REPLY_COMMENT with the index of the tapped comment in feed.getComments().
     */
    public interface OnReplyListener {
        int ACTION_REPLY_FEED = 0;
        int ACTION_REPLY_COMMENT = 1;

        void onReply(Feed feed, int action, int commentIndex);
    }
    /**
     * Called directly by reply and comment taps, so it must be set before those views can be
     * tapped.
     */
    private OnReplyListener replyListener;

    public void setOnReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Fixed at construction. With 1, broadcast rows get their creation time, five message lines,
     * the operate bar and a profile link. With 9999, getViewTypeCount reports two types instead of
     * seven. The two-argument constructor passes 0.
     */
    private final int listType;

    public FeedAdapter(Context context, List<Feed> feeds, int type) {
        this.context = context;
        this.feeds = feeds;
        this.listType = type;
    }

    public FeedAdapter(Context context, List<Feed> feeds) {
        this(context, feeds, 0);
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of failing.
        return feeds != null ? feeds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the model's feed type to this adapter's row type: Feed.TYPE_CAICAI gets the guess row,
     * Feed.TYPE_BC the broadcast row, and any unmapped type TYPE_NULL.
     */
    @Override
    public int getItemViewType(int position) {
        Feed feed = (Feed) getItem(position);

        switch (feed.getFeedType()) {
            case Feed.TYPE_STATUS:
                return TYPE_STATUS;
            case Feed.TYPE_IMAGE:
                return TYPE_IMAGE;
            case Feed.TYPE_SYSTEM:
                return TYPE_SYSTEM;
            case Feed.TYPE_CAICAI:
                return TYPE_GUESS;
            case Feed.TYPE_RECOMMEND:
                return TYPE_RECOMMEND;
            case Feed.TYPE_BC:
                return TYPE_BROADCAST;
            case Feed.TYPE_WEB:
                return TYPE_WEB;
            default:
                return TYPE_NULL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return listType == 9999 ? 2 : 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder;

        // A row is inflated only when the list has none to reuse. ListView hands back only rows of
        // the same view type, so a recycled row's tagged holder matches the layout this type
        // needs.
        if (convertView == null) {
            // Type
            switch (type) {
                case TYPE_NULL:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_null, null);
                    break;
                case TYPE_STATUS:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_status, null);
                    break;
                case TYPE_IMAGE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_image, null);
                    break;
                case TYPE_SYSTEM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_system, null);
                    break;
                case TYPE_GUESS:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_guess, null);
                    break;
                case TYPE_RECOMMEND:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_recommend, null);
                    break;
                case TYPE_BROADCAST:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_broadcast, null);
                    break;
                case TYPE_WEB:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_web, null);
            }

            // Holder
            viewHolder = new ViewHolder(convertView);
            // The holder is kept in the row's tag so the else branch can get it back without
            // looking up the views again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Feed feed = (Feed) getItem(position);

        // Setup for specific types that must run before the shared bindings below.
        switch (type) {
            case TYPE_NULL:
                viewHolder.rlHeader.setVisibility(View.GONE);
                break;
            case TYPE_SYSTEM:
                // A comment privilege of 1 or more shows the operate bar and binds rose, reply and
                // comments. Otherwise the whole bar is hidden and none of them is bound.
                if(feed.getCommentPrivilege()>=1){
                    viewHolder.operateLayout.setVisibility(View.VISIBLE);
                    viewHolder.ivZhuanfa.setVisibility(View.INVISIBLE);
                    bindRoseButton(viewHolder, feed, position);
                    bindReplyButton(viewHolder, position);
                    bindComments(viewHolder, feed, position);
                }else{
                    viewHolder.operateLayout.setVisibility(View.GONE);
                }
                break;
            case TYPE_RECOMMEND:
                // A new RecommendUserAdapter is built on every bind from the feed's recommended
                // users. This adapter registers as its listener so the feed list refreshes when
                // that user list reports itself empty.
                RecommendUserAdapter recommendUserAdapter = new RecommendUserAdapter(context, feed.getRecommendUsers(), R.layout.item_user);
                recommendUserAdapter.setItemType(2);
                recommendUserAdapter.setOnUserUpdateListener(this);
                viewHolder.userListView.setAdapter(recommendUserAdapter);
                // Tapping a recommended user opens that user's info; a null item does nothing.
                viewHolder.userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RecommendUser recommendUser = (RecommendUser) parent.getItemAtPosition(position);
                        if (recommendUser != null) {
                            AppRuntimeUtils.openUserInfo((Activity) context, recommendUser.getUid());
                        }
                    }
                });
                recommendUserAdapter.notifyDataSetChanged();
                break;
            case TYPE_BROADCAST:
                // In listType 1 the footer shows the feed's creation time and the more-broadcasts
                // link is hidden. In other lists only the time is hidden and moreBcTv is not
                // touched.
                if (listType == 1) {
                    viewHolder.moreBcTv.setVisibility(View.GONE);
                    viewHolder.feetTime.setVisibility(View.VISIBLE);
                    viewHolder.feetTime.setText(TimeFormatter.formatFeedTime(Feed.parseDateTime(feed.getCreateTime())));
                } else {
                    viewHolder.feetTime.setVisibility(View.GONE);
                }
                break;
        }

        // Broadcast rows get the reply handler even when replies are not allowed; that case is
        // handled further down by disabling the reply view.
        if (type == TYPE_STATUS || type == TYPE_IMAGE || type == TYPE_GUESS || type == TYPE_BROADCAST || type == TYPE_WEB) {
            bindReplyButton(viewHolder, position);
        }

        // descTips is shown only for system rows, with the feed's desc, and for recommendation
        // rows, with a fixed string resource. Every other type hides it, so a recycled row never
        // keeps a stale tip.
        if (type == TYPE_SYSTEM || type == TYPE_RECOMMEND) {
            viewHolder.descTips.setVisibility(View.VISIBLE);

            // Set text

            if (type == TYPE_SYSTEM) {
                viewHolder.descTips.setText(feed.getDesc());
            } else if (type == TYPE_RECOMMEND) {
                viewHolder.descTips.setText(context.getResources().getString(R.string.str_friend_rcmd));
            }
        } else {
            viewHolder.descTips.setVisibility(View.GONE);
        }

        // Only the status and image layouts have the topic tag. It shows when the feed has a
        // non-empty topic name, and tapping it opens that topic's detail.
        if(type == TYPE_STATUS || type == TYPE_IMAGE){
            if (feed.topicInfo != null && !TextUtils.isEmpty(feed.topicInfo.topicName)) {
                viewHolder.topicTagLayout.setVisibility(View.VISIBLE);
                viewHolder.topicNameTv.setText(feed.topicInfo.topicName);
                viewHolder.topicTagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(IntentManager.getTopicDetailIntent(context, feed.topicInfo.topicId));
                    }
                });
            } else {
                viewHolder.topicTagLayout.setVisibility(View.GONE);
            }
        }

        // Setup click listener
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row gets a click listener, but only status and image rows react, by
                // opening the feed detail for the feed's id.
                if (type == TYPE_STATUS || type == TYPE_IMAGE) {
                    context.startActivity(IntentManager.getFeedDetailIntent(context, feed.getId()));
                }
            }
        });

        // The more button, the rose counter and the comments are bound here for status, image,
        // guess and web rows. System rows bind rose and comments above, and broadcast rows bind
        // comments further down.
        if (type == TYPE_STATUS || type == TYPE_IMAGE || type == TYPE_GUESS || type == TYPE_WEB) {
            viewHolder.ibMore.setVisibility(View.VISIBLE);
            viewHolder.ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    // The width is set after show(), once the dialog has its window, so the dialog
                    // spans the screen width.
                    window.getAttributes().width = AppRuntimeManager.getInstance().getScreenWidth();
                    window.setContentView(R.layout.dialog_slave_three_dot);
                    final TextView tempTextView = (TextView) window.findViewById(R.id.tv1);
                    TextView cancelView = (TextView) window.findViewById(R.id.cancel);
                    // The label depends on whether the feed belongs to the signed-in user: the
                    // deletion label for one's own feed, the report label otherwise. The tap
                    // handler repeats the same check to choose deleteFeed or reportFeed.
                    if (feeds.get(position).getUid().equals(SettingManager.getInstance().getUid())) {
                        tempTextView.setText("删除");
                    } else {
                        tempTextView.setText("举报");
                    }
                    tempTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check reads feeds.get(position) at tap time, so it uses
                            // whichever entry is at that position when the tap happens.
                            if (feeds.get(position).getUid().equals(SettingManager.getInstance().getUid())) {
                                FeedModel.getInstance().deleteFeed(feeds.get(position).getId());
                            } else {
                                // The content reported depends on the feed type: the signature for
                                // 0, the large image URL for 1 (none without image info), and the
                                // url for 5. Other types send no report, but the dialog still closes.
                                switch (feeds.get(position).getFeedType()) {
                                    case Feed.TYPE_STATUS:
                                        reportFeed(feeds.get(position).getUid(), feeds.get(position).getSignature());
                                        break;
                                    case Feed.TYPE_IMAGE:
                                        reportFeed(feeds.get(position).getUid(), feeds.get(position).getImageInfo() != null
                                                ? feeds.get(position).getImageInfo().iconImgLarge : null);
                                        break;
                                    case Feed.TYPE_WEB:
                                        reportFeed(feeds.get(position).getUid(), feeds.get(position).url);
                                        break;
                                }

                            }
                            // The dialog closes after every tap on the action, whether a delete, a
                            // report or nothing was sent.
                            dialog.dismiss();
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            bindRoseButton(viewHolder, feed, position);
            viewHolder.ivZhuanfa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            bindComments(viewHolder, feed, position);
        }

        // Status, image, guess, system, recommendation and web feeds
        if (type == TYPE_STATUS || type == TYPE_IMAGE || type == TYPE_GUESS || type == TYPE_SYSTEM || type == TYPE_RECOMMEND || type == TYPE_WEB) {
            // User icon and names
            Glide.with(context).load(feed.getUserIcon()).bitmapTransform(new Transformation[] { new CropCircleTransformation(context) }).placeholder(App.sAvatarPlaceholder).into(viewHolder.userIcon);
            // The header shows the poster's name, the insert time and the desc; broadcast footers
            // use the create time instead. Broadcast rows skip this block and show the poster in
            // relateView.
            viewHolder.userName.setText(feed.getUserName());

            // Time and desc
            viewHolder.time.setText(TimeFormatter.formatFeedTime(Feed.parseDateTime(feed.getInsertTime())));
            viewHolder.desc.setText(feed.getDesc());

            // Set listener
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the poster's profile, built from the feed's uid,
                    // name and icon.
                    showUserProfile(feed.getUid(), feed.getUserName(), feed.getUserIcon());
                }
            });
        }

        // The plain signature is set first. bindAtUsers replaces it with clickable mentions only
        // when the feed has an @-user list.
        if (type == TYPE_STATUS) {
            // Setup content
            viewHolder.text.setText(feed.getSignature());
            bindAtUsers(viewHolder.text, feed.getSignature(),feed.getMessageAtUserList());
        } else if (type == TYPE_IMAGE) {
            final Feed.FeedImageInfo imageInfo = feed.getImageInfo();
            // Without image info the image is cleared, so a recycled row does not keep the
            // previous feed's picture.
            if(imageInfo!=null){

                Glide.with(context).load(imageInfo.iconImgLarge).placeholder(App.sImagePlaceholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.image);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryActivity.GalleryItem galleryItem = new GalleryActivity.GalleryItem();
                        galleryItem.url = imageInfo.iconImgLarge;
                        // The gallery receives iconImgLarge as the image URL and iconImg as the
                        // title.
                        galleryItem.title = imageInfo.iconImg;
                        AppRuntimeUtils.openGallery((Activity) context, galleryItem);
                    }
                });
            }else{
                viewHolder.image.setImageDrawable(null);
            }

            // With no mention list, the message line shows only when it is not empty. With a list,
            // the line is always shown and bindAtUsers fills it.
            if(feed.getMessageAtUserList() == null){
                if (!TextUtils.isEmpty(feed.getMessage())) {
                    viewHolder.tvImageMessage.setVisibility(View.VISIBLE);
                    viewHolder.tvImageMessage.setText(feed.getMessage());
                } else {
                    viewHolder.tvImageMessage.setVisibility(View.GONE);
                }
            }else{
                viewHolder.tvImageMessage.setVisibility(View.VISIBLE);
                bindAtUsers(viewHolder.tvImageMessage,feed.getMessage(),feed.getMessageAtUserList());
            }

        } else if (type == TYPE_SYSTEM) {
            // relateView shows the user that a system feed is about; without user info it is
            // hidden.
            if (feed.getUserInfo() == null) {
                viewHolder.relateView.setVisibility(View.GONE);
            } else {
                viewHolder.relateView.setVisibility(View.VISIBLE);
                viewHolder.relateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUserProfile(feed.getUserInfo().uid, feed.getUserInfo().userName, feed.getUserInfo().userIcon);
                    }
                });

                Glide.with(context).load(feed.getUserInfo().userIcon).bitmapTransform(new Transformation[] { new CropCircleTransformation(context) }).into(viewHolder.relateUserIcon);
                viewHolder.relateDesc.setText(feed.getUserInfo().desc);
                Drawable dw;
                // Gender "f" picks the woman icon; any other value, including null, picks the man
                // icon, because equals is called on the literal.
                if("f".equals(feed.getUserInfo().gender)){
                    dw = context.getResources().getDrawable(R.drawable.woman);
                }else{
                    dw = context.getResources().getDrawable(R.drawable.man);
                }
                if(dw!=null){
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its intrinsic size first; with empty bounds the icon would not show.
                    dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight());
                }
                viewHolder.relateUserName.setCompoundDrawables(dw, null, null, null);
                viewHolder.relateUserName.setText(feed.getUserInfo().userName);

                if (feed.getUserInfo().message != null) {
                    viewHolder.tvMessage.setVisibility(View.VISIBLE);
                    viewHolder.tvBottomName.setVisibility(View.VISIBLE);
                    viewHolder.tvMessage.setText(feed.getUserInfo().message);
                    // The bottom line signs the message with the user's name after a dash prefix.
                    // Both lines are hidden when the message is null.
                    viewHolder.tvBottomName.setText("——" + feed.getUserInfo().userName);
                } else {
                    viewHolder.tvMessage.setVisibility(View.GONE);
                    viewHolder.tvBottomName.setVisibility(View.GONE);
                }
            }
            // The background image loads whether or not the feed has user info.
            Glide.with(context).load(feed.getBackgroundImage()).centerCrop().into(viewHolder.bgImage);
        } else if(type==TYPE_GUESS){
            // The guess message follows the same rule as image rows: plain text without a mention
            // list, clickable mentions with one.
            if(feed.getMessageAtUserList() == null){
                 viewHolder.tvCaiCaiMessage.setText(feed.getMessage());
            }else{
                bindAtUsers(viewHolder.tvCaiCaiMessage,feed.getMessage(),feed.getMessageAtUserList());
            }
            Feed.Lottery lottery = feed.getLottery();
            viewHolder.tvLotteryContent.setText(lottery.content);
            viewHolder.tvLotteryTime.setText(lottery.desc);
            // A finished value of "0" hides the opened badge; any other value shows it.
            if(lottery.finished.equals("0")){
                viewHolder.ivLotteryOpen.setVisibility(View.GONE);
            }else{
                viewHolder.ivLotteryOpen.setVisibility(View.VISIBLE);
            }

            viewHolder.rlLotteryRoot.setOnClickListener(new View.OnClickListener() {
                // The position is captured so that the tap reads the lottery id from whichever
                // feed is at that position when tapped.
                final int LOTTERY_POSITION = position;

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LotteryDetailActivity.class);
                    intent.putExtra("lotteryId", feeds.get(LOTTERY_POSITION).getLottery().lottery_id);
                    context.startActivity(intent);
                }
            });
        } else if(type==TYPE_BROADCAST){
            //Bc的用户信息
            viewHolder.rlHeader.setVisibility(View.GONE);

            Drawable dw;
            if("f".equals(feed.getUserGender())){
                dw = context.getResources().getDrawable(R.drawable.woman);
            }else{
                dw = context.getResources().getDrawable(R.drawable.man);
            }
            if(dw!=null){
                dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight());
            }
            viewHolder.relateUserName.setCompoundDrawables(dw, null, null, null);
            // Broadcast rows show the poster in relateView, because the header was hidden just
            // above.
            viewHolder.relateUserName.setText(feed.getUserName());
            viewHolder.relateDesc.setText(feed.getDesc());
            viewHolder.ivZhuanfa.setVisibility(View.GONE);
            viewHolder.tvRose.setVisibility(View.GONE);

            if (TextUtils.isEmpty(feed.getContent())) {
                viewHolder.tvMessage.setText("");
                viewHolder.tvBottomName.setText("");
                viewHolder.tvMessage.setVisibility(View.GONE);
                viewHolder.tvBottomName.setVisibility(View.GONE);
            } else {
                // The message gets four leading spaces, the same prefix web rows add to their
                // content.
                String noReplyMessage = "    ";

                // listType 1 shows up to five lines and the operate bar; other lists show two
                // lines and hide the bar.
                if (listType == 1) {
                    viewHolder.tvMessage.setMaxLines(5);
                    viewHolder.operateLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.operateLayout.setVisibility(View.GONE);
                    viewHolder.tvMessage.setMaxLines(2);
                }
                viewHolder.tvMessage.setVisibility(View.VISIBLE);
                viewHolder.tvMessage.setText(noReplyMessage + feed.getContent());
                viewHolder.tvBottomName.setVisibility(View.VISIBLE);
                viewHolder.tvBottomName.setText("——" + feed.getUserName());
            }
            Glide.with(context).load(feed.getUserIconBc()).bitmapTransform(new Transformation[] { new CropCircleTransformation(context) }).into(viewHolder.relateUserIcon);
            // Outside listType 1, the block opens the broadcast screen; in listType 1 it opens the
            // poster's profile.
            viewHolder.relateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listType != 1) {
                        context.startActivity(new Intent(context, BroadCastActivity.class));
                    } else {
                        showUserProfile(feed.getUid(), feed.getUserName(), feed.getUserIcon());
                    }

                }
            });

            // relateView's height is known only after layout, so the background load is posted to
            // the view's queue. It is sized to the screen width by relateView's height and skipped
            // while the height is still 0. holderCopy exists because viewHolder is assigned in two
            // branches and is not effectively final, so the Runnable cannot capture it.
            final ViewHolder holderCopy = viewHolder;
            viewHolder.relateView.post(new Runnable() {
                @Override
                public void run() {
                    if(holderCopy.relateView.getHeight() > 0 ){
                        Glide.with(context).load(feed.getBgUrl()).centerCrop()
                                .override(AppRuntimeUtils.getScreenWidth(context), holderCopy.relateView.getHeight()).into(holderCopy.bgImage);
                    }
                }
            });

            // Broadcast comments need a privilege of 1 or more. Otherwise the reply icon switches
            // to its forbidden image and is disabled, and the comment list is hidden.
            if(feed.getCommentPrivilege()>=1){
                bindComments(viewHolder, feed, position);
                viewHolder.reply.setEnabled(true);
                viewHolder.reply.setImageResource(R.drawable.huifu);
            }else{
                viewHolder.reply.setImageResource(R.drawable.huifu_forbid);
                viewHolder.reply.setEnabled(false);
                viewHolder.llComment.setVisibility(View.GONE);
            }
        }else if(type==TYPE_WEB){
            // Web rows show the title, the desc as subtitle and the icon. Tapping the reference
            // block opens feed.url through IntentManager.createWebIntent.
            viewHolder.titleTv.setText(feed.title);
            viewHolder.subtitleTv.setText(feed.getDesc());
            Glide.with(context).load(feed.icon).placeholder(App.sImagePlaceholder).into(viewHolder.imageIv);
            if (TextUtils.isEmpty(feed.getContent())) {
                viewHolder.tvImageMessage.setVisibility(View.GONE);
            } else {
                viewHolder.tvImageMessage.setVisibility(View.VISIBLE);
                viewHolder.tvImageMessage.setText("    " + feed.getContent());
            }

            viewHolder.referenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(IntentManager.createWebIntent(context, "", feed.url));
                }
            });
        }

        return convertView;
    }

    /**
     * Builds a minimal UserInfo from the three values the rows carry and passes it to
     * AppRuntimeUtils.showUserInfo. The cast requires the adapter's context to be an Activity.
     */
    private void showUserProfile(String uid, String userName, String userIcon) {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uid;
        userInfo.name = userName;
        userInfo.imgUrlSmall = userIcon;
        AppRuntimeUtils.showUserInfo((Activity) context, userInfo);
    }

    /**
     * Posts one batch of roses for a feed. roseCount is the batch size as a decimal string, and
     * position indexes feeds so the response can update that entry.
     */
    private void sendRose(final String feedId, final String roseCount, final int position) {
        final InternetClient client = InternetClient.getInstance(context.getApplicationContext());
        SendRoseRequest request = new SendRoseRequest(feedId, roseCount);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            final int feedPosition = position;
            final String roseText = roseCount;

            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                handleSendRoseResponse(requestBase, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {
                // A failed request drops the whole pending count and resets the tap counter; the
                // feed's local rose count is left unchanged.
                pendingRoseCount = 0;
                clickCount = 0;
            }

            public void handleSendRoseResponse(RequestBase<String> requestBase, String response) {
                // A response is parsed only when Tool.handleErrorResponse returns 0. For any other
                // result, or on a JSONException, the counters stay as they were.
                if (Tool.handleErrorResponse(response) == 0) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String answer = obj.getString("answer");
                        // An answer of "fail" shows the server's desc and leaves the feed
                        // unchanged; any other answer counts as success.
                        if (answer.equals("fail")) {
                            final String desc = obj.getString("desc");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // On success the feed owner is sent XMPP command "4", carrying a
                            // comment built from the rose count and the feed's id.
                            ChatPacketExtension.PCData data = new ChatPacketExtension.PCData();
                            data.v = 1;
                            data.comment = "\u9001\u4E0A" + roseCount+"朵\uD83C\uDF39";
                            data.feedId = feeds.get(feedPosition).getId();
                            XMPPCmdHelper.sendCmd(context, feeds.get(feedPosition).getUid(),
                                    "4", null, null, null, data);
                            // The rose count is stored as a string and must parse as an int, or
                            // parseInt throws NumberFormatException. The local total and this
                            // user's sent count both grow by the count this request sent, with no
                            // reload from the server.
                            int currentRose = Integer.parseInt(feeds.get(feedPosition).getRoseCount());
                            int sentRose = Integer.parseInt(roseCount);
                            feeds.get(feedPosition).setRoseCount(String.valueOf(currentRose + sentRose));
                            int sendRose = feeds.get(feedPosition).getSendRose();
                            feeds.get(feedPosition).setSendRose(sendRose + sentRose);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });

                        }
                        // These counters are adjusted only after a response that passed the error
                        // check and parsed.
                        pendingRoseCount -= Integer.parseInt(roseCount);
                        clickCount = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reports a user with the given content. The only feedback is a toast of the server's desc
     * when the answer is "success"; failed requests, error responses and other answers show
     * nothing.
     */
    private void reportFeed(String abuseUserId, String content) {
        final InternetClient client = InternetClient.getInstance(context.getApplicationContext());
        ReportRequest request = new ReportRequest(abuseUserId, content);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                handleReportResponse(requestBase, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {

            }


            public void handleReportResponse(RequestBase<String> requestBase, String response) {
                if (Tool.handleErrorResponse(response) == 0) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        final String answer = obj.getString("answer");
                        final String desc = obj.getString("desc");
                        if (answer.equals("success")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    private OnStartAnimListener animListener;

    public void setOnStartAnimListener(OnStartAnimListener animListener) {
        this.animListener = animListener;
    }


    /**
     * Rebuilds the comment list on every bind. removeAllViews stops a recycled row from keeping
     * the previous feed's comments, and a null list hides the container and returns. Each comment
     * becomes one TextView with clickable name spans.
     */
    private void bindComments(ViewHolder holder, Feed feed, final int position) {
        holder.llComment.removeAllViews();

        if(feed.getComments() != null){
            holder.llComment.setVisibility(View.VISIBLE);
        }else{
            holder.llComment.setVisibility(View.GONE);
            return ;
        }

        TextView textView;

        for (int i = 0; i < feed.getComments().size(); i++) {
            // uids holds the commenter at index 0 and the replied-to user at index 1.
            // createNameSpan gets the whole array plus the index of the entry its name stands for.
            final String[] uids = new String[] {
                    feed.getComments().get(i).uid,
                    null // Initially, commentor does not reply anyone else
            };
            textView = new TextView(context);
            // The tag stores the comment's index, so the click handler can tell which comment was
            // tapped.
            textView.setTag(i);
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append(createNameSpan(feed.getComments().get(i).userName, uids, 0));

            // A reply reads commenter, a reply word, the replied-to user, a colon and the content.
            // A plain comment reads only commenter, colon and content.
            if (!TextUtils.isEmpty(feed.getComments().get(i).replied_uid)) {
                uids[1] = feed.getComments().get(i).replied_uid;
                ssb.append(" 回复 ");

                /*
                 * Here the user name that the commentor is replying.
                 */
                ssb.append(createNameSpan(feed.getComments().get(i).repliedUserName, uids, 1));
            }

            ssb.append(" : ");
            ssb.append(feed.getComments().get(i).content);

            textView.setText(ssb);
            // Set so that taps can reach the name spans inside the comment text.
            textView.setMovementMethod(commentMovement);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping someone else's comment replies to that comment by its index; tapping
                    // one's own comment replies to the feed instead.
                    if (!feeds.get(position).getComments().get((int) v.getTag()).uid.equals(SettingManager.getInstance().getUid())) {
                        replyListener.onReply(feeds.get(position), OnReplyListener.ACTION_REPLY_COMMENT, (int) v.getTag());
                    } else {
                        replyListener.onReply(feeds.get(position), OnReplyListener.ACTION_REPLY_FEED, -1);
                    }
                }
            });

            holder.llComment.addView(textView);
        }
    }

    /**
     * Wraps a whole name in one clickable span from 0 to its length. The listener gets the span
     * text and the uids array, and NameClickable gets the index of the uid this name stands for.
     */
    private SpannableString createNameSpan(String name, String[] uids, int userIdx) {
        SpannableString obj = new SpannableString(name);
        NameClickable clickable = new NameClickable(new NameClickListener(context, obj, uids),
                userIdx);
        obj.setSpan(clickable, 0, obj.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return obj;
    }

    /**
     * Two movement methods with the same colours: one for comment lines, one for mention text.
     */
    final CommentMovementMethod commentMovement = new CommentMovementMethod(R.color.name_selector_color, R.color.name_selector_color);
    final CommentMovementMethod atMovement = new CommentMovementMethod(R.color.name_selector_color,R.color.name_selector_color);

    /**
     * Shows the feed's rose count. If this user has sent any roses, the selected flower and
     * highlight colour are used; otherwise the unselected look.
     */
    private void bindRoseButton(ViewHolder holder, final Feed feed, final int position) {
        holder.tvRose.setText(feed.getRoseCount());

        if (feed.getSendRose() > 0) {
            holder.tvRose.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.hua_selected), null, null, null);
            holder.tvRose.setTextColor(context.getResources().getColor(R.color.color_f5a923) );
        } else {
            holder.tvRose.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.hua_unselected), null, null, null);
            holder.tvRose.setTextColor(context.getResources().getColor(R.color.color_a7a7a7) );
        }

        holder.tvRose.setOnClickListener(new View.OnClickListener() {
            final int rosePosition = position;

            @Override
            public void onClick(View view) {
                // Every tap sets the countdown back to 10. The batch therefore goes out about one
                // second (10 × 100 ms) after the last tap. For example, three quick taps give a
                // single request with roseCount "3".
                // The first tap of a batch, or a tap on another feed, starts a new Timer thread and
                // fixes the target position. Later taps only extend the countdown and add to the
                // batch.
                if (!sendingRose || sendRoseTimer.targetPosition != rosePosition) {
                    // Setting the old batch's countdown to 0 makes its thread leave its loop
                    // within about 100 ms and send what it collected for its own position. Because
                    // sendRoseTimer is replaced right after, that old thread does not clear
                    // sendingRose.
                    sendRoseTimer.countdown = 0;
                    sendingRose = true;
                    sendRoseTimer = new Timer();
                    sendRoseTimer.targetPosition = rosePosition;
                    (new Thread(sendRoseTimer)).start();
                }
                sendRoseTimer.countdown = 10;

                // clickCount runs from 1 to 10 and then starts over at 1.
                if (clickCount > 9) {
                    clickCount = 0;
                }
                // Anim
                animListener.onAnimStart(holder.tvRose);

                // Each tap adds 1 to all three counters; only sendRoseTimer.count sets how many
                // roses the batch sends.
                clickCount += 1;
                pendingRoseCount += 1;
                sendRoseTimer.count += 1;
            }
        });
    }

    /**
     * A countdown that runs on its own thread and, when it ends, sends the taps collected for one
     * feed position. Tap handlers on the UI thread write its fields while its thread reads them.
     */
    class Timer implements Runnable {
        /**
         * Steps of 100 ms left. The loop below lowers it by 1 per step, and each tap sets it back
         * to 10.
         */
        public int countdown = 10;
        public int targetPosition;
        /**
         * Number of taps in this batch, sent as the rose count.
         */
        public int count = 0;

        @Override
        public void run() {
            while(countdown > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countdown -= 1;
            }

            // The current batch clears this before the request goes out, so a tap arriving now
            // starts a new batch and a new thread.
            if (sendRoseTimer == this) {
                sendingRose = false;
            }
            // This sends the batch's accumulated count as a decimal string for the feed at
            // targetPosition.
            sendRose(feeds.get(targetPosition).getId(), String.valueOf(count), targetPosition);
        }

    }

    /**
     * A reply tap always replies to the whole feed, read from feeds at the bound position.
     */
    private void bindReplyButton(ViewHolder holder, final int position) {
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyListener.onReply(feeds.get(position), OnReplyListener.ACTION_REPLY_FEED, -1);
            }
        });
    }

    // Turns the @-mentioned user names in content into clickable spans
    private void bindAtUsers(TextView textView,String content,List<Feed.MessageAtUser> messageAtUserList){
        // Walks content left to right, finding each mention's name from the end of the previous
        // one, copying the text in between and adding the name as a span. For example, with
        // content "hi Ann and Bo" and mentions Ann then Bo, Ann is found at 3 after "hi " and the
        // index moves to 6. Bo is found at 11 after " and ", and the empty tail is appended. Names
        // must therefore appear in list order. A null list leaves the TextView's text unchanged.
        if(messageAtUserList != null){
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // One uid slot per mention, filled as the loop goes; every name span shares this array
            // and reads it at its own index.
            String[] uids = new String[messageAtUserList.size()];

            int index = 0;
            for(int i=0;i<messageAtUserList.size();i++){
                int nameIndex = content.indexOf(messageAtUserList.get(i).userName,index);
                ssb.append(content.substring(index,nameIndex));
                uids[i] = messageAtUserList.get(i).uid;
                ssb.append(createNameSpan(messageAtUserList.get(i).userName, uids, i));
                index = nameIndex+messageAtUserList.get(i).userName.length();
            }
            ssb.append(content.substring(index,content.length()));
            textView.setText(ssb);
            textView.setMovementMethod(atMovement);
        }
    }


    /**
     * Called by a RecommendUserAdapter when its user list becomes empty; refreshing makes every
     * row rebind, including the recommendation rows.
     */
    @Override
    public void onUserListEmpty() {
        notifyDataSetChanged();
    }
}
