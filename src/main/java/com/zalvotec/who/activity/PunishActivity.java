/*
 * Runs a game room's punishment stage as a chat screen. onCreate binds the views, registers with
 * EventBus and seeds the chat list; the onEventMainThread handlers then turn room status events
 * into chatAdapter items, update the countdown, or finish the screen. The back key is swallowed,
 * so leaving goes through onLeftButtonClick or the settings dialog's quit button, which clear the
 * shared room state in SettingManager and UserInfoModel before finishing. A send-rose flow runs
 * from onActivityResult through an edit dialog to onDialogConfirm, carrying the target uid in a
 * Bundle.
 */
package com.zalvotec.who.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.beldavia.Tool;
import com.beldavia.bean.ChatListItem;
import com.beldavia.request.ForceQuitRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.config.Config;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.ChatListAdapter;
import com.zalvotec.who.event.ActivityControllEvent;
import com.zalvotec.who.event.TimeLimitEvent;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.fragment.dialog.IDialogViewClickListener;
import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog;
import com.zalvotec.who.fragment.dialog.RuleDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.message.sendpanel.SendPanel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Acts as the chat adapter's callback for opening user pages, as the dialogs' view-click listener,
 * and as the edit dialog's confirm and cancel callback.
 */
public class PunishActivity extends BaseActivity implements ChatListAdapter.CallbackListener, IDialogViewClickListener, DialogFragmentCallback {

    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.right_button)
    View mRightButton;
    @InjectView(R.id.time_limit)
    TextView mTimeLimitTv;

    @InjectView(R.id.tv_title_time)
    TextView tvTitleTime;
    @InjectView(R.id.tv_game_type)
    TextView tvGameType;

    @InjectView(R.id.rl_root)
    RelativeLayout rlRoot;
    @InjectView(R.id.punish_list)
    ListView lvChat;
    @InjectView(R.id.send_panel)
    SendPanel sendPanel;

    /**
     * Backs lvChat. It is created in initChatAdapter, and handlePunishEvent builds a new one only
     * while it is still null.
     */
    private ChatListAdapter chatAdapter;
    /**
     * Game type from the launching Intent's "gameTypeId" extra; it picks the background and is
     * passed to the rule dialog.
     */
    private String gameTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punish);
        // Views must be injected before any of the field uses below.
        ButterKnife.inject(this);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events only between these two calls.
        EventBus.getDefault().register(this);

        tvGameType.setText(getIntent().getStringExtra("gameType"));
        // Read before applyGameBackground, whose switch depends on it.
        gameTypeId = getIntent().getStringExtra("gameTypeId");
        applyGameBackground();
        mRightButton.setVisibility(View.GONE);
        // A room JID whose local part starts with r shows the rest of that part in the title, e.g.
        // "r1024@rooms" gives local part "r1024" and title argument "1024"; any other form leaves
        // the title unchanged.
        String rid = SettingManager.getInstance().getRoomJid();
        if (!TextUtils.isEmpty(rid)) {
            String[] sub = rid.split("@");
            if (sub[0].toLowerCase().startsWith("r")) {
                mTitle.setText(String.format(getString(R.string.title_room), sub[0].substring(1)));
            }
        }

        // Any touch on the list collapses the send panel's extra area; returning false lets the
        // list still scroll and handle clicks.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendPanel.closeExtra();
                return false;
            }
        });

        findViewById(R.id.tv_set).setVisibility(View.VISIBLE);

        // The adapter is built before the send panel setup, so chat events that follow have a list
        // to add to.
        initChatAdapter();
        sendPanel.setChatTarget(null, 1);
        sendPanel.addPluginFragments(savedInstanceState);

    }

    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void openUserInfo(UserInfo userInfo) {
        // A null user is ignored.
        if (userInfo != null) AppRuntimeUtils.openUserInfo(this, userInfo.uid, 0);
    }

    @Override
    public void openUserProfile(String uid, String roomId) {
        if (!TextUtils.isEmpty(uid)) {
            AppRuntimeUtils.openUserInfo(this, uid);
        }
    }

    /**
     * Only PUNISH, GROUP_CHAT and SEND_ROSE statuses are handled; every other status is dropped.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        if (event.status == Utils.STATUS.PUNISH) {
            handlePunishEvent(event);
        } else if (event.status == Utils.STATUS.GROUP_CHAT) {
            handleChatMessage(event);
        } else if (event.status == Utils.STATUS.SEND_ROSE) {
            showStatusToast(event);
        }
    }

    public void onEventMainThread(ActivityControllEvent event) {
        // Lets another component close this screen by posting an event with shouldFinish set.
        if (event.shouldFinish == true) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so the room can only be left through the exit paths
        // that also clear room state.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves the room after telling the server. The room id is the room JID's local part without
     * its first character, e.g. "r42@rooms" gives "42". The request is posted asynchronously, and
     * the cleanup below does not wait for its response.
     */
    private void forceQuitRoom() {
        String actualRoomId = SettingManager.getInstance().getRoomJid();
        if (!TextUtils.isEmpty(actualRoomId)) {
            String[] segs = actualRoomId.split("@");
            actualRoomId = segs[0].substring(1);
            ForceQuitRequest request = new ForceQuitRequest(actualRoomId);
            PublicRequest publicRequest = new PublicRequest(request);
            InternetClient.getInstance(PunishActivity.this).postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> request, String response) {
                    if (Tool.handleErrorResponse(response) != 0) {
                    }
                }

                @Override
                public void onFailed(RequestBase request, NetworkResponse error) {
                }
            });
        } else {
            // With no room JID no request is sent, and the cleanup below still runs.
            finish();
        }

        // Clearing the static flag makes a later onLeftButtonClick skip the confirmation.
        SettingManager.isPlaying = false;
        XMPPCmdHelper.leaveRoom(getApplicationContext());
        // 删除内存里的就succ
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();
        // Clears the shared room and player collections in place, so every holder of these same
        // collection objects sees them empty.
        UserInfoModel.getInstance().getRoomUserIdList().clear();
        roomUserMap.clear();
        playingUserMap.clear();
        playingUserList.clear();
        SettingManager.getInstance().setCurrentRoom(null);
        SettingManager.getInstance().setCurrentGameInfo(null);
        finish();
    }

    @OnClick(R.id.left_button)
    protected void onLeftButtonClick() {
        Tool.logDebug("<<<到底怎么回事:>>>" + SettingManager.isPlaying + "   getRoundRoleStatus是" + SettingManager.getInstance().getRoundRoleStatus());
        // Only a player in a running game gets the warning dialog, which says that quitting
        // mid-game costs a lot of coins and points; anyone else leaves at once.
        if (SettingManager.isPlaying && SettingManager.getInstance().getRoundRoleStatus().equals("player")) {
            new AlertDialog.Builder(this)
                    .setTitle("请三思")
                    .setMessage("游戏中退出，会损失大量的金币和积分......")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming leaves through forceQuitRoom, which also sends the force-quit
                            // request. The else branch below leaves without any request.
                            forceQuitRoom();
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // Same local cleanup as in forceQuitRoom, but without the force-quit request.
            SettingManager.isPlaying = false;
            XMPPCmdHelper.leaveRoom(getApplicationContext());

            // 删除内存里的就succ
            HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
            ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
            HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();
            UserInfoModel.getInstance().getRoomUserIdList().clear();
            roomUserMap.clear();
            playingUserMap.clear();
            playingUserList.clear();
            SettingManager.getInstance().setCurrentRoom(null);
            SettingManager.getInstance().setCurrentGameInfo(null);
            finish();
        }
    }

    /**
     * Builds one chat item from a group chat packet. The sender nickname is the resource after "/"
     * in the From address, looked up in the room user map. Branch order matters: a known sender
     * with non-empty content always gets a text or dice item, so image (type "2") and voice (type
     * "1") items are built only when content is empty.
     */
    private void handleChatMessage(Utils.StatusEvent event) {
        Config.logDebug("[[PunishGameFragment]] handle Chat : " + event.toString());
        HashMap<String, UserInfo> roomPlayerSet = UserInfoModel.getInstance().getRoomUserMap();
        String from = ((Message) event.packet).getFrom();
        ChatPacketExtension extraObj = (ChatPacketExtension) event.extraObj;
        String content = extraObj.content;
        boolean isDice = false;
        // Type "3" is a dice roll. The shown text is the punish_dice format filled with the raw
        // content, and that raw content is also parsed as the dice count below.
        if ("3".equals(extraObj.type)) {
            content = String.format(getString(R.string.punish_dice), content);
            isDice = true;
        }
        ChatListItem item;
        item = new ChatListItem();
        // Type 1 is the default text item; the branches below may change it to 2 (dice), 3 (image)
        // or 4 (voice).
        item.type = 1;
        String[] fromSplits = from.split("/");
        UserInfo otherUser = roomPlayerSet.get(fromSplits[1]);
        if (otherUser != null && !TextUtils.isEmpty(content)) {
            item.uid = otherUser.uid;
            item.userIcon = otherUser.imgUrlSmall;
            item.username = otherUser.name;
            item.content = content;
            item.position = otherUser.position;
            if (isDice) {
                // Parses the unformatted content. A non-number leaves the item as type-1 text
                // holding the formatted string.
                try {
                    item.diceCount = Integer.valueOf(extraObj.content);
                    item.type = 2;
                    item.diceAnimHasPlay = false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (chatAdapter != null) {
                chatAdapter.addItem(item);
            }
            Config.logDebug("[[PunishPage]] add chat Log : " + item.toString());
            scrollChatToBottom();

        } else if (otherUser != null && "2".equals(extraObj.type)) {
            item.uid = otherUser.uid;
            item.userIcon = otherUser.imgUrlSmall;
            item.username = otherUser.name;
            item.position = otherUser.position;
            item.imageRawUrl = extraObj.imageUrlRaw;
            item.imageThumbnail = extraObj.imageUrlThumbnail;
            item.type = 3;
            if (chatAdapter != null) {
                chatAdapter.addItem(item);
            }
            Config.logDebug("[[PunishPage]] add chat Log : " + item.toString());
            scrollChatToBottom();
        } else if (otherUser != null && "1".equals(extraObj.type)) {
            item.uid = otherUser.uid;
            item.userIcon = otherUser.imgUrlSmall;
            item.username = otherUser.name;
            item.position = otherUser.position;
            item.soundUrl = extraObj.soundUrl;
            item.type = 4;
            if (chatAdapter != null) {
                chatAdapter.addItem(item);
            }
            Config.logDebug("[[PunishPage]] add chat Log : " + item.toString());
            scrollChatToBottom();
        } else if ("host".equals(fromSplits[1])) {
            item.uid = "host";
            item.content = content;
            item.username = "法官";
            if (chatAdapter != null) {
                chatAdapter.addItem(item);
            }
            scrollChatToBottom();
        }
    }

    /**
     * extraObj must be a String here. A new adapter seeded with this text as a judge line is built
     * only when none exists. Otherwise the text is added to the existing adapter as a judge line,
     * and the adapter is set again.
     */
    private void handlePunishEvent(Utils.StatusEvent event) {
        if (chatAdapter == null) {
            ChatListItem item = new ChatListItem();
            item.uid = "host";
            item.content = (String) event.extraObj;
            item.username = "法官";
            ArrayList<ChatListItem> list = new ArrayList<>();
            list.add(item);
            chatAdapter = new ChatListAdapter(this.getApplicationContext(), list);
            chatAdapter.setCallbackListener(this);
        } else {
            ChatListItem item = new ChatListItem();
            item.uid = "host";
            item.content = (String) event.extraObj;
            item.username = "法官";
            chatAdapter.addItem(item);
        }
        lvChat.setAdapter(chatAdapter);
    }

    private void scrollChatToBottom() {
        // Scrolls to the last row; it is called after addItem so the new item is counted.
        lvChat.smoothScrollToPosition(lvChat.getCount() - 1);
    }

    /**
     * Removes the fragment found under the "dialog" tag in the same transaction that adds the rose
     * dialog under that tag. The uid travels in args and comes back as passedBundle in
     * onDialogConfirm.
     */
    private void showSendRoseDialog(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle args = new Bundle();
            args.putString("uid", uid);
            ft.add(EditDialogFragment.newInstance(getResources().getString(R.string.str_send_rose_title), 2, args), "dialog");
            ft.commit();
        }
    }

    @Override
    public void onDialogConfirm(String param, String tag, Bundle passedBundle) {
        if (!TextUtils.isEmpty(param)) {
            XMPPCmdHelper.sendRose(this, passedBundle.getString("uid"), param);
        }
    }

    @Override
    public void onDialogCancel() {

    }

    private void showStatusToast(Utils.StatusEvent event) {
        // Shows the event's message for send-rose results; an empty message shows nothing.
        if (!TextUtils.isEmpty(event.msg)) {
            Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1000 opens the rose dialog only when it is RESULT_OK, has data
        // and has send_rose true; showSendRoseDialog then ignores an empty uid.
        if (1000 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (null != data) {
                    boolean sendRose = data.getBooleanExtra("send_rose", false);
                    if (sendRose) {
                        String uid = data.getStringExtra("uid");
                        showSendRoseDialog(uid);
                    }
                }
            }
        }
    }

    private void initChatAdapter() {
        if (chatAdapter == null) {
            ArrayList<ChatListItem> list = new ArrayList<>();
            // A first item left in the runtime cache under "punish_first_item" seeds the list and
            // is forced to type 1 text; without it the list starts empty.
            ChatListItem item = (ChatListItem) AppRuntimeUtils.runtimeCache.get("punish_first_item");
            if (item != null) {
                item.type = 1;
                list.add(item);
            }
            chatAdapter = new ChatListAdapter(this.getApplicationContext(), list);
            chatAdapter.setCallbackListener(this);
        }
        // Runs even when the adapter already exists, so lvChat always ends up bound to it.
        lvChat.setAdapter(chatAdapter);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TimeLimitEvent event) {
        // A positive countdown shows and updates tvTitleTime. A disabled limit or zero seconds hides
        // tvTitleTime and mTimeLimitTv instead.
        if (event.isRunning && event.remainTime > 0) {
            tvTitleTime.setVisibility(View.VISIBLE);
            tvTitleTime.setText(String.valueOf(event.remainTime));
        } else {
            tvTitleTime.setVisibility(View.GONE);
            mTimeLimitTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogViewClick(View v, Bundle args) {
        // Handles clicks forwarded from the settings and rule dialogs.
        switch (v.getId()) {
            case R.id.rl_rule:
                // Opens the rule dialog near the top, 50 dp down (density 2.0 gives 100 px), for
                // the current game type.
                RuleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setGravity(Gravity.TOP)
                        .setWindowY((int) (50.0f * Tool.getScreenDensity(this)))
                        .setGameType(gameTypeId)
                        .show();
                break;
            case R.id.btn_quit:
                // Quitting from a dialog takes the same path as the title's left button, including
                // the in-game warning.
                onLeftButtonClick();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.tv_set)
    protected void onSettingClick() {
        // Shown near the top, 80 dp down: with density 3.0 the offset is 240 px.
        PlayGameSettingDialog.createBuilder(this, getSupportFragmentManager())
                .setGravity(Gravity.TOP)
                .setWindowY((int) (80.0f * Tool.getScreenDensity(this)))
                .setCancelable(true)
                .show();
    }

    private void applyGameBackground() {
        // Every case makes the title bar transparent and only the root color changes. "3" and "4"
        // share one color, and any unknown id falls back to the color used for "1".
        switch (gameTypeId) {
            case "1":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_wodi));
                break;
            case "2":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_paint));
                break;
            case "3":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_liar));
                break;
            case "4":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_liar));
                break;
            case "5":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_dixit));
                break;
            case "6":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_guess));
                break;
            case "7":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_mine));
                break;
            default:
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                rlRoot.setBackgroundColor(getResources().getColor(R.color.game_bg_wodi));
                break;
        }
    }
}
