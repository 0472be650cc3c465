/*
 * Shows one user's profile, chosen by the uid extra, and offers actions on that user. onCreate
 * reads the extras and asks UserInfoModel for the user's info, and nothing more is shown until a
 * matching UserInfoEvent arrives on the EventBus. That handler fills the header, album thumbnails,
 * protector, titles, remark and honors, and sets which room buttons are visible. The activity is
 * registered on the bus only between onStart and onStop. Room actions either go through
 * XMPPCmdHelper when protoType is 0, or are returned to the caller as result extras on the
 * launching intent when it is 1.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.beldavia.bean.Title;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.event.ActivityControllEvent;
import com.zalvotec.who.event.AddFriendEvent;
import com.zalvotec.who.event.InputEvent;
import com.zalvotec.who.event.UserInfoEvent;
import com.zalvotec.who.widget.FlowLayout;
import com.zalvotec.who.widget.SimpleAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserDetailActivity extends BaseActivity {

    /**
     * Side length in dp of each square honor icon; it is turned into pixels with DensityUtil
     * before use.
     */
    private static final int HONOR_ICON_SIZE_DP = 40;
    @InjectView(R.id.header_region)
    View header_region;
    @InjectView(R.id.icon)
    ImageView headerIcon;
    @InjectView(R.id.username)
    TextView username;
    @InjectView(R.id.remark_tv)
    TextView remarkTv;
    @InjectView(R.id.content)
    TextView content;
    @InjectView(R.id.add_friend)
    TextView mAddFriend;
    @InjectView(R.id.send_rose)
    TextView mSendRose;
    @InjectView(R.id.kick_somebody)
    TextView mKick;
    @InjectView(R.id.select_ta)
    TextView mSelectTa;
    @InjectView(R.id.album)
    TextView mAlbumTv;
    @InjectView(R.id.iv_album1)
    ImageView ivAlbum1;
    @InjectView(R.id.iv_album2)
    ImageView ivAlbum2;
    @InjectView(R.id.iv_album3)
    ImageView ivAlbum3;
    @InjectView(R.id.tv_slave_count)
    TextView tvSlaveCount;
    @InjectView(R.id.honors_list_layout)
    LinearLayout honorsListLayout;
    @InjectView(R.id.honors_layout)
    LinearLayout honorsLayout;
    @InjectView(R.id.menu_btn)
    ImageView menuBtn;
    @InjectView(R.id.title_layout)
    FlowLayout titleLayout;
    @InjectView(R.id.protect_layout)
    RelativeLayout protectLayout;
    @InjectView(R.id.protect_avatar)
    ImageView protectAvatar;
    @InjectView(R.id.signature)
    TextView signatureView;
    @InjectView(R.id.room_view)
    View roomView;
    @InjectView(R.id.vip_room)
    TextView vipRoom;
    /**
     * The add-friend prompt shows price divided by this value with integer division, so a price of
     * 12 shows 2.
     */
    private static final int RATE_DIVISOR = 5;
    /**
     * Key for the profile's user id; sendRose also writes it back into the result intent.
     */
    public static final String EXTRA_UID = "uid";
    /**
     * Defaults to true; false hides the kick button even when the user is in the room.
     */
    public static final String EXTRA_SHOW_KICK = "showKick";
    private static final String TAG = UserDetailActivity.class.getSimpleName();
    /**
     * The profile fields below are filled from the matching UserInfoEvent and stay null until it
     * arrives, so the menu, album and slave handlers pass whatever is set at click time.
     */
    private String userName;
    private String smallImageUrl;
    private String largeImageUrl;
    private String userId;
    private String price;
    private String kickMoney;
    /**
     * Holds the three injected album thumbnails so album URLs can be placed by index.
     */
    private ImageView[] albumViews = new ImageView[3];
    /**
     * Decides whether the add-friend button opens a chat or asks to add the user; it is set in the
     * UserInfoEvent handler from the friend relation.
     */
    private boolean isFriend = false;
    /**
     * 0 selects the path that checks the room user map and sends commands through XMPPCmdHelper; 1
     * treats the user as in the room and returns actions as result extras; other values do
     * neither.
     */
    private int protoType;
    private boolean showKick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before ButterKnife.inject, because every injected view is
        // a required lookup.
        setContentView(R.layout.activity_view_big_header);
        ButterKnife.inject(this);

        initToolbar();
        initViews();

        // Filled after inject, since the album fields are null before it runs.
        albumViews[0] = ivAlbum1;
        albumViews[1] = ivAlbum2;
        albumViews[2] = ivAlbum3;

        if (getIntent() != null) {
            protoType = getIntent().getIntExtra("protoType", 0);
            userId = getIntent().getStringExtra(EXTRA_UID);
            showKick = getIntent().getBooleanExtra(EXTRA_SHOW_KICK, true);

            // With an empty uid no info request is made, so no UserInfoEvent can match and the
            // screen keeps its layout defaults; menuBtn visibility is also left unchanged.
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            ArrayList<String> uids = new ArrayList<>();
            uids.add(userId);
            // The request is asynchronous; its answer comes back through
            // onEventMainThread(UserInfoEvent).
            UserInfoModel.getInstance().getUserInfo(uids);

            // The menu is hidden when the profile is the signed-in user's own.
            if (TextUtils.equals(userId, SettingManager.getInstance().getUid())) {
                menuBtn.setVisibility(View.GONE);
            } else {
                menuBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        setNavigationIconRes(R.drawable.rank_back_icon);
        bindBackNavigation(this);
    }

    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(UserInfoEvent event) {

        if (event.users == null) {
            return;
        }
        for (final UserInfo userInfo : event.users) {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.uid) && userInfo.uid.equals(userId)) {
                userName = userInfo.name;
                price = userInfo.price;
                kickMoney = userInfo.kickMoney;
                largeImageUrl = userInfo.imageUrlLarge;
                smallImageUrl = userInfo.imgUrlSmall;
                userId = userInfo.uid;

                // Loads the large avatar with the small one as a quick thumbnail.
                Glide.with(this).load(largeImageUrl).thumbnail(Glide.with(this).load(smallImageUrl)).into(headerIcon);
                username.setText(userName);
                // Cleared here and set to the user's description further down.
                content.setText("");

                // 当前处于游戏房间中
                if (!TextUtils.isEmpty(SettingManager.getInstance().getGameRoom()) || CocosGameActivity.gameStarted) {
                    Log.d(TAG, "current game room : " + SettingManager.getInstance().getGameRoom());


                    boolean inTheRoom = false;
                    // For protoType 0 the scan over the room user map stops at the first key equal
                    // to userId; an empty userId skips the scan and leaves inTheRoom false.
                    if (protoType == 0) {
                        //XMPP 协议, 从map中查出是否存在
                        HashMap<String, UserInfo> map = UserInfoModel.getInstance().getRoomUserMap();
                        if (!TextUtils.isEmpty(userId)) {
                            for (Map.Entry<String, UserInfo> entry : map.entrySet()) {
                                try {
                                    if (entry.getKey().equals(userId)) {
                                        inTheRoom = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (1 == protoType) {
                        // With protoType 1 the user is always treated as present in the room.
                        inTheRoom = true;
                    }

                    // In the room, select and send-rose are shown, and kick is shown unless this
                    // is the user's own profile. Out of the room, select and kick are hidden, and
                    // send-rose keeps whatever visibility it had.
                    if (inTheRoom) {
                        if (userId.equals(SettingManager.getInstance().getUid())) {
                            mKick.setVisibility(View.GONE);
                        } else {
                            mKick.setVisibility(View.VISIBLE);
                        }

                        mSelectTa.setVisibility(View.VISIBLE);
                        mSendRose.setVisibility(View.VISIBLE);
                    } else {
                        mSelectTa.setVisibility(View.GONE);
                        mKick.setVisibility(View.GONE);
                    }

                    // Runs after the in-room check; showKick can only hide the kick button
                    // inside a room, never show it.
                    if (!showKick) {
                        mKick.setVisibility(View.GONE);
                    }
                } else {
                    Log.d(TAG, "current room game is null");
                    mSelectTa.setVisibility(View.GONE);
                    mKick.setVisibility(View.GONE);
                    mSendRose.setVisibility(View.GONE);
                }


                // The add-friend button is hidden on one's own profile. A friend with relation "1"
                // gets a send-message button, or no button when SettingManager.hideChat is set.
                // Anyone else gets the add-friend button.
                if (userId.equals(SettingManager.getInstance().getUid())) {
                    mAddFriend.setVisibility(View.GONE);
                } else {
                    Friend friend = FriendModel.getInstance(getApplicationContext()).getFriend(userId);
                    if (friend != null && "1".equals(friend.getRelation())) {
                        isFriend = true;
                        mAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.send_message), null, null, null);
                        if (!SettingManager.hideChat) {
                            mAddFriend.setVisibility(View.VISIBLE);
                            mAddFriend.setText(getResources().getString(R.string.send_message));
                        } else {
                            mAddFriend.setVisibility(View.GONE);
                        }
                    } else {
                        mAddFriend.setVisibility(View.VISIBLE);
                        isFriend = false;
                        mAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_friend_left), null, null, null);
                        mAddFriend.setText(getResources().getString(R.string.add_friend));
                    }
                }
                final String gender = userInfo.gender;
                final String desc = userInfo.desc;
                content.setText(desc);

                // Fills at most three slots: five album URLs fill all three, and two fill the
                // first two and leave the third untouched.
                if (userInfo.albumImages != null) {
                    for (int i = 0; i < userInfo.albumImages.size() && i < albumViews.length; i++) {
                        Glide.with(this).load(userInfo.albumImages.get(i)).into(albumViews[i]);
                    }
                }

                // The protector's uid is kept as the tag on both the avatar and the flower count,
                // so tapping either opens a new detail screen for that uid. That screen gets no
                // protoType or showKick extras, so their defaults apply.
                if (userInfo.protect != null) {
                    protectLayout.setVisibility(View.VISIBLE);
                    TextView roseNumTxt = (TextView) protectLayout.findViewById(R.id.flower_count);
                    roseNumTxt.setText(userInfo.protect.roseText);
                    Glide.with(UserDetailActivity.this).load(userInfo.protect.iconImg).bitmapTransform(new CropCircleTransformation(UserDetailActivity.this)).into(protectAvatar);

                    protectAvatar.setTag(userInfo.protect.uid);
                    protectAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra(EXTRA_UID, (String) v.getTag());
                            startActivity(intent);
                        }
                    });

                    protectLayout.findViewById(R.id.flower_count).setTag(userInfo.protect.uid);
                    protectLayout.findViewById(R.id.flower_count).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra(EXTRA_UID, (String) v.getTag());
                            startActivity(intent);
                        }
                    });
                } else {
                    protectLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(userInfo.signature)) {
                    signatureView.setVisibility(View.VISIBLE);
                    signatureView.setText(userInfo.signature);
                } else {
                    signatureView.setVisibility(View.GONE);
                }

                // 头衔
                titleLayout.removeAllViews();
                // Titles are cleared just above, so a repeated event replaces them instead of
                // appending; each title is inflated into its own view by addTitleView.
                if (userInfo.titleList != null && userInfo.titleList.size() > 0) {
                    for (int i = 0; i < userInfo.titleList.size(); i++) {
                        Title title = userInfo.titleList.get(i);
                        addTitleView(title);

                    }
                }

                username.setText(userName);

                // A non-empty remark is shown in parentheses, so a remark "abc" shows as "(abc)";
                // an empty one hides the view.
                String mRemark = FriendModel.getInstance().getUserRemark(userId);
                if (TextUtils.isEmpty(mRemark)) {
                    remarkTv.setVisibility(View.GONE);
                } else {
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText("(" + mRemark + ")");
                }

                // The slave count is appended to the label text, so a count of 3 shows the label
                // followed by 3.
                tvSlaveCount.setText(getResources().getString(R.string.str_hougong) + userInfo.slaveCount);

                // "f" picks the woman icon and "m" the man icon, and any other gender shows none.
                // setBounds is needed because setCompoundDrawables draws with the drawable's own
                // bounds.
                if (!TextUtils.isEmpty(gender)) {
                    Drawable drawable = null;
                    if ("f".equals(gender)) {
                        drawable = getResources().getDrawable(R.drawable.woman);
                    } else if ("m".equals(gender)) {
                        drawable = getResources().getDrawable(R.drawable.man);
                    }

                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        content.setCompoundDrawables(drawable, null, null, null);
                    }
                }

                // Reloads the avatar with a placeholder when a large URL exists; this new request
                // on headerIcon replaces the earlier one.
                if (!TextUtils.isEmpty(userInfo.imageUrlLarge)) {
                    Glide.with(this).load(userInfo.imageUrlLarge).thumbnail(Glide.with(this).load(userInfo.imgUrlSmall)).placeholder(App.sImagePlaceholder).into(headerIcon);
                }

                // 相册
                if (!TextUtils.isEmpty(userInfo.image_count)) {
                    // The album label is shown only when image_count is non-empty; otherwise the
                    // text is cleared.
                    mAlbumTv.setText("相册");
                } else {
                    mAlbumTv.setText("");
                }

                // The VIP room row appears only when vipRooms has text.
                if (!TextUtils.isEmpty(userInfo.vipRooms)) {
                    roomView.setVisibility(View.VISIBLE);
                    vipRoom.setText(userInfo.vipRooms);
                } else {
                    roomView.setVisibility(View.GONE);
                }

                // Pixel size for the honor icons, used for both width and height.
                int realHeight = DensityUtil.dip2px(this, HONOR_ICON_SIZE_DP);

                // 加载荣誉图标，最多5个
                if (userInfo.honors != null) {
                    // honorsLayout becomes visible even for an empty list. The break after index 4
                    // caps the icons at five, so eight honors add indices 0 to 4 and then stop.
                    honorsLayout.setVisibility(View.VISIBLE);
                    for (int j = 0; j < userInfo.honors.size(); j++) {
                        ImageView img = new ImageView(this);
                        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(realHeight, realHeight);
                        img.setLayoutParams(paras);

                        honorsListLayout.addView(img);
                        Glide.with(this).load(userInfo.honors.get(j).getLightImg()).into(img);
                        if (j >= 4) {
                            break;
                        }
                    }
                }
                // Stops after the matching user, so later entries in the same event are never
                // examined.
                return;
            }
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActivityControllEvent event) {
        // Lets another screen close this one by posting an event with shouldFinish set.
        if (event.shouldFinish) {
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(InputEvent event) {
        // Re-reads the remark after it was edited and shows it with the same parenthesised format
        // as the info handler.
        if (event.remarkChanged) {
            String mRemark = FriendModel.getInstance().getUserRemark(userId);
            if (TextUtils.isEmpty(mRemark)) {
                remarkTv.setVisibility(View.GONE);
            } else {
                remarkTv.setVisibility(View.VISIBLE);
                remarkTv.setText("(" + mRemark + ")");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered only while registered, so a user-info reply posted before onStart
        // or after onStop is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses the shared TipsDialog, the same instance the add-friend status handlers
        // dismiss.
        TipsDialog.getInstance().dismiss();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen and consumes the key, so the superclass never sees it.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.icon)
    public void clickIcon() {
        // Tapping the header avatar closes the screen.
        finish();
    }

    @OnClick(R.id.album)
    public void clickAlbum() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Albums open only for friends or for one's own profile; everyone else gets a toast
        // telling them to add the user as a friend first.
        if (!isFriend && !userId.equals(SettingManager.getInstance().getUid())) {
            Toast.makeText(UserDetailActivity.this, "只能查看好友的相册，请先加好友", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(UserDetailActivity.this, FeedActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        startActivity(intent);
    }

    @OnClick(R.id.menu_btn)
    public void clickMenu() {
        // Passes the current id, name and small avatar URL, which are null if the info has not
        // arrived yet.
        startActivity(IntentManager.createUserMenuIntent(this, userId, userName, smallImageUrl));
    }

    @OnClick(R.id.send_rose)
    public void sendRose() {
        // The launching intent is reused as the result, carrying send_rose and the uid; if there
        // is no intent, the result has no data.
        Intent intent = getIntent();
        if (intent != null) {
            intent.putExtra("send_rose", true);
            intent.putExtra(EXTRA_UID, userId);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.select_ta)
    public void selectTa() {
        // Returns at_ta and the user name to the caller so it can mention this user, then closes.
        Intent intent = getIntent();
        if (intent != null) {
            intent.putExtra("at_ta", true);
            intent.putExtra("username", userName);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.honors_layout)
    public void toHonorDetail() {
        startActivity(AppRuntimeUtils.getBadgeIntent(this, userId));
    }

    @OnClick(R.id.kick_somebody)
    public void kickSomebody() {
        // The confirm text is built from the cost prefix, kickMoney and the coin unit, each
        // separated by spaces.
        SimpleAlertDialog dialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tips), getResources().getString(R.string.need_cost) + " " + kickMoney + " " + getResources().getString(R.string.str_jinbi));
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // protoType 0 sends the kick command directly, and 1 returns kick and uid as
                // result extras. Any value closes the screen after confirming.
                if (protoType == 0) {
                    XMPPCmdHelper.kickUser(UserDetailActivity.this, userId);
                } else if (1 == protoType) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("kick", true);
                        intent.putExtra("uid", userId);
                    }

                    setResult(RESULT_OK, intent);
                }

                finish();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.add_friend)
    public void addFriend() {
        // An existing friend goes straight to chat with no confirmation dialog.
        if (isFriend) {
            Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", userName);
            startActivity(intent);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.add_friend_front_tip));
        stringBuilder.append(" ");
        stringBuilder.append(userName);
        stringBuilder.append(" ");
        // A null price shows 0; otherwise the price is parsed and divided by RATE_DIVISOR, so 100
        // shows 20.
        if (price != null) {
            stringBuilder.append(Integer.valueOf(price) / RATE_DIVISOR);
        } else {
            stringBuilder.append("0");
        }


        stringBuilder.append(getResources().getString(R.string.add_friend_back_tip));
        SimpleAlertDialog dialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tips), stringBuilder.toString());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Inside a game room, protoType 0 sends the request over XMPP and keeps the screen
                // open to wait for StatusEvent, while 1 returns add_friend and uid and closes.
                // Outside a room, FriendModel sends the request.
                if (!TextUtils.isEmpty(SettingManager.getInstance().getGameRoom())) {

                    if (protoType == 0) {
                        XMPPCmdHelper.addFriend(UserDetailActivity.this, userId);
                    } else if (1 == protoType) {
                        Intent intent = getIntent();
                        if (intent != null) {
                            intent.putExtra("add_friend", true);
                            intent.putExtra("uid", userId);
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    FriendModel.getInstance(UserDetailActivity.this).addFriend(userId);
                }
            }
        });
        dialog.show();

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Utils.StatusEvent evt) {
        // Reacts only to ADD_FRIEND status from this profile's user: it dismisses the tips dialog,
        // toasts any message, and closes when extraObj equals "success".
        if (evt != null && evt.status != null) {
            if (evt.status == Utils.STATUS.ADD_FRIEND) {
                if (userId.equals(evt.fromUid)) {
                    TipsDialog.getInstance().dismiss();
                    if (!TextUtils.isEmpty(evt.msg)) {
                        Toast.makeText(UserDetailActivity.this, evt.msg, Toast.LENGTH_SHORT).show();
                    }
                    if (evt.extraObj != null) {
                        if ("success".equals(evt.extraObj)) {
                            finish();
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AddFriendEvent evt) {
        if (evt != null) {
            // Matches the event's nickname field against userId; an accepted request closes the
            // screen.
            if (userId.equals(evt.nickname)) {
                TipsDialog.getInstance().dismiss();
                if (evt.accepted) {
                    finish();
                }
            }
        }
    }

    @OnClick(R.id.tv_slave_count)
    protected void slave() {
        // Opens the slave list for this user, passing the owner's uid, name and small avatar URL.
        Intent intent = new Intent(UserDetailActivity.this, SlaveActivity.class);
        intent.putExtra("ownerUid", userId);
        intent.putExtra("name", userName);
        intent.putExtra("ownerImg", smallImageUrl);
        startActivity(intent);
    }

    // 添加一个头衔标签，并启动其中的帧动画
    private void addTitleView(Title title) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the item's root layout attributes are not applied and
        // FlowLayout sets its own layout params when the view is added.
        TextView titleView = (TextView) mInflater.inflate(R.layout.item_shimmer, null, false);
        titleView.setText(title.getTitle());
        titleView.setBackgroundResource(title.getTitleBackground());

        // The array holds the four compound drawables, with null for any that are missing; the
        // instanceof check skips nulls and starts only animated drawables.
        Drawable[] drawables = titleView.getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            for (Drawable drawable : drawables) {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        }

        titleLayout.addView(titleView);
    }
}
