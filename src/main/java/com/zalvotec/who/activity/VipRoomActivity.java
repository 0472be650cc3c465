/*
 * Shows one room's profile screen and lets its owner edit it. onCreate binds views and reads the
 * room id, then two asynchronous loads fill the screen: room info goes to bindRoomInfo, which
 * fills the rows and attaches owner-only edit handlers, and the game list is kept for the
 * game-type picker. Most edits open a dialog, post a request and, on a success answer, update the
 * shown text or local model; several also post EventBus events, one of which this activity handles
 * itself. Scrolling fades the toolbar in over the header image.
 */
package com.zalvotec.who.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.Tool;
import com.beldavia.bean.Game2;
import com.beldavia.bean.Room;
import com.beldavia.bean.WBAction;
import com.beldavia.request.BuyHouseRequest;
import com.beldavia.request.ChangeAllowPunishRequest;
import com.beldavia.request.ChangeAllowQuickJoinRequest;
import com.beldavia.request.ChangeGameTypeRequest;
import com.beldavia.request.ChangePunishDeadRequest;
import com.beldavia.request.ChangeRoomClaimRequest;
import com.beldavia.request.ChangeRoomIdConfirmRequest;
import com.beldavia.request.ChangeRoomIdRequest;
import com.beldavia.request.ChangeRoomLargeRequest;
import com.beldavia.request.ChangeShouldGuessRequest;
import com.beldavia.request.ChargeRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.UpgradeVipRoomRequest;
import com.beldavia.request.VipLevelDescRequest;
import com.michael.corelib.coreutils.SubDirPathManager;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.nineoldandroids.view.ViewHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.widget.crop.Crop;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.event.LargeRoomEvent;
import com.zalvotec.who.event.RoomRefreshEvent;
import com.zalvotec.who.fragment.dialog.ActionDialogFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.fragment.dialog.GameTypeDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.widget.SimpleAlertDialog;
import com.zalvotec.who.widget.ToggleButton;
import com.zalvotec.who.widget.observablescrollview.ObservableScrollView;
import com.zalvotec.who.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.zalvotec.who.widget.observablescrollview.ScrollState;
import com.zalvotec.who.widget.observablescrollview.ScrollUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipRoomActivity extends BaseActivity implements ActionDialogFragment.OnWBActionClickListener, GameTypeDialogFragment.OnGameTypeClickListener, DialogFragmentCallback, ObservableScrollViewCallbacks {

    /**
     * Fragment tags for the two edit dialogs; onDialogConfirm tells their results apart by these
     * values, and each show method removes an old fragment under the same tag before adding a new
     * one.
     */
    private static final String CLAIM_DIALOG_TAG = "dialog_claim";
    private static final String BANK_DIALOG_TAG = "dialog_bank";
    /**
     * Request code for the access settings screen; a RESULT_OK return under it reloads the room
     * info so the access row reflects the new settings.
     */
    public final static int REQUEST_ROOM_SETTING = 2;
    private static final String TAG = VipRoomActivity.class.getSimpleName();
    /**
     * Request code for the gallery pick. It is a non-final static, so onActivityResult matches
     * whatever value it holds when the result arrives.
     */
    public static int REQUEST_PICK_IMAGE = 1;
    /**
     * Starts as the intent extra and is replaced by the server's room id in bindRoomInfo and after
     * a confirmed id change; every request built afterwards reads the current value.
     */
    private String roomId;
    private boolean isFollower;
    @InjectView(R.id.scroll_view)
    ObservableScrollView observableScrollView;
    /**
     * Header height in pixels, read in onCreate; onScrollChanged divides by it, so the toolbar
     * reaches full opacity once the scroll offset equals this height.
     */
    private int parallaxImageHeight;
    @InjectView(R.id.large_room_image)
    ImageView largeRoomImage;
    @InjectView(R.id.small_room_image)
    ImageView smallRoomImage;
    @InjectView(R.id.owner_modify)
    TextView ownerModify;
    @InjectView(R.id.tv_room_id)
    TextView tvRoomId;
    @InjectView(R.id.tv_claim)
    TextView tvClaim;
    @InjectView(R.id.tv_owner)
    TextView tvOwner;
    @InjectView(R.id.owner_image)
    ImageView ownerImage;
    @InjectView(R.id.tv_level)
    TextView tvLevel;
    @InjectView(R.id.tv_fans)
    TextView tvFans;
    @InjectView(R.id.tv_game_type)
    TextView tvGameType;
    @InjectView(R.id.tv_deadline)
    TextView tvDeadline;
    @InjectView(R.id.tv_bank_money)
    TextView tvBankMoney;
    @InjectView(R.id.switch_layout)
    LinearLayout switchLayout;
    @InjectView(R.id.room_id_layout)
    View roomIdLayout;
    @InjectView(R.id.claim_layout)
    View claimLayout;
    @InjectView(R.id.owner_layout)
    View ownerLayout;
    @InjectView(R.id.level_layout)
    View levelLayout;
    @InjectView(R.id.fans_layout)
    View fansLayout;
    @InjectView(R.id.game_type_layout)
    View gameTypeLayout;
    @InjectView(R.id.deadline_layout)
    View deadlineLayout;
    @InjectView(R.id.bank_layout)
    View bankLayout;
    /**
     * Looked up by hand in initAccessControl instead of injected. bindRoomInfo writes into it, so
     * initAccessControl has to run before any room info is bound.
     */
    private RelativeLayout accessControlLayout;
    /**
     * Set by bindRoomInfo by comparing the room owner id with the signed-in uid; false until the
     * first room info arrives.
     */
    private boolean isOwner;
    /**
     * Last bound room info, kept so a bank deposit can update bank_money in place.
     */
    private Room.RoomInfo roomInfo;
    /**
     * The two VIP purchase options built by buildVipActions and offered from the deadline row.
     */
    private ArrayList<WBAction> vipActions;
    /**
     * Game modes as id and type pairs, built in initGameActions.
     */
    private ArrayList<WBAction> gameActions;
    /**
     * Filled asynchronously by loadGameList and handed to the game-type picker; opening the picker
     * before the load finishes passes a list that may still be empty.
     */
    private ArrayList<Game2> gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_room);
        // Registered before the loads start so a LargeRoomEvent posted while this screen is alive
        // reaches onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Injection has to precede every step below that touches an injected field, such as
        // setting the scroll view callbacks.
        ButterKnife.inject(this);
        // Reads roomId before loadRoomInfo needs it for the request.
        readIntentExtras();
        initToolbar();
        initToolbarStyle();
        initAccessControl();
        // Scroll changes go to onScrollChanged, which fades the toolbar.
        observableScrollView.setScrollViewCallbacks(this);
        parallaxImageHeight = this.getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        // Both action lists are built before any data loads; buildVipActions reads the VIP config
        // from SettingManager.
        buildVipActions();
        initGameActions();
        // The two loads run in parallel and may finish in either order; neither depends on the
        // other.
        loadRoomInfo();
        loadGameList();
    }

    /**
     * Fills the fixed left label of the access-control row; its right label is set per room in
     * bindRoomInfo.
     */
    private void initAccessControl() {
        accessControlLayout = (RelativeLayout) this.findViewById(R.id.access_control_layout);
        TextView tvLeft = (TextView) accessControlLayout.findViewById(R.id.tv_left);
        tvLeft.setText(this.getResources().getString(R.string.str_access_control));
    }

    /**
     * Builds the two purchase entries from the VIP room config JSON, which has to hold objects
     * under keys "0" and "1", each with name and money. Entry ids 21 and 22 are the ids
     * onWBActionClick accepts, and types 0 and 1 are sent as the purchase type. For name "A" and
     * money "30" the label reads A(30 followed by the str_jinbi string and a closing parenthesis.
     */
    private void buildVipActions() {
        vipActions = new ArrayList<>();
        String s = SettingManager.getInstance().getVipRoomConfig();
        try {
            JSONObject jsonObject = new JSONObject(s);
            WBAction vip1 = new WBAction();
            vip1.setId(21);
            vip1.setType(0);
            StringBuilder sb = new StringBuilder();
            sb.append(jsonObject.getJSONObject("0").getString("name"));
            sb.append("(");
            sb.append(jsonObject.getJSONObject("0").getString("money"));
            sb.append(getResources().getString(R.string.str_jinbi));
            sb.append(")");
            vip1.setName(sb.toString());
            vipActions.add(vip1);
            WBAction vip2 = new WBAction();
            vip2.setId(22);
            vip2.setType(1);
            // Reuses the builder for the second label after clearing it.
            sb.delete(0, sb.length());
            sb.append(jsonObject.getJSONObject("1").getString("name"));
            sb.append("(");
            sb.append(jsonObject.getJSONObject("1").getString("money"));
            sb.append(getResources().getString(R.string.str_jinbi));
            sb.append(")");
            vip2.setName(sb.toString());
            vipActions.add(vip2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry pairs an id from 30 upward with a type from 0 to 7 and a fixed label; there is no
     * entry with id 34 or type 4.
     */
    private void initGameActions() {
        gameActions = new ArrayList<>();
        gameActions.add(new WBAction(30, "随机", 0));
        gameActions.add(new WBAction(31, "谁是卧底", 1));
        gameActions.add(new WBAction(32, "你画我猜", 2));
        gameActions.add(new WBAction(33, "吹牛", 3));
        gameActions.add(new WBAction(35, "只言片语", 5));
        gameActions.add(new WBAction(36, "你说我猜", 6));
        gameActions.add(new WBAction(37, "扫雷", 7));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so later events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * roomId is null when the extra is absent; the follower flag defaults to false.
     */
    private void readIntentExtras() {
        roomId = getIntent().getStringExtra("roomId");
        isFollower = getIntent().getBooleanExtra("follower", false);
    }

    /**
     * Starts with a fully transparent white toolbar and the light back icon, the same state
     * onScrollChanged produces for alpha 0.
     */
    private void initToolbarStyle() {
        setNavigationIconRes(R.drawable.rank_back_icon);
        bindBackNavigation(this);
        // Alpha 0 makes the toolbar background invisible over the header image.
        setToolbarColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.white)));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Re-applies the toolbar fade for the restored scroll offset, so the toolbar matches it
        // rather than the transparent start state from initToolbarStyle.
        onScrollChanged(observableScrollView.getCurrentScrollY(), false, false);
    }

    /**
     * Maps scroll offset to toolbar opacity as alpha = min(1, scrollY / parallaxImageHeight). With
     * a 400 px header, scrollY 300 gives 0.75, which keeps the white title and light icon; scrollY
     * 320 gives 0.8, which switches to the dark icon and a black title at 0.8 opacity; beyond 400
     * alpha stays 1. The toolbar background is white at the same alpha in every case.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        final int baseColor = getResources().getColor(R.color.white);
        final int titleBaseColor = getResources().getColor(R.color.black);
        float alpha = Math.min(1, (float) scrollY / parallaxImageHeight);
        if (alpha > 0.75) {
            setNavigationIconRes(R.drawable.new_back);
            setTitleTextColor(ScrollUtils.getColorWithAlpha(alpha, titleBaseColor));
        } else {
            setNavigationIconRes(R.drawable.rank_back_icon);
            setTitleColorRes(R.color.white);
        }
        setToolbarColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Keeps the header image at translation 0, so it scrolls with the content instead of
        // moving at a parallax offset.
        ViewHelper.setTranslationY(largeRoomImage, 0);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Requests the room by the current roomId on an IO thread and delivers the result on the main
     * thread, where it is bound. The subscription goes into the shared subscriptions collection.
     * Also called again when the access settings screen returns RESULT_OK.
     */
    private void loadRoomInfo() {
        subscriptions.add(apiService.getRoomInfo(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object result) {
                        // The cast assumes the getRoomInfo stream emits Room.RoomInfo; any other
                        // type throws ClassCastException here.
                        Room.RoomInfo roomInfo = (Room.RoomInfo) result;
                        handleRoomInfo(roomInfo);
                    }

                    @Override
                    protected void onError(ApiException ex) {

                    }

                    @Override
                    protected void onResultError(ResultException ex) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void handleRoomInfo(Room.RoomInfo roomInfo) {
                        bindRoomInfo(roomInfo);
                    }
                }));
    }

    /**
     * Fills every row from info and attaches handlers; reached on the main thread from
     * loadRoomInfo. Owner-only rows get a right arrow and a click handler, while the owner, fans
     * and bank rows respond for every viewer. Handlers capture info, so they use the values of
     * this bind.
     */
    public void bindRoomInfo(final Room.RoomInfo info) {
        this.roomInfo = info;
        // Adopts the server's room id, which the title and later requests use.
        roomId = info.room_id;
        setTitle(roomId + "房间");
        setTitleColorRes(R.color.white);
        // Owner status drives every branch below; owner_id has to be non-null here or equals
        // throws.
        isOwner = info.owner_id.equals(SettingManager.getInstance().getUid());
        // Both header images load the URLs from this bind; a later LargeRoomEvent reloads them
        // with a newly uploaded image.
        Glide.with(this).load(info.large_image).into(largeRoomImage);
        Glide.with(this).load(info.small_image).into(smallRoomImage);
        // Only the owner can tap the small image to pick and upload a new room picture; the result
        // comes back through onActivityResult.
        if (isOwner) {
            ownerModify.setVisibility(View.VISIBLE);
            smallRoomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromGallery();
                }
            });
        } else {
            ownerModify.setVisibility(View.GONE);
        }
        //房间ID
        tvRoomId.setText(roomId);
        if (isOwner) {
            // The two-argument getDrawable exists only from API 21, so older devices use the
            // one-argument form; the same split repeats for each arrow below.
            if (Build.VERSION.SDK_INT < 21) {
                tvRoomId.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
            } else {
                tvRoomId.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
            }
            // Tapping the id row starts the two-step id change: a confirm dialog, then a server
            // request that returns a secret for the final confirmation.
            roomIdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmChangeRoomId(roomId);
                }
            });
        }
        //房间宣言
        tvClaim.setText(info.claim);
        if (isOwner) {
            if (Build.VERSION.SDK_INT < 21) {
                tvClaim.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
            } else {
                tvClaim.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
            }
            // The claim row opens a text editor whose result returns through onDialogConfirm under
            // CLAIM_DIALOG_TAG.
            claimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClaimEditDialog();
                }
            });
        }
        //房主
        tvOwner.setText(info.host_name);
        // The host avatar is cropped to a circle.
        Glide.with(this).load(info.host_head_small)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(this)})
                .into(ownerImage);
        // Opens the host's profile for any viewer, not only the owner.
        ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRuntimeUtils.openUserInfo(VipRoomActivity.this, info.owner_id);
            }
        });
        //房间等级
        tvLevel.setText(info.level);
        if (isOwner) {
            if (Build.VERSION.SDK_INT < 21) {
                tvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
            } else {
                tvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
            }
            // The level row starts the upgrade flow: the level description first, then a confirm
            // dialog for the next level.
            levelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes info.level as bound; it has to be an integer string because the
                    // upgrade dialog parses it.
                    requestVipLevelDesc(info.level);
                }
            });
        }
        //粉丝
        tvFans.setText(info.follower_count);
        // The fans list opens for any viewer, with the current roomId.
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipRoomActivity.this, FansActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
            }
        });
        //进入设置
        if ((info.allow_quick_join == null || (info.allow_quick_join != null && Integer.parseInt(info.allow_quick_join) == 0)) &&
                (info.password_enable == null || (info.password_enable != null && Integer.parseInt(info.password_enable) == 0))) {
            ((TextView) accessControlLayout.findViewById(R.id.tv_right)).setText(this.getResources().getString(R.string.str_goto_setting));
        } else {
            // Both flags are numeric strings. When each is null or 0 the row points the user to
            // settings; otherwise quick join wins over password, so "1" and "1" shows the
            // quick-join text. A flag such as "2" with the other null or 0 matches neither branch
            // and leaves the previous text. A non-numeric flag throws NumberFormatException.
            if (info.allow_quick_join != null && Integer.parseInt(info.allow_quick_join) == 1) {
                ((TextView) accessControlLayout.findViewById(R.id.tv_right)).setText(this.getResources().getString(R.string.str_allow_quick_join));
            } else if (info.password_enable != null && Integer.parseInt(info.password_enable) == 1) {
                ((TextView) accessControlLayout.findViewById(R.id.tv_right)).setText(this.getResources().getString(R.string.str_password_join));
            }
        }
        // Only the owner can open access settings; the current flags and password are passed
        // along, and a RESULT_OK return reloads the room info.
        if (isOwner) {
            accessControlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VipRoomActivity.this, AccessSettingActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("allow_quick_join", info.allow_quick_join);
                    intent.putExtra("password_enable", info.password_enable);
                    intent.putExtra("password", info.password);
                    startActivityForResult(intent, REQUEST_ROOM_SETTING);
                }
            });
        }
        //游戏种类
        tvGameType.setText(info.gameType);
        if (isOwner) {
            if (Build.VERSION.SDK_INT < 21) {
                tvGameType.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
            } else {
                tvGameType.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
            }
            // The game-type row opens the picker fed by loadGameList.
            gameTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGameTypeDialog();
                }
            });
        }
        //到期时间
        tvDeadline.setText(info.due_date);
        if (isOwner) {
            if (Build.VERSION.SDK_INT < 21) {
                tvDeadline.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
            } else {
                tvDeadline.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
            }
            // The deadline row opens the VIP purchase choices built in buildVipActions.
            deadlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showActionDialog();
                }
            });
        }
        //银行
        tvBankMoney.setText(info.bank_money);
        // The bank row gets its arrow and handler for every viewer. Since roomInfo is this same
        // info object, a deposit that updates roomInfo.bank_money also changes the amount the next
        // tap passes to the dialog.
        if (Build.VERSION.SDK_INT < 21) {
            tvBankMoney.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow), null);
        } else {
            tvBankMoney.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.right_arrow, null), null);
        }
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBankDialog(info.bank_money);
            }
        });
        //开关
        switchLayout.removeAllViews();
        // The container was emptied just above, so a reload rebuilds the switch rows instead of
        // appending duplicates. Each row shows the switch description, tags its toggle with the
        // switch key, and starts on only when value is "1".
        for (int i = 0; i < info.switchList.size(); i++) {
            View itemView = View.inflate(this, R.layout.room_check_layout, null);
            ((TextView) itemView.findViewById(R.id.title)).setText(info.switchList.get(i).desc);
            ToggleButton toggle = (ToggleButton) itemView.findViewById(R.id.toggle);
            toggle.setTag(info.switchList.get(i).key);
            if ("1".equals(info.switchList.get(i).value)) {
                toggle.setToggleOn();
            }
            if (isOwner) {
                // Captured per row so each toggle handler updates its own switch.
                final Room.RoomSwitch rs = info.switchList.get(i);

                toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggleChanged(boolean on) {
                        onSwitchChanged(rs, on);
                    }
                });
            } else {
                // Non-owners get a click listener with an empty body and no change handler, so
                // their toggles send no requests.
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Rows appear in switchList order.
            switchLayout.addView(itemView);
        }
    }

    /**
     * Routes a toggle change to the request for its key, sending "1" for on and "0" for off; a key
     * outside these four sends nothing.
     */
    private void onSwitchChanged(Room.RoomSwitch rs, boolean on) {
        if (rs.key.equals("allow_quick_join")) {
            requestAllowQuickJoin(rs, on ? "1" : "0");
        } else if (rs.key.equals("allow_punish")) {//确认游戏内禁言
            requestAllowPunish(rs, on ? "1" : "0");
        } else if (rs.key.equals("punish_dead")) {//死亡后禁言
            requestPunishDead(rs, on ? "1" : "0");
        } else if (rs.key.equals("should_guess")) {//竞猜
            requestShouldGuess(rs, on ? "1" : "0");
        }
    }

    /**
     * Posts the new quick-join value. Only a result code of 0 with answer "success" stores value
     * into the switch model; any other answer shows the server desc as a toast. The three request
     * methods below follow the same steps with their own request class.
     */
    private void requestAllowQuickJoin(final Room.RoomSwitch roomSwitch, final String value) {
        PublicRequest request = new PublicRequest(new ChangeAllowQuickJoinRequest(roomId, value));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            // Updates the switch object that bindRoomInfo captured for this row.
                            roomSwitch.value = value;
                        } else {
                            final String desc = jsonObject.getString("desc");
                            Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * Same flow as requestAllowQuickJoin, for the allow_punish switch.
     */
    private void requestAllowPunish(final Room.RoomSwitch roomSwitch, final String value) {
        PublicRequest request = new PublicRequest(new ChangeAllowPunishRequest(roomId, value));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            roomSwitch.value = value;
                        } else {
                            final String desc = jsonObject.getString("desc");
                            Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * Same flow as requestAllowQuickJoin, for the punish_dead switch.
     */
    private void requestPunishDead(final Room.RoomSwitch roomSwitch, final String value) {
        PublicRequest request = new PublicRequest(new ChangePunishDeadRequest(roomId, value));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            roomSwitch.value = value;
                        } else {
                            final String desc = jsonObject.getString("desc");
                            Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * Same flow as requestAllowQuickJoin, for the should_guess switch.
     */
    private void requestShouldGuess(final Room.RoomSwitch roomSwitch, final String value) {
        PublicRequest request = new PublicRequest(new ChangeShouldGuessRequest(roomId, value));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            roomSwitch.value = value;
                        } else {
                            final String desc = jsonObject.getString("desc");
                            Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * Handles three results, all only on RESULT_OK. The crop destination is rebuilt on every call
     * from the crop subdirectory and a fixed file name, so the crop step writes to the same path
     * the upload step reads. The flow runs gallery pick, then a square crop started with request
     * code 6709, then upload of the cropped file; a return from access settings reloads the room.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String destination = SubDirPathManager.tryToFetchPath(getApplicationContext(), "crop");
            destination += "/upload_room_header.jpg";

            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri pickedUri = data.getData();
                // asSquare forces a square crop and the output goes to destination; the result
                // comes back with request code 6709.
                Crop.of(pickedUri, Uri.fromFile(new File(destination))).asSquare(true).start(this, 6709);
            } else if (requestCode == 6709) {
                if (!TextUtils.isEmpty(destination)) {
                    // The progress dialog stays up until uploadRoomHeader's completion handler
                    // dismisses it, on success or failure.
                    showProgressDialogWithMessage(DEFAULT_PROGRESS_VALUE, getResources().getString(R.string.uploading_crop));
                    uploadRoomHeader(destination);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == this.REQUEST_ROOM_SETTING) {
                loadRoomInfo();
            }
        }
    }

    /**
     * Uploads the file to Qiniu under a freshly created key with the stored upload token, then
     * points the room's large image at the resulting URL. The progress dialog closes as soon as
     * the upload finishes, before the server update. A success answer posts LargeRoomEvent, which
     * reloads both images here, and RoomRefreshEvent.
     */
    public void uploadRoomHeader(final String filePath) {
        UploadManager uploadManager = QiniuUtils.getUploadManager();
        String mToken = SettingManager.getInstance().getUploadToken();
        final String key = QiniuUtils.createKey();
        UploadOptions options = new UploadOptions(null, "image/jpeg", false, null, null);
        uploadManager.put(filePath, key, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A null info or non-OK status only closes the progress dialog.
                if (info != null && info.isOK()) {
                    QiniuUtils.saveKey(key);
                    final String url = QiniuUtils.getLargeImageUrl(key);
                    dismissProgressDialog();
                    PublicRequest request = new PublicRequest(new ChangeRoomLargeRequest(roomId, url));
                    InternetClient.getInstance(VipRoomActivity.this).postRequest(request, new InternetClient.NetworkCallback<String>() {
                        @Override
                        public void onSuccess(RequestBase<String> requestBase, String response) {
                            if (Tool.getResultCode(response) == 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if ("success".equals(jsonObject.getString("answer"))) {
                                        // Posted only on a success answer, so a rejected update
                                        // leaves the old images in place.
                                        EventBus.getDefault().post(new LargeRoomEvent(url));
                                        EventBus.getDefault().post(new RoomRefreshEvent());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

                        }
                    });
                } else {
                    dismissProgressDialog();
                }
            }
        }, options);
    }

    /**
     * Opens any app that returns image content; the chosen image comes back under
     * REQUEST_PICK_IMAGE. With no such app the exception is printed and nothing opens.
     */
    public void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * First step of the id change: asks the user to confirm before anything is sent.
     */
    private void confirmChangeRoomId(final String currentRoomId) {
        final SimpleAlertDialog dialog = new SimpleAlertDialog(this, this.getResources().getString(R.string.str_change_room_tips), this.getResources().getString(R.string.str_change_room_subtips));
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangeRoomId(currentRoomId);
            }
        });
        dialog.show();
    }

    /**
     * Sends the uid and current id; a success answer carries a title, desc and secret, which are
     * shown in the second dialog through runOnUiThread.
     */
    private void requestChangeRoomId(final String currentRoomId) {
        PublicRequest request = new PublicRequest(new ChangeRoomIdRequest(SettingManager.getInstance().getUid(), currentRoomId));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            final String title = jsonObject.getString("title");
                            final String desc = jsonObject.getString("desc");
                            final String secret = jsonObject.getString("secret");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showRoomIdChangedDialog(title, desc, secret);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * The secret from the first request is held only by this dialog's listener; confirming sends
     * it back to finish the change.
     */
    private void showRoomIdChangedDialog(final String title, final String desc, final String secret) {
        final SimpleAlertDialog dialog = new SimpleAlertDialog(this, title, desc);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangeRoomIdConfirm(secret);
            }
        });
        dialog.show();
    }

    private void requestChangeRoomIdConfirm(final String secret) {
        PublicRequest request = new PublicRequest(new ChangeRoomIdConfirmRequest(SettingManager.getInstance().getUid(), secret));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("answer"))) {
                            final String desc = jsonObject.getString("desc");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The new id is the first space-separated token of desc: for
                                    // desc "12345 ok" the id becomes "12345" and the title is
                                    // "12345" plus the suffix used in bindRoomInfo. An empty first
                                    // token, as when desc starts with a space, keeps the old id,
                                    // but the toast still shows.
                                    String[] roomIdStrs = desc.split(" ");
                                    if (roomIdStrs != null && roomIdStrs.length > 0 && !TextUtils.isEmpty(roomIdStrs[0])) {
                                        tvRoomId.setText(roomIdStrs[0]);
                                        roomId = roomIdStrs[0];
                                        // roomId now holds the new id, so the title and later
                                        // requests use it.
                                        setTitle(roomId + "房间");
                                    }
                                    Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    // Posted even when the first token was empty.
                                    EventBus.getDefault().post(new RoomRefreshEvent());
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
            }
        });
    }

    /**
     * Shows the claim editor as an EditDialogFragment with 1 as its second argument and an empty
     * bundle; the remove and add share one transaction so only one claim dialog exists under the
     * tag. The entered text returns through onDialogConfirm.
     */
    private void showClaimEditDialog() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        final Fragment prev = this.getSupportFragmentManager().findFragmentByTag(CLAIM_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        Bundle bundle = new Bundle();
        EditDialogFragment dialogFragment = EditDialogFragment.newInstance(this.getResources().getString(R.string.str_change_claim), 1, bundle);
        ft.add(dialogFragment, CLAIM_DIALOG_TAG);
        ft.commit();
    }

    /**
     * Fetches the description for the given level and shows it in the upgrade dialog; only the
     * result code is checked, not the answer field.
     */
    private void requestVipLevelDesc(final String level) {
        PublicRequest request = new PublicRequest(new VipLevelDescRequest(level));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        final String desc = jsonObject.getString("desc");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpgradeDialog(level, desc);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
            }
        });
    }

    /**
     * The next level is level plus one, both in the title and in the upgrade call: level "3" shows
     * level 4 and confirming calls upgradeVipRoom(4). level has to parse as an integer.
     */
    private void showUpgradeDialog(final String level, final String desc) {
        final SimpleAlertDialog dialog = new SimpleAlertDialog(this, this.getResources().getString(R.string.str_upgrade_level, String.valueOf(Integer.parseInt(level) + 1)), desc);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeVipRoom(Integer.valueOf(level) + 1);
            }
        });
        dialog.show();
    }

    /**
     * The request sends only roomId; the level argument is used just to update the label on a
     * success answer. Either answer shows the server's desc.
     */
    private void upgradeVipRoom(final int level) {
        PublicRequest request = new PublicRequest(new UpgradeVipRoomRequest(roomId));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.getString("desc");
                        if ("success".equals(answer)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the level number that showUpgradeDialog computed.
                                    tvLevel.setText(String.valueOf(level));
                                    Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
            }
        });
    }

    /**
     * Opens the picker with the loaded game list and registers this activity on the fragment
     * returned by show, so a pick arrives in onGameTypeClick. If loadGameList has not finished,
     * the list may be empty or partial.
     */
    private void showGameTypeDialog() {
        ((GameTypeDialogFragment) ((GameTypeDialogFragment.CommonBuilder) GameTypeDialogFragment.newBuilder(this, getSupportFragmentManager())
                .setTag("GameTypeDialogFragment"))
                .setTitle(getResources().getString(R.string.str_select_game_type))
                .setGameTypes(gameList)
                .show())
                .setOnGameTypeClickListener(this);
    }

    /**
     * Closes the picker, sends the chosen game type, and on success shows the game's name;
     * otherwise the server desc appears as a toast.
     */
    @Override
    public void onGameTypeClick(final Game2 game) {
        dismissFragmentByTag("GameTypeDialogFragment");
        PublicRequest request = new PublicRequest(new ChangeGameTypeRequest(roomId, game.gameType));
        InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                if (Tool.getResultCode(response) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.getString("desc");
                        if ("success".equals(answer)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvGameType.setText(game.gameName);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }
        });
    }

    /**
     * Offers vipActions; a choice comes back through onWBActionClick.
     */
    private void showActionDialog() {
        ((ActionDialogFragment) ((ActionDialogFragment.CommonBuilder) ActionDialogFragment.newBuilder(this, getSupportFragmentManager())
                .setTag("ActionDialogFragment"))
                .setTitle(getResources().getString(R.string.str_select_room_type))
                .setActions(vipActions)
                .show())
                .setOnWBActionClickListener(this);
    }

    @Override
    public void onWBActionClick(WBAction action) {
        dismissFragmentByTag("ActionDialogFragment");
        // Only the two actions built by buildVipActions trigger a purchase.
        if (action.getId() == 22 || action.getId() == 21) {
            // Buys with the action's type as a string, "0" or "1" for the two entries, for the
            // current uid and roomId. Both answers only toast the server desc; the deadline row
            // keeps its text until the room is reloaded.
            InternetClient client = InternetClient.getInstance(this);
            PublicRequest request = new PublicRequest(new BuyHouseRequest(SettingManager.getInstance().getUid(), String.valueOf(action.getType()), null, "1", roomId));
            client.postRequest(request, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> requestBase, String response) {
                    if (Tool.getResultCode(response) == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String answer = jsonObject.getString("answer");
                            final String desc = jsonObject.getString("desc");
                            if ("success".equals(answer)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

                }
            });
        }
    }

    /**
     * Same remove-then-add pattern as the claim dialog, with 2 as the second argument and the
     * current amount under "money" so onDialogConfirm can add to it.
     */
    private void showBankDialog(String money) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        final Fragment prev = this.getSupportFragmentManager().findFragmentByTag(BANK_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        Bundle bundle = new Bundle();
        bundle.putString("money", money);
        EditDialogFragment dialogFragment = EditDialogFragment.newInstance(this.getResources().getString(R.string.str_money_to_bank), 2, bundle);
        ft.add(dialogFragment, BANK_DIALOG_TAG);
        ft.commit();
    }

    /**
     * Handles both edit dialogs; an empty value does nothing. A claim is sent and, on success,
     * shown and announced with RoomRefreshEvent. A bank entry charges value to the room and on
     * success sets the total to the old amount plus value.
     */
    @Override
    public void onDialogConfirm(final String value, String tag, Bundle bundle) {
        if (!TextUtils.isEmpty(value)) {
            if (tag.equals(CLAIM_DIALOG_TAG)) {
                PublicRequest request = new PublicRequest(new ChangeRoomClaimRequest(roomId, value));
                InternetClient.getInstance(this).postRequest(request, new InternetClient.NetworkCallback<String>() {
                    @Override
                    public void onSuccess(RequestBase<String> requestBase, String response) {
                        if (Tool.getResultCode(response) == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if ("success".equals(jsonObject.getString("answer"))) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the text that was sent, not a value read back
                                            // from the server.
                                            tvClaim.setText(value);
                                            EventBus.getDefault().post(new RoomRefreshEvent());
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

                    }
                });
            } else if (tag.equals(BANK_DIALOG_TAG)) {
                // Reads the amount that showBankDialog put into the dialog's bundle.
                final String string = bundle.getString("money");
                PublicRequest request = new PublicRequest(new ChargeRequest(roomId, SettingManager.getInstance().getUid(), value));
                InternetClient client = InternetClient.getInstance(this);
                client.postRequest(request, new InternetClient.NetworkCallback<String>() {
                    @Override
                    public void onSuccess(RequestBase<String> requestBase, String response) {
                        if (Tool.getResultCode(response) == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final String answer = jsonObject.getString("answer");
                                final String desc = jsonObject.getString("desc");
                                if ("success".equals(answer)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both amounts have to be integer strings: old "100"
                                            // and entered "50" give "150", which is stored in
                                            // roomInfo and shown. A non-integer throws
                                            // NumberFormatException on the UI thread.
                                            int total = Integer.valueOf(string) + Integer.valueOf(value);
                                            roomInfo.bank_money = String.valueOf(total);
                                            tvBankMoney.setText(roomInfo.bank_money);
                                        }
                                    });
                                }
                                // The desc toast shows for success and failure alike.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VipRoomActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
                    }
                });
            }
        }
    }

    /**
     * Cancelling either edit dialog needs no action.
     */
    @Override
    public void onDialogCancel() {

    }

    /**
     * EventBus calls this on the main thread for each LargeRoomEvent, including the one
     * uploadRoomHeader posts; both images load the same URL.
     */
    public void onEventMainThread(LargeRoomEvent event) {
        Glide.with(this).load(event.getUrl()).into(largeRoomImage);
        Glide.with(this).load(event.getUrl()).into(smallRoomImage);
    }

    /**
     * Resets gameList and fills it asynchronously with the types returned for the argument "2";
     * results are appended on the main thread.
     */
    private void loadGameList() {
        gameList = new ArrayList<>();
        subscriptions.add(apiService.getGameTypeList("2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object result) {
                        List<Game2> games = (List<Game2>) result;
                        addGames(games);
                    }

                    @Override
                    protected void onError(ApiException ex) {

                    }

                    @Override
                    protected void onResultError(ResultException ex) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Appends the games in the order the server returned them.
                    public void addGames(List<Game2> games) {
                        for (int i = 0; i < games.size(); i++) {
                            gameList.add(games.get(i));
                        }
                    }
                }));
    }

}
