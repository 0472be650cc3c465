/*
 * Runs a game room screen. It reads a room id and a JSON game config from the launching intent,
 * looks up an MQTT connection by the config's game name, joins the room, and shows a group chat
 * list plus a prepare fragment chosen by the config. onMessageReceived sorts incoming room
 * messages by their cmd field and acts only when cd is "0": it forwards some on the EventBus, and
 * others add chat, show toasts or animations, close the screen or open CocosGameActivity. EventBus
 * handlers cover leaving, re-entering another room, sound, follow state and reconnection, while an
 * API call loads room info that sets the VIP and follower flags and the send-panel limits.
 * onCreate needs gameConfig resolved before connectMqtt and joinRoom, and onDestroy removes the
 * receiver, the topic subscription and the recorded current room id.
 */
package com.zalvotec.who.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.ChatMessage;
import com.beldavia.bean.Room;
import com.beldavia.bean.RoomGameConfig;
import com.zalvotec.common.util.ActivityUtils;
import com.github.jinatonic.confetti.CommonConfetti;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.di.component.DaggerRoomComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.ConnectStatusEvent;
import com.zalvotec.protocol.mqtt.Connection;
import com.zalvotec.protocol.mqtt.IMqttMessageReceiver;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.GroupChatAdapter;
import com.zalvotec.who.container.RoomContainer;
import com.zalvotec.who.container.RoomContainerListener;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.event.BackRoomEvent;
import com.zalvotec.who.event.FollowEvent;
import com.zalvotec.who.event.InputPanelEvent;
import com.zalvotec.who.event.MqttRevMessageEvent;
import com.zalvotec.who.event.QuitRoomEvent;
import com.zalvotec.who.event.ReceivePositionEvent;
import com.zalvotec.who.event.RoomPositionEvent;
import com.zalvotec.who.event.SoundOnEvent;
import com.zalvotec.who.fragment.PrepareGroupFragment;
import com.zalvotec.who.fragment.PrepareStandardFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.fragment.dialog.IDialogViewClickListener;
import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.message.SPMetaData;
import com.zalvotec.who.message.sendpanel.SendPanel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description 游戏中心页面
 */
public class RoomContainerActivity extends KeyboardActivity implements IMqttMessageReceiver, RoomContainerListener, IDialogViewClickListener, DialogFragmentCallback {
    /**
     * Intent extra keys shared with launches of CocosGameActivity; KEY_ROOM_ID and
     * KEY_ROOM_ID_ALIAS hold the same string, so both read the same extra.
     */
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_RG_CONFIG = "rgConfig";
    public static final String KEY_SOUND_ON = "key_sound_on";
    public static final String KEY_ROOM_INFO = "key_room_info";
    public static final String KEY_ROOM_ID_ALIAS = "roomId";
    private static final String TAG = RoomContainerActivity.class.getSimpleName();
    /**
     * Bound by ButterKnife.inject in onCreate, so it is null until that call and until
     * initChatList attaches an adapter.
     */
    @InjectView(R.id.chat_view)
    RecyclerView chatView;
    /**
     * Set by the Dagger room component in onCreate; attached to this screen in joinRoom and
     * detached in onDestroy.
     */
    @Inject
    RoomContainer roomContainer;
    /**
     * Backing list handed to GroupChatAdapter; roomContainer.addChatMessage receives it for gChat
     * messages, and scrollChatToBottom then refreshes the adapter.
     */
    private List<ChatMessage> messages;
    private GroupChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Room this screen is in; set from the intent, replaced on BackRoomEvent, and sent with every
     * outgoing MQTT command.
     */
    private String mRoomID;
    /**
     * Parsed from the rgConfig JSON extra; its game name selects the MQTT connection, the
     * subscribed topic and the publish topic.
     */
    private RoomGameConfig gameConfig;
    /**
     * Stays null when no connection exists for the game name or the lookup throws, so every use
     * checks for null.
     */
    private Connection connection;
    private boolean isVip;
    private boolean isFollower;
    /**
     * Keeps the confetti to one showing per activity instance, although window focus changes many
     * times.
     */
    private boolean confettiShown = false;

    /**
     * Starts true, follows SoundOnEvent, and is passed to the settings dialog and to the game
     * activity.
     */
    private boolean soundOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_container);
        // Must come first: mRoomID and gameConfig feed every step below, and gameConfig is used
        // without a null check, so the intent has to carry valid rgConfig JSON.
        readIntentExtras();
        ButterKnife.inject(this);
        DaggerRoomComponent.builder().applicationComponent(ApplicationComponent.Instance.get()).build().inject(this);

        // Registration makes the onEventMainThread handlers live; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        initViews();
        setupKeyboard();
        setupActionBar();
        sendPanel.setChatTarget(null, 2);
        // Send-panel metadata of type 1 carries the raw config string and room id, serialized with
        // Gson under the "metaData" bundle key.
        SPMetaData metaData = new SPMetaData();
        metaData.type = 1;
        metaData.config = getIntent().getStringExtra("rgConfig");
        metaData.roomId = mRoomID;
        Bundle bundle = new Bundle();
        bundle.putString("metaData", new Gson().toJson(metaData));
        sendPanel.setMetaData(bundle);
        sendPanel.addPluginFragments(savedInstanceState);

        // connectMqtt runs before joinRoom so subscribeGameTopic finds the connection it
        // subscribes on.
        connectMqtt();
        joinRoom();
        initChatList();

        // The prepare fragment and the background colour appear only when the config has a prepare
        // state.
        if (gameConfig.getRoomPrepareState() != null) {
            setRootBackground(gameConfig.getRoomPrepareState().getViewConfig().getBackGroundColor());
            showPrepareFragment();
        }
        // Room info is requested only for a non-empty room id; until it returns, roomInfo is null
        // and the VIP and follower flags stay false.
        if (!TextUtils.isEmpty(mRoomID)) {
            loadRoomInfo(mRoomID);
        }
    }

    /**
     * Assigns rootView and sendPanel; onCreate configures sendPanel right after, and confetti and
     * the background colour draw on rootView.
     */
    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root_view);
        sendPanel = (SendPanel) findViewById(R.id.send_panel);
    }

    /**
     * Records the room as the last one, attaches this screen to roomContainer, subscribes to the
     * game topic and publishes "join". BackRoomEvent reuses it with a new mRoomID. A successful
     * join reply triggers a "roominfo" request in onMessageReceived.
     */
    private void joinRoom() {
        SettingManager.getInstance().setLastRoomId(mRoomID);
        roomContainer.attach(this);
        subscribeGameTopic(gameConfig);
        sendJoinMessage(gameConfig);
    }

    /**
     * Builds a fresh message list and a vertical list layout; chatView must already be bound by
     * ButterKnife.
     */
    private void initChatList() {
        messages = new ArrayList<>();
        chatAdapter = new GroupChatAdapter(this, messages);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatView.setLayoutManager(layoutManager);
        chatView.setAdapter(chatAdapter);
    }

    /**
     * Registers this activity as a receiver so the connection's messages reach onMessageReceived;
     * an MqttInitException is only logged and leaves connection null.
     */
    private void connectMqtt() {
        try {
            connection = MqttManager.getInstance().getConnectionByName(gameConfig.getGameName());
            if (connection != null) {
                connection.addMessageReceiver(this);
            }
        } catch (MqttInitException e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        mRoomID = getIntent().getStringExtra(KEY_ROOM_ID);
        gameConfig = new Gson().fromJson(getIntent().getStringExtra(KEY_RG_CONFIG), RoomGameConfig.class);
        // Also stores the room id in SettingManager as the current room; onDestroy resets it to
        // null.
        SettingManager.getInstance().setCurrentRoomId(mRoomID);
    }

    private void setRootBackground(String color) {
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for unknown strings.
        rootView.setBackgroundColor(Color.parseColor(color));
    }

    private void setupActionBar() {
        setNavigationIconRes(R.drawable.cocos_back);
        // The navigation icon posts RoomPositionEvent instead of closing the screen; leaving
        // happens in the ReceivePositionEvent handler, which sends "exit" and then calls
        // onBackPressed.
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RoomPositionEvent());
            }
        });
        setToolbarColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Plays one raining-confetti burst in a single colour over rootView, then sets the flag so
     * later calls do nothing.
     */
    public  void showConfetti() {
        if(!confettiShown) {
            CommonConfetti.rainingConfetti(rootView, new int[]{getResources().getColor(R.color.white_33bg)}).oneShot();
            confettiShown = true;
        }
    }

    /**
     * Called on every gain and loss of focus; the flag in showConfetti limits the effect to the
     * first call, once the window is laid out.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        showConfetti();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_new_room, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item != null && item.getItemId() == R.id.item_setting) {
            showGameSettingDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        returnToCocosGame();
        SettingManager.inRoom = true;
    }

    @Override
    public void onDestroy() {
        roomContainer.detach();
        if (connection != null) {
            connection.removeMessageReceiver(this);
        }
        unsubscribeGameTopic(gameConfig);
        SettingManager.getInstance().setCurrentRoomId(null);
        disconnectMqtt();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Disconnects only when the connection is open and its key differs from the "chat"
     * connection's key, so a connection shared with chat stays open.
     */
    private void disconnectMqtt() {
        try {
            if (connection != null && !TextUtils.equals(MqttManager.getInstance().getConnectionKey("chat"), connection.getKey()) && connection.isConnected()) {
                connection.disconnect();
            }
        } catch (MqttInitException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void returnToCocosGame() {
        if (CocosGameActivity.gameStarted) {
            startCocosGame();
        }
    }

    /**
     * Starts the game activity with FLAG_ACTIVITY_NEW_TASK and no extras, unlike
     * startGameActivity.
     */
    public void startCocosGame() {
        Intent intent = new Intent(this, CocosGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 显示准备界面（或者说棋牌界面）
     */
    protected void showPrepareFragment() {
        switch (gameConfig.getRoomPrepareState().getViewStyle()) {
            case "PrepareGroupFragment":
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), PrepareGroupFragment.newInstance(mRoomID, getIntent().getStringExtra(KEY_RG_CONFIG)), R.id.prepare_container);
                break;
            case "PrepareStandardFragment":
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), PrepareStandardFragment.newInstance(mRoomID, getIntent().getStringExtra(KEY_RG_CONFIG)), R.id.prepare_container);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isBackPressEnabled() {
        return false;
    }


    /**
     * 订阅房间主题
     */
    private void subscribeGameTopic(RoomGameConfig gameConfig) {
        String[] topics = new String[]{MqttUtils.getS2cTopic(gameConfig.getGameName())};
        int[] qoss = new int[]{0};
        if (connection != null) {
            connection.subscribe(topics, qoss);
        }
    }

    /**
     * 退订房间主题
     */
    public void unsubscribeGameTopic(RoomGameConfig gameConfig) {
        if (connection != null) {
            connection.unsubscribe(new String[]{MqttUtils.getS2cTopic(gameConfig.getGameName())});
        }
    }

    /**
     * Publishes the "join" command with a room body built from the current mRoomID.
     */
    private void sendJoinMessage(RoomGameConfig config) {
        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(config), "join", RoomUtils.buildRoomBody(mRoomID), mRoomID, config.getGameName());
    }

    /**
     * Sends "exit" with the position from the event, clears the last room id so the room is no
     * longer recorded, then goes back.
     */
    public void onEventMainThread(ReceivePositionEvent event) {
        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "exit", RoomUtils.buildExitBody(mRoomID, event.getPosition()), mRoomID, gameConfig.getGameName());
        SettingManager.getInstance().setLastRoomId(null);
        onBackPressed();
    }

    /**
     * Switches to the event's room id, records it as current and rejoins; joinRoom subscribes the
     * same game topic again and sends "join" for the new room.
     */
    public void onEventMainThread(BackRoomEvent event) {
        mRoomID = event.getRoomId();
        SettingManager.getInstance().setCurrentRoomId(mRoomID);
        joinRoom();
    }

    public void onEventMainThread(QuitRoomEvent event) {
        finish();
    }

    /**
     * For the back key it returns false without calling super, so the default key handling that
     * starts a back press does not run and the hardware key does not leave the room.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mqtt连接状态变化
     *
     * @param event
     */
    public void onEventMainThread(ConnectStatusEvent event) {
        try {
            if (TextUtils.equals(MqttManager.getInstance().getConnectionKey(gameConfig.getGameName()), event.getKey())) {
                switch (event.getStatus()) {
                    case RECONNECTED:
                        if (connection != null) {
                            connection.resubscribe();
                        }
                        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "enter", RoomUtils.buildRoomBody(mRoomID), mRoomID, gameConfig.getGameName());
                        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "roominfo", RoomUtils.buildRoomBody(mRoomID), mRoomID, gameConfig.getGameName());
                        break;
                }
            }
        } catch (MqttInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(String topic, MqttRevMessage revMessage) {
        Log.d(TAG, "message : " + revMessage.getCocosMessage());
        if (TextUtils.equals(revMessage.cmd, "join") && TextUtils.equals(revMessage.cd, "0")) {
            MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "roominfo", RoomUtils.buildRoomBody(mRoomID), mRoomID, gameConfig.getGameName());
        }
        // These four commands are only passed on to EventBus subscribers; this activity does
        // nothing more with them.
        if (TextUtils.equals(revMessage.cd, "0") && !TextUtils.isEmpty(revMessage.cmd)) {
            switch (revMessage.cmd) {
                case "countDown":
                case "roominfo":
                case "getObserverNum":
                case "prepare":
                    EventBus.getDefault().post(new MqttRevMessageEvent(revMessage));
                    break;
            }
        }
        // Shows the body's "text" field as a toast; a body that is not JSON is logged and skipped.
        if (TextUtils.equals(revMessage.cmd, "tip") && TextUtils.equals(revMessage.cd, "0")) {
            try {
                JSONObject jsonObject = new JSONObject(revMessage.getBodyString());
                if (jsonObject.has("text")) {
                    Toast.makeText(this, jsonObject.getString("text"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.equals(revMessage.cmd, "gChat") && TextUtils.equals(revMessage.cd, "0")) {
            roomContainer.addChatMessage(revMessage, messages);
        }
        // Plays the flower animation from the message body, then refreshes the account's score,
        // money and level.
        if (TextUtils.equals(revMessage.cmd, "flower") && TextUtils.equals(revMessage.cd, "0")) {
            roomContainer.showFlowerAnimation(this, rootView, revMessage.getBodyString());
            fetchUserScore();
        }
        if (TextUtils.equals(revMessage.cmd, "addfriend") && TextUtils.equals(revMessage.cd, "0")) {

        }
        // Shows the body's "desc" if present, forgets the last room id and closes the screen; a
        // JSON error still leads to closing.
        if (TextUtils.equals(revMessage.cmd, "kick") && TextUtils.equals(revMessage.cd, "0")) {
            try {
                JSONObject jsonObject = new JSONObject(revMessage.getBodyString());
                if (jsonObject.has("desc")) {
                    Toast.makeText(this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingManager.getInstance().setLastRoomId(null);
            finish();
        }
        if (TextUtils.equals(revMessage.cmd, "song") && TextUtils.equals(revMessage.cd, "0")) {
            roomContainer.handleSong(this, revMessage);
        }
        if (TextUtils.equals(revMessage.cmd, "gameStart") && TextUtils.equals(revMessage.cd, "0")) {
            startGameActivity(gameConfig);
        }
    }

    /**
     * Passes the game name, raw config JSON, room id and sound flag; room info is added as JSON
     * only after loadRoomInfo has succeeded.
     */
    private void startGameActivity(RoomGameConfig rgConfig) {
        Intent intent = new Intent(this, CocosGameActivity.class);
        intent.putExtra("gameName", rgConfig.getGameName());
        intent.putExtra(KEY_RG_CONFIG, getIntent().getStringExtra(KEY_RG_CONFIG));
        intent.putExtra(KEY_ROOM_ID, mRoomID);
        if (roomInfo != null) {
            intent.putExtra(KEY_ROOM_INFO, new Gson().toJson(roomInfo));
        }
        intent.putExtra(KEY_SOUND_ON, soundOn);
        startActivity(intent);
    }

    @Override
    public void scrollChatToBottom() {
        chatAdapter.notifyDataSetChanged();
        chatView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1000 with RESULT_OK. Flags are checked in order send_rose,
        // at_ta, add_friend, kick, and only the first true one acts; for at_ta with username
        // "bob", "@bob " is appended to the input.
        if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                boolean isSendRose = data.getBooleanExtra("send_rose", false);
                if (isSendRose) {
                    String uid = data.getStringExtra("uid");
                    sendRose(uid);
                } else {
                    boolean isAtTa = data.getBooleanExtra("at_ta", false);
                    if (isAtTa) {
                        String name = data.getStringExtra("username");
                        sendPanel.appendText("@" + name + " ");
                    } else {
                        boolean isAddFriend = data.getBooleanExtra("add_friend", false);
                        String uid = data.getStringExtra("uid");
                        if (isAddFriend) {
                            addFriend(uid);
                        } else {
                            boolean isKick = data.getBooleanExtra("kick", false);
                            if (isKick) {
                                kickUser(uid);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes any fragment tagged "dialog" and adds an edit dialog of type 2 carrying the uid.
     * commitAllowingStateLoss lets the commit run from onActivityResult after state is saved. The
     * confirm comes back through onDialogConfirm.
     */
    private void sendRose(String uid){
        if(!TextUtils.isEmpty(uid)) {
            FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            mFragTransaction.add(EditDialogFragment.newInstance(getResources().getString(R.string.str_send_rose_title), 2, bundle
            ), "dialog");
            mFragTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Publishes an "addfriend" command for the uid within this game and room.
     */
    private void addFriend(String uid){
        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "addfriend", RoomUtils.buildAddFriendBody(uid, gameConfig.getGameName()), mRoomID, gameConfig.getGameName());
    }

    /**
     * Publishes a "kick" command for the uid; the server's kick reply is handled in
     * onMessageReceived.
     */
    private void kickUser(String uid){
        MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "kick", RoomUtils.buildKickBody(uid, gameConfig.getGameName()), mRoomID, gameConfig.getGameName());
    }

    /**
     * 显示游戏设置dialog
     */
    private void showGameSettingDialog() {
        // The dialog sits at the top, offset 80 dp converted to pixels, such as 240 px at density
        // 3. It reflects the current VIP, follower and sound state.
        PlayGameSettingDialog.createBuilder(this, getSupportFragmentManager())
                .setGravity(Gravity.TOP)
                .setWindowY((int) (80*Tool.getScreenDensity(this)))
                .setRoomVip(isVip)
                .setFollower(isFollower)
                .setRoomId(mRoomID)
                .setQuit(false)
                .setSound(soundOn)
                .show();
    }

    @Override
    public void onDialogViewClick(View view, Bundle bundle) {
        switch (view.getId()) {
            case R.id.rl_rule://游戏规则
                Intent intentRule = new Intent(this, BrowserActivity.class);
                intentRule.putExtra("jmpUrl", gameConfig.getGameHelpUrl());
                if (!TextUtils.isEmpty(gameConfig.getGameHelpTitle())) {
                    intentRule.putExtra("title", gameConfig.getGameHelpTitle());
                }
                startActivity(intentRule);
                break;
            case R.id.vip_room_info:
                Intent intent = new Intent(this, VipRoomActivity.class);
                intent.putExtra("roomId", mRoomID);
                intent.putExtra("follower", isFollower);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(SoundOnEvent event) {
        soundOn = event.isSoundOn();
    }

    /**
     * Reapplies the loaded room's send frequency and function switch. Empty or "false" values are
     * skipped; anything else goes through Integer.valueOf, which throws NumberFormatException on
     * non-numeric text.
     */
    public void onEventMainThread(InputPanelEvent event) {
        if (roomInfo != null) {
            if (!TextUtils.isEmpty(roomInfo.sendMsgFrequence) && !"false".equals(roomInfo.sendMsgFrequence)) {
                sendPanel.setMsgFrequence(Integer.valueOf(roomInfo.sendMsgFrequence));
            }
            if (!TextUtils.isEmpty(roomInfo.roomFuncSwitch) && !"false".equals(roomInfo.roomFuncSwitch)) {
                sendPanel.setRoomFuncSwitch(Integer.valueOf(roomInfo.roomFuncSwitch));
            }
        }
    }

    /**
     * Null until loadRoomInfo delivers a result; startGameActivity and the InputPanelEvent handler
     * check it.
     */
    private Room.RoomInfo roomInfo;

    /**
     * Requests room info on the IO scheduler and handles the result on the main thread. The
     * subscription is added to subscriptions. Error callbacks do nothing, so on failure roomInfo
     * keeps its old value.
     */
    private void loadRoomInfo(String roomId) {
        Subscription roomInfoSubscription = apiService.getRoomInfo(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    protected void onError(ApiException exception) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onRoomInfoLoaded((Room.RoomInfo) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Copies the VIP and follower flags and applies the same send-panel limits as
                    // the InputPanelEvent handler.
                    public void onRoomInfoLoaded(Room.RoomInfo roomInfo) {
                        RoomContainerActivity.this.roomInfo = roomInfo;
                        if (RoomContainerActivity.this.roomInfo != null) {
                            RoomContainerActivity.this.isVip = RoomContainerActivity.this.roomInfo.isVip;
                            RoomContainerActivity.this.isFollower = RoomContainerActivity.this.roomInfo.isFollower;
                            if (!TextUtils.isEmpty(RoomContainerActivity.this.roomInfo.sendMsgFrequence) && !"false".equals(RoomContainerActivity.this.roomInfo.sendMsgFrequence)) {
                                sendPanel.setMsgFrequence(Integer.valueOf(RoomContainerActivity.this.roomInfo.sendMsgFrequence));
                            }
                            if (!TextUtils.isEmpty(RoomContainerActivity.this.roomInfo.roomFuncSwitch) && !"false".equals(RoomContainerActivity.this.roomInfo.roomFuncSwitch)) {
                                sendPanel.setRoomFuncSwitch(Integer.valueOf(RoomContainerActivity.this.roomInfo.roomFuncSwitch));
                            }

                        }
                    }
                });
        subscriptions.add(roomInfoSubscription);
    }

    /**
     * 刷新用户分数、余额
     */
    private void fetchUserScore(){
        Subscription subscription = apiService.getAccountInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack(){

                    @Override
                    protected void onError(ApiException exception) {
                    }

                    @Override
                    protected void onResultError(ResultException e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        onUserAccountLoaded((String) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void onUserAccountLoaded(String string){
                        try {
                            JSONObject obj = new JSONObject(string);
                            SettingManager.getInstance().setScore(obj.has("score") ? obj.getString("score") : "0");
                            SettingManager.getInstance().setMoney(obj.has("money") ? obj.getString("money") : "0");
                            SettingManager.getInstance().setLevel(obj.has("level") ? obj.getString("level") : "1");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onDialogConfirm(String roomId, String price, Bundle bundle) {
        if(!TextUtils.isEmpty(roomId)) {
            MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "flower", RoomUtils.buildFlowerBody(bundle.getString("uid"), roomId, gameConfig.getGameName()), mRoomID, gameConfig.getGameName());
        }
    }

    @Override
    public void onDialogCancel() {

    }

    /**
     * Keeps the follower flag and any loaded roomInfo in step so later settings dialogs and game
     * launches show the new state.
     */
    public void onEventMainThread(FollowEvent event) {
        isFollower = event.isFollower();
        if (roomInfo != null) {
            roomInfo.isFollower = isFollower;
        }
    }

}
