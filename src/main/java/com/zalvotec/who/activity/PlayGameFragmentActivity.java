/*
 * Hosts one game room: it reads the room id from the launching intent, binds the room layout,
 * fetches room settings from the server and switches among game pages kept in fragmentMap under
 * fixed tags. Room traffic arrives as EventBus events on the main thread;
 * onEventMainThread(StatusEvent) sends each status to a handler that updates the shared
 * UserInfoModel collections, appends group chat to chatLogs, plays flower confetti, downloads
 * music or hands a new round to a game fragment once its ready flag reads true. Page changes go
 * through showFragment, which postpones the transaction while isStateSaved is true. Each leave
 * path (left button, host or own leave, network error, a "fail" log answer) sets
 * SettingManager.isInGame to false and empties the room and playing user collections.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldavia.Tool;
import com.beldavia.bean.ChatListItem;
import com.beldavia.bean.Room;
import com.beldavia.request.ForceQuitRequest;
import com.beldavia.request.GetScoreAndMoneyRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RoomInfoRequest;
import com.michael.corelib.filedownload.DownloadRequest;
import com.michael.corelib.filedownload.DownloadResponse;
import com.michael.corelib.filedownload.FileDownloader;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageUtils;
import com.zalvotec.common.util.NetworkUtils;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.zalvotec.common.widget.emoji.utils.EmojiKeyboardUtils;
import com.zalvotec.config.Config;
import com.zalvotec.model.TimeLimitModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.KTVService;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.api.ClientLogResponse;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.Utils.StatusEvent;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.protocol.xmpp.message.presence.UserInfoExtension;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.SmallChatListAdapter;
import com.zalvotec.who.event.ActivityControllEvent;
import com.zalvotec.who.event.CloseGameRoomEvent;
import com.zalvotec.who.event.FollowEvent;
import com.zalvotec.who.event.GameInviteEvent;
import com.zalvotec.who.event.InputPanelEvent;
import com.zalvotec.who.event.MusicEvent;
import com.zalvotec.who.event.SelectUserEvent;
import com.zalvotec.who.event.TimeLimitEvent;
import com.zalvotec.who.event.UpdateEvent;
import com.zalvotec.who.fragment.DixitGameFragment;
import com.zalvotec.who.fragment.GuessGameFragment;
import com.zalvotec.who.fragment.LiarGameFragment;
import com.zalvotec.who.fragment.MineGameFragment;
import com.zalvotec.who.fragment.PaintGameFragment;
import com.zalvotec.who.fragment.PrepareGameFragment;
import com.zalvotec.who.fragment.SpyGameFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.fragment.dialog.IDialogViewClickListener;
import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog;
import com.zalvotec.who.fragment.dialog.RuleDialogFragment;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.listener.OnFragmentInteractionListener;
import com.zalvotec.who.message.sendpanel.SendPanel;
import com.zalvotec.who.widget.SimpleAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlayGameFragmentActivity extends BaseActivity implements IDialogViewClickListener, DialogFragmentCallback, OnFragmentInteractionListener {


    /**
     * Screen size in pixels, read from the default display in onCreate. Static, so the last
     * created instance sets it; the chat drag handler uses screenWidth when it collapses the list.
     */
    public static int screenWidth, screenHeight;
    /**
     * 准备Fragment页面标识
     */
    private final static String PREPARE_TAG = "prepare_fragment";
    /**
     * 谁是卧底游戏页面标识
     */
    private final static String SPY_TAG = "spy_game_fragment";
    /**
     * Each tag here and above is listed in pageTags by initPageTags and is also the
     * FragmentManager tag under which switchToFragment adds the page.
     */
    private final static String LIAR_TAG = "liar_game_fragment";
    private final static String PAINT_TAG = "paint_game_fragment";
    private final static String GUESS_TAG = "guess_game_fragment";
    public static final int DEFAULT_ROOM_ID = 2000;

    private final static String DIXIT_TAG = "dixit_game_fragment";
    private final static String MINE_TAG = "mine_game_fragment";
    /**
     * 惩罚页面标识
     */
    private final static String PUNISH_TAG = "punish_fragment";

    /**
     * Request code whose result onActivityResult checks for the send_rose and at_ta extras.
     */
    private final static int REQUEST_CODE_CHAT_ACTION = 1000;

    /**
     * Game mode values compared against gameType; only GAME_MODE_3 is checked in this class,
     * choosing which stored chat list height the drag handler saves.
     */
    public static final int GAME_MODE_NONE = 0;
    public static final int GAME_MODE_1 = 1;
    public static final int GAME_MODE_2 = 2;
    public static final int GAME_MODE_3 = 3;

    private static final String LOG_TAG = PlayGameFragmentActivity.class.getSimpleName();


    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.right_button)
    ImageView mRightButton;
    @InjectView(R.id.lv_chat)
    ListView lvChat;
    @InjectView(R.id.btn_bar)
    Button btnBar;
    @InjectView(R.id.ll_anim)
    LinearLayout llAnim;
    @InjectView(R.id.time_limit)
    TextView mTimeLimitTv;
    @InjectView(R.id.tv_title_time)
    TextView tvTitleTime;
    @InjectView(R.id.tv_game_type)
    TextView tvGameType;
    @InjectView(R.id.play_root_view)
    ViewGroup play_root_view;
    @InjectView(R.id.container)
    ViewGroup container;

    @InjectView(R.id.send_panel)
    SendPanel sendPanel;

    public String roomName;

    public String roomCode;

    public JsonObject gameConfig;

    public JsonObject gameData;
    public int roundDuration;

    private SmallChatListAdapter chatAdapter;
    /**
     * Chat history shown by lvChat. The adapter is built on the first entry around this same list,
     * so later additions only need notifyDataSetChanged.
     */
    private ArrayList<ChatLog> chatLogs = new ArrayList<ChatLog>();

    /**
     * Queue for the delayed page switches posted by showFragment; onDestroy removes every pending
     * callback so none runs against a destroyed activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Tag of the page last shown by refreshFragmentStatus; the TimeLimitEvent handler reads it to
     * decide whether the timer may show.
     */
    private String currentPageTag;
    /**
     * Tags accepted by showFragment; any other tag throws IllegalArgumentException.
     */
    private ArrayList<String> pageTags = new ArrayList<String>();
    /**
     * Pages created by switchToFragment, keyed by tag. refreshFragmentStatus shows or hides only
     * these, so a page the FragmentManager restored on its own, without an entry here, is never
     * shown or hidden by it.
     */
    private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
    private FragmentManager fragmentManager;
    /**
     * Typed references to the game pages, set when each is first created so event handlers can
     * call into them; each stays null until its page has been shown once.
     */
    private SpyGameFragment spyFragment;
    private LiarGameFragment liarFragment;
    private PaintGameFragment paintFragment;
    private GuessGameFragment guessFragment;
    private DixitGameFragment dixitFragment;
    private MineGameFragment mineFragment;
    /**
     * True from onSaveInstanceState until onPostResume; while set, showFragment retries its switch
     * every 300 ms instead of committing.
     */
    private boolean isStateSaved;
    /**
     * 进入房间的roomid
     */
    private String roomId;

    /**
     * Raw Y of the previous touch on btnBar, so each move event yields only its own delta.
     */
    float lastTouchY;

    /**
     * 聊天列表的最大显示高度，可通过推拉条将高度调低，但不能调高
     */
    private int chatListMaxHeight = 0;
    public int playerTotal;
    public int maxPlayers;

    /**
     * Round state fields kept public on the activity; none of the methods here read or change them
     * after their initial values.
     */
    public int roundNumber = 0;
    public int voteCount = 0;
    public int speakerIndex = 0;
    public int totalRounds = 0;
    public String inputWord = "";
    public String hintWord = "";
    public String answerText = "";

    public List<Integer> seatIndexes = new ArrayList<>();
    public List<Integer> votedSeats = new ArrayList<>();
    public List<Integer> eliminatedSeats = new ArrayList<>();
    public List<Integer> roleIndexes = new ArrayList<>();

    public List<CmdPacketExtension.DixitCard> dixitCards = null;

    public String gameTypeLabel = "";
    public String gameTypeId = "";

    /**
     * Compared with 4 (painter chat goes to guessFragment), 6 (mine page is told of joins and
     * leaves) and GAME_MODE_3 (chat height key); the applyGameTheme parameter of the same name
     * does not assign this field.
     */
    public int gameType = 0;

    /**
     * Room number without prefix or domain. onCreate derives it from roomId, and a successful
     * loadRoomInfo replaces it with the server's room_id; invites and the VIP room page use it.
     */
    private String roomNumber;
    /**
     * 当前聊天列表的高度，手动操作过之后，被修改为相应高度
     */
    private int chatListHeight = 0;
    /**
     * Polled every 500 ms by the round-start threads in onEventMainThread(StatusEvent); a waiting
     * round is delivered only after its flag reads true.
     */
    public boolean paintRoundReady = false;
    public boolean guessRoundReady = false;
    public boolean mineRoundReady = false;

    private Gson gson = new Gson();
    /**
     * 房间信息
     */
    private Room.RoomInfo roomInfo;
    /**
     * Copied from roomInfo when it loads; isFollower also follows FollowEvent and decides whether
     * in-room member invites are allowed.
     */
    private boolean isVip;
    private boolean isFollower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game_fragment);
        // Reads roomId before anything else; for the "entry" action this also joins the room over
        // XMPP before any view is bound.
        readIntentExtras();
        // Views must be bound here, before the lines below touch play_root_view, mRightButton,
        // lvChat, btnBar and sendPanel.
        ButterKnife.inject(this);
        // From here the onEventMainThread methods receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
        play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_wodi));
        // Upper bound for the drag-resized chat list: 220 times the value from
        // Tool.getScreenDensity, e.g. 660 px when it returns 3.0.
        chatListMaxHeight = (int) (Tool.getScreenDensity(this) * 220);
        // pageTags must be filled before the first showFragment call below, which throws for any
        // tag not in the list.
        initPageTags();

        findViewById(R.id.tv_set).setVisibility(View.VISIBLE);
        // Sets the starting list height from the screen size; the drag bar can change it
        // afterwards.
        adjustChatListHeight();

        mRightButton.setVisibility(View.GONE);
        // A room JID such as "r1234@host" gives title number "1234": the part before "@" is
        // lowercased only for the "r" check, and its first character is dropped.
        String room = SettingManager.getInstance().getRoomJid();
        if (!TextUtils.isEmpty(room)) {
            String[] temp = room.split("@");
            if(temp[0].toLowerCase().startsWith("r")){
                mTitle.setText(String.format(getString(R.string.title_room), temp[0].substring(1)));
            }
        }
        fragmentManager = getSupportFragmentManager();
        // 初始化页面，默认为准备页面
        this.showFragment(PREPARE_TAG, null);
        // Touching the chat closes the send panel's extra area and the soft keyboard; returning
        // false keeps normal list scrolling.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendPanel.closeExtra();
                AppRuntimeUtils.hideSoftInput(PlayGameFragmentActivity.this);
                return false;
            }
        });
        // Dragging the bar resizes lvChat: moving the finger up grows the list by the same number
        // of pixels. E.g. height 300 and a move from Y 800 to 790 gives delta 10 and height 310,
        // applied only when the list is taller than 25 and the result stays below
        // chatListMaxHeight.
        btnBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int chatHeight = lvChat.getHeight();
                        int chatWidth = lvChat.getWidth();
                        float delta = lastTouchY - event.getRawY();
                        // Updated on every move, so delta is per event rather than the total since
                        // ACTION_DOWN.
                        lastTouchY = event.getRawY();
                        if (Math.abs(delta) >= 1) {
                            if (chatHeight > 25) {
                                int height = chatHeight + (int) delta;
                                if (height < chatListMaxHeight) {
                                    // Fresh LinearLayout params keep the current width and replace
                                    // any earlier weight or margins.
                                    lvChat.setLayoutParams(new LinearLayout.LayoutParams(chatWidth, height));
                                    chatListHeight = height;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // chatListHeight is not set to 30 here, so the value saved below may still
                        // be 25 or less even though the list shows 30 px high.
                        if(chatListHeight <= 25){
                            // 拉到底部时不完全收起为0
                            lvChat.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 30));
                        }
                        // Mode 3 saves under its own key; a chatListHeight of 0 means no drag has
                        // resized the list yet, and nothing is saved.
                        if (gameType == GAME_MODE_3 && chatListHeight != 0) {
                            SettingManager.getInstance().setGameMode3ChatListHeight(chatListHeight);
                        } else if (chatListHeight != 0) {
                            SettingManager.getInstance().setChatListHeight(chatListHeight);
                        }
                        break;
                }
                return false;
            }
        });
        // Screen size is read after the touch handlers are set; they use screenWidth only on a
        // later release.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        sendPanel.setChatTarget(null, 1);
        sendPanel.addPluginFragments(savedInstanceState);

        // A roomId such as "r1234@conf" becomes "1234"; one without "@" is used whole. The result
        // is stored in SettingManager both as room number and cached room id, then used to load
        // room info.
        if (!TextUtils.isEmpty(roomId)) {
            if (roomId.contains("@")) {
                roomNumber = roomId.split("@")[0].substring(1);
            } else {
                roomNumber = roomId;
            }
            SettingManager.getInstance().setRoomNumber(roomNumber);
            SettingManager.getInstance().setCachedRoomId(roomNumber);
            loadRoomInfo(roomNumber);
        }
    }

    /**
     * roomId may be null or empty, in which case onCreate skips roomNumber and the room info load.
     */
    private void readIntentExtras() {
        roomId = getIntent().getStringExtra("roomId");
        String action = getIntent().getStringExtra("action");
        if ("entry".equals(action)) {
            // 进入房间场景
            XMPPCmdHelper.enterRoom(getApplicationContext());
        }
    }

    /**
     * Order matters only for readability; showFragment just checks membership.
     */
    private void initPageTags() {
        pageTags.add(PREPARE_TAG);
        pageTags.add(SPY_TAG);
        pageTags.add(LIAR_TAG);
        pageTags.add(PAINT_TAG);
        pageTags.add(GUESS_TAG);
        pageTags.add(DIXIT_TAG);
        pageTags.add(MINE_TAG);
        pageTags.add(PUNISH_TAG);
    }

    // 按房间信息设置发消息的频率和房间功能开关
    public void onEventMainThread(InputPanelEvent event) {
        // Each value is applied only when present and not the string "false"; any other text that
        // is not a number makes Integer.valueOf throw NumberFormatException.
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.sendMsgFrequence) && !"false".equals(roomInfo.sendMsgFrequence)) {
            sendPanel.setMsgFrequence(Integer.valueOf(roomInfo.sendMsgFrequence));
        }
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.roomFuncSwitch) && !"false".equals(roomInfo.roomFuncSwitch)) {
            sendPanel.setRoomFuncSwitch(Integer.valueOf(roomInfo.roomFuncSwitch));
        }
    }

    /**
     * Posts a room info request; on a zero error code the whole response is parsed into roomInfo,
     * VIP and follow flags are copied, and sendPanel gets the message frequency and function
     * switch. A failed request leaves roomInfo as it was.
     */
    private void loadRoomInfo(final String roomId) {
        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RoomInfoRequest roomInfoRequest = new RoomInfoRequest(roomId);
        PublicRequest publicRequest = new PublicRequest(roomInfoRequest);

        client.postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String rawData) {
                onResponse(requestBase, rawData);
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {

            }

            public void onResponse(RequestBase<String> request, String response) {
                int errorCode = Tool.handleErrorResponse(response);
                if (errorCode == 0) {
                    // Gson fills RoomInfo from the same JSON whose error code was just checked.
                    roomInfo = gson.fromJson(response, Room.RoomInfo.class);
                    if (roomInfo != null) {
                        isVip = roomInfo.isVip;
                        isFollower = roomInfo.isFollower;
                        // Falls back to the requested number when the response has no room_id.
                        roomNumber = TextUtils.isEmpty(roomInfo.room_id) ? roomId : roomInfo.room_id;
                    }
                    if (roomInfo != null && !TextUtils.isEmpty(roomInfo.sendMsgFrequence) && !"false".equals(roomInfo.sendMsgFrequence)) {
                        sendPanel.setMsgFrequence(Integer.valueOf(roomInfo.sendMsgFrequence));
                    }
                    if (roomInfo != null && !TextUtils.isEmpty(roomInfo.roomFuncSwitch) && !"false".equals(roomInfo.roomFuncSwitch)) {
                        sendPanel.setRoomFuncSwitch(Integer.valueOf(roomInfo.roomFuncSwitch));
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Transactions may be committed again after resume, so queued switches from showFragment
        // run on their next retry.
        isStateSaved = false;

    }

    // 状态保存后不能直接提交Fragment事务
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by showFragment and its retry runnable.
        isStateSaved = true;
    }

    @Override
    public void onDestroy() {
        // Stops music and clears pending handler work, then unregisters before posting
        // CloseGameRoomEvent, so the event only reaches other subscribers.
        Log.d(LOG_TAG, "onDestroy()");
        this.stopMusic();
        SettingManager.isInGame = false;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new CloseGameRoomEvent());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and ignored; leaving goes through onLeftButtonClick instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a progress dialog and posts a force-quit request for the room from the stored JID,
     * then, without waiting for the reply, leaves the XMPP room and empties the four UserInfoModel
     * collections. The reply's error code does not change anything that follows.
     */
    private void forceQuitRoom() {
        showProgressDialogWithMessage(DEFAULT_PROGRESS_VALUE, null);

        String room = SettingManager.getInstance().getRoomJid();
        if (!TextUtils.isEmpty(room)) {
            String[] temp = room.split("@");
            // Drops the first character of the local part, e.g. "r1234@host" gives "1234".
            String roomId = temp[0].substring(1);
            ForceQuitRequest request = new ForceQuitRequest(roomId);
            PublicRequest requestBase = new PublicRequest(request);
            InternetClient.getInstance(this).postRequest(requestBase, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> request, String response) {
                    onResponse(request, response);
                }

                @Override
                public void onFailed(RequestBase<String> request, NetworkResponse error) {

                }

                public void onResponse(RequestBase<String> request, String result) {
                    int errorCode = Tool.handleErrorResponse(result);
                    if (errorCode == 0) {
                    } else {

                    }
                }
            });
        }

        SettingManager.isInGame = false;
        //xmpp退房
        XMPPCmdHelper.leaveRoom(getApplicationContext());
        // 清除所有用户信息
        HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
        ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
        userList.clear();
        userMap.clear();
        playUserMap.clear();
        playUserList.clear();
    }

    @OnClick(R.id.left_button)
    public void onLeftButtonClick() {
        Tool.logDebug("<<<到底怎么回事:>>>" + SettingManager.isInGame + "   getRoundRoleStatus是" + SettingManager.getInstance().getRoundRoleStatus());
        if (SettingManager.isInGame && SettingManager.getInstance().getRoundRoleStatus().equals("player")) {
            new AlertDialog.Builder(this)
                    .setTitle("请三思")
                    .setMessage("游戏中退出，会损失大量的金币和积分......")
                    .setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    forceQuitRoom();


                                    finish();
                                    // Set again after finish(); forceQuitRoom has already cleared
                                    // it.
                                    SettingManager.isInGame = false;
                                }
                            })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

        } else {
            showProgressDialogWithMessage(DEFAULT_PROGRESS_VALUE, null);
            SettingManager.isInGame = false;
            //xmpp退房
            XMPPCmdHelper.leaveRoom(getApplicationContext());
            // 清除所有用户信息
            HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
            ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
            HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
            ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
            userList.clear();
            userMap.clear();
            playUserMap.clear();
            playUserList.clear();
        }
    }

    /**
     * 显示规则对话框
     */
    @OnClick(R.id.right_button)
    protected void showLiarRule() {
        LiarRuleDialog dialog = new LiarRuleDialog(this);
        dialog.show();
    }

    /**
     * Every call first sends an ActivityControllEvent with shouldFinish set to true. PUNISH_TAG starts
     * PunishActivity with gameTypeLabel and gameTypeId and leaves the fragments as they are. Any
     * other tag missing from pageTags throws IllegalArgumentException.
     */
    private void showFragment(final String pageTag, final String extra) {
        Config.logDebug("[[updateFragment]] try to show " + pageTag);
        this.postActivityControlEvent();

        if (!pageTags.contains(pageTag)) {
            throw new IllegalArgumentException("No Fragment support pageTag : " + pageTag);
        }

        if (PUNISH_TAG.equals(pageTag)) {
            //惩罚环节，打开惩罚页面
            Intent intent = new Intent();
            intent.setClass(this, PunishActivity.class);
            intent.putExtra("gameType", gameTypeLabel);
            intent.putExtra("gameTypeId", gameTypeId);
            startActivity(intent);
        } else {
            // The deferred switch runs 300 ms later on handler, and waits another 300 ms each
            // time isStateSaved is still true.
            if (!isStateSaved) {
                Log.d(LOG_TAG, "update fragment page : " + pageTag);
                this.switchToFragment(pageTag, extra);
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isStateSaved) {
                            handler.postDelayed(this, 300);
                            return;
                        }
                        PlayGameFragmentActivity.this.switchToFragment(pageTag, extra);
                    }
                }, 300);
            }
        }


    }

    /**
     * A tag already known to the FragmentManager only gets its visibility refreshed. Otherwise a
     * new page of the matching type is stored in fragmentMap and its typed field, added to
     * fragment_container under the tag, and then shown. showFragment never passes PUNISH_TAG here,
     * so each tag reaching this point has a branch.
     */
    private void switchToFragment(final String pageTag, final String extra) {
        Fragment fragment = fragmentManager.findFragmentByTag(pageTag);
        if (fragment != null) {
            refreshFragmentStatus(pageTag, extra);
        } else {
            if (PREPARE_TAG.equals(pageTag)) {
                fragmentMap.put(PREPARE_TAG, new PrepareGameFragment());
            } else if (SPY_TAG.equals(pageTag)) {
                spyFragment = new SpyGameFragment();
                fragmentMap.put(SPY_TAG, spyFragment);
            } else if (LIAR_TAG.equals(pageTag)) {
                liarFragment = new LiarGameFragment();
                fragmentMap.put(LIAR_TAG, liarFragment);
            } else if (PAINT_TAG.equals(pageTag)) {
                paintFragment = new PaintGameFragment();
                fragmentMap.put(PAINT_TAG, paintFragment);
            } else if (GUESS_TAG.equals(pageTag)) {
                guessFragment = new GuessGameFragment();
                fragmentMap.put(GUESS_TAG, guessFragment);
            } else if (DIXIT_TAG.equals(pageTag)) {
                dixitFragment = new DixitGameFragment();
                fragmentMap.put(DIXIT_TAG, dixitFragment);
            } else if (MINE_TAG.equals(pageTag)){
                mineFragment = new MineGameFragment();
                fragmentMap.put(MINE_TAG, mineFragment);
            }
            // Returns the entry just put, since every tag that reaches this point has a branch
            // above.
            Fragment targetFragment = fragmentMap.get(pageTag);
            if (!targetFragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.fragment_container, fragmentMap.get(pageTag), pageTag);
                // commit() runs later on the main thread, so the show/hide transaction from
                // refreshFragmentStatus is queued after this add.
                ft.commit();
            }
            refreshFragmentStatus(pageTag, extra);
        }
    }

    /**
     * Returning to the prepare page hides the timer and stops TimeLimitModel.
     */
    private void refreshFragmentStatus(String pageTag, String extra) {
        if (PREPARE_TAG.equals(pageTag)) {
            mTimeLimitTv.setVisibility(View.GONE);
            TimeLimitModel.getInstance().stop();
        }
        currentPageTag = pageTag;
        Fragment currentFragment = fragmentMap.get(pageTag);
        // Only SpyGameFragment receives the extra taken from a query-style path.
        if (currentFragment != null && currentFragment instanceof SpyGameFragment) {
            ((SpyGameFragment) currentFragment).updateExtra(extra);
        }

        // All fragments in fragmentMap go through one transaction: show() for the target tag and hide()
        // for every other tag. A fragment missing from fragmentMap is never part of this
        // transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (String fragPageTag : fragmentMap.keySet()) {
            if (fragPageTag.equals(pageTag)) {
                Config.logDebug("[[updateFragmentShowStatus]] show Fragment : " + fragPageTag);
                ft.show(fragmentMap.get(fragPageTag));
                Tool.logDebug("进入了游戏页里任意一个fragment。。。。");
            } else {
                Config.logDebug("[[updateFragmentShowStatus]] hide Fragment : " + fragPageTag);
                ft.hide(fragmentMap.get(fragPageTag));
            }
        }
        ft.commit();
        // Posted twice per switch: once at the start of showFragment and again here after the
        // commit.
        this.postActivityControlEvent();
        // Prepare and liar pages show the room number title; other pages use the stored game title
        // and keep the old title when it is empty.
        if (PREPARE_TAG.equals(pageTag) || LIAR_TAG.equals(pageTag)) {
            String room = SettingManager.getInstance().getRoomJid();
            if (!TextUtils.isEmpty(room)) {
                String[] temp = room.split("@");
                if(temp[0].toLowerCase().startsWith("r")){
                    mTitle.setText(String.format(getString(R.string.title_room), temp[0].substring(1)));
                }
            }
        } else {
            String title = SettingManager.getInstance().getGameTitle();
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }
        }
        if (!LIAR_TAG.equals(pageTag)) {
            mRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * This activity has no handler for ActivityControllEvent, so the event only reaches other
     * subscribers.
     */
    private void postActivityControlEvent() {
        ActivityControllEvent event = new ActivityControllEvent();
        event.shouldFinish = true;
        EventBus.getDefault().post(event);
    }

    /**
     * Only the answer "fail" closes the room: it returns RESULT_CANCELED with desc and reason
     * "answerFail", finishes and clears user state. "success", a null response and any other
     * answer are ignored.
     */
    public void onEventMainThread(ClientLogResponse response) {
        if (response != null) {
            if (!"success".equals(response.answer)) {
                if ("fail".equals(response.answer)) {
                    Intent intent = new Intent();
                    intent.putExtra("desc", response.desc);
                    intent.putExtra("reason", "answerFail");
                    setResult(RESULT_CANCELED, intent);
                    Log.i("finish_debug", "登录log被踢");
                    finish();
                    SettingManager.isInGame = false;
                    HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
                    ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
                    HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
                    ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
                    userList.clear();
                    userMap.clear();
                    playUserMap.clear();
                    playUserList.clear();
                }
            }
        }
    }

    /**
     * handleGroupChat runs for every status but acts only on GROUP_CHAT, so chat is handled though
     * no branch below names it. Join, NPC join and leave statuses also post an UpdateEvent with
     * needUpdate true once their handler returns.
     */
    public void onEventMainThread(final StatusEvent event) {
        boolean needRefreshUI = false;
        handleGroupChat(event);

        if (event.status == Utils.STATUS.START_PREPARE) {
            handleStartPrepare(event);
        } else if (event.status == Utils.STATUS.NETWORK_ERROR) {
            handleNetworkError(event);
        } else if (event.status == Utils.STATUS.USER_JOIN) {
            handleUserJoin(event);
            needRefreshUI = true;
        } else if (event.status == Utils.STATUS.NPC_JOIN) {
            handleUserJoin(event);
            needRefreshUI = true;
        } else if (event.status == Utils.STATUS.USER_LEAVE) {
            handleUserLeave(event);
            needRefreshUI = true;
        } else if (event.status == Utils.STATUS.SEND_ROSE) {
            handleSendRose(event);
        } else if (event.status == Utils.STATUS.RECV_ROSE) {
            showRoseAnimation(event);
        } else if (event.status == Utils.STATUS.KICK) {
            handleKick(event);
        } else if (event.status == Utils.STATUS.PUNISH) {
            handlePunish(event);
        } else if (event.status == Utils.STATUS.PAINT_START_ROUND) {
            // 等待画图页面准备好后再开始回合
            Thread waitRoundStart = new Thread(new Runnable() {
                // Polls paintRoundReady every 500 ms on this worker thread and stops after the
                // first true read. The loop has no other exit. The round goes to paintFragment on
                // the UI thread and is dropped if paintFragment is null or isAdded() returns false.
                int counter = 0;
                boolean running = true;
                StatusEvent statusEvent = event;

                @Override
                public void run() {
                    while (running) {
                        counter++;
                        if (paintRoundReady) {
                            PlayGameFragmentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (paintFragment != null && paintFragment.isAdded()) {
                                        paintFragment.onNewRound((CmdPacketExtension.CMDData) statusEvent.extraObj);
                                    }
                                }
                            });
                            running = false;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            waitRoundStart.start();
        } else if (event.status == Utils.STATUS.PLAY_MUSIC) {
            // Music plays only when enabled. On mobile data it downloads at once in the "traffic"
            // mode and otherwise after the user confirms the dialog; any other connected network
            // also asks first; with no network a toast is shown.
            if (SettingManager.getInstance().isMusicEnabled()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (NetworkUtils.isMobileNetwork(this)) {
                        if ("traffic".equals(SettingManager.getInstance().getMusicNetworkMode())) {
                            downloadMusic(event);
                        } else {
                            final SimpleAlertDialog simpleAlertDialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tip_diange_not_wifi), getResources().getString(R.string.str_tip_music_size));
                            simpleAlertDialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadMusic(event);
                                }
                            });
                            simpleAlertDialog.show();
                        }
                    } else {
                        final SimpleAlertDialog simpleAlertDialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tip_diange_not_wifi), getResources().getString(R.string.str_tip_music_size));
                        simpleAlertDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadMusic(event);
                            }
                        });
                        simpleAlertDialog.show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.tips_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (event.status == Utils.STATUS.GUESS_START_ROUND) {
            // Same wait-and-deliver loop as the paint round, for guessFragment and
            // guessRoundReady.
            Thread waitRoundStart = new Thread(new Runnable() {
                boolean running = true;
                StatusEvent statusEvent = event;

                @Override
                public void run() {
                    while (running) {
                        if (guessRoundReady) {
                            PlayGameFragmentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (guessFragment != null && guessFragment.isAdded()) {
                                        guessFragment.onNewRound((CmdPacketExtension.CMDData) statusEvent.extraObj);
                                    }
                                }
                            });
                            running = false;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            waitRoundStart.start();
        } else if (event.status == Utils.STATUS.MINE_START) {
            // Mine games start through startGame with true once mineRoundReady reads true; the
            // page must still be added when the UI runnable runs.
            Thread waitRoundStart = new Thread(new Runnable() {
                boolean running = true;
                StatusEvent statusEvent = event;
                @Override
                public void run() {
                    while (running) {
                        if (mineRoundReady) {
                            PlayGameFragmentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mineFragment != null && mineFragment.isAdded()) {
                                        mineFragment.startGame((CmdPacketExtension.CMDData)statusEvent.extraObj, true);
                                    }
                                }
                            });
                            running = false;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            waitRoundStart.start();
        }

        if (needRefreshUI) {
            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.needUpdate = true;
            EventBus.getDefault().post(updateEvent);
        }
    }

    /**
     * Takes the URL from the packet's "cmd" extension and downloads it; a finished download with a
     * response starts KTVService with the local path. A packet without the extension does nothing.
     */
    private void downloadMusic(StatusEvent event) {
        CmdPacketExtension cmdPacketExtension = (CmdPacketExtension) event.packet.getExtension("cmd", "http://sswd");
        if (cmdPacketExtension != null) {
            String url = cmdPacketExtension.url;
            Toast.makeText(this, getResources().getString(R.string.str_tip_start_download), Toast.LENGTH_SHORT).show();
            FileDownloader.getInstance().postRequest(new DownloadRequest(url, new DownloadRequest.DownloadListener() {
                @Override
                public void onDownloadProcess(int read, int total) {
                }

                @Override
                public void onDownloadFinished(int status, Object response) {
                    if (response != null) {
                        DownloadResponse downloadResponse = (DownloadResponse) response;
                        String loadPath = downloadResponse.getRawLocalPath();
                        startMusicService(loadPath);
                    }
                }
            }));
        }
    }

    /**
     * An empty path leaves the service unstarted.
     */
    private void startMusicService(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setClass(this, KTVService.class);
            intent.putExtra("musicPath", path);
            startService(intent);
        }
    }

    /**
     * Ignores the host and empty ids. A new id gets a UserInfo with name, icon and gender and is
     * added to both the room map and the id list, so duplicates are never listed twice. A known id
     * is marked as not left, its name and icon are refreshed, and in game type 6 mineFragment is
     * told of the rejoin.
     */
    private void handleUserJoin(StatusEvent event) {
        Config.logDebug("[[PlayGameFragmentActivity::handleJoin]] event : " + event.toString());

        String userId = (String) event.extraObj;
        if ("host".equals(userId) || TextUtils.isEmpty(userId)) {
            return;
        }
        HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
        ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
        if (!userMap.containsKey(userId)) {
            // 只把新用户加入列表，不能重复加入同一个用户
            UserInfo user = new UserInfo();
            user.uid = userId;
            Presence presence = (Presence) event.packet;
            user.imgUrlSmall = UserInfoExtension.from(presence).iconurl;
            user.name = UserInfoExtension.from(presence).username;
            userMap.put(userId, user);
            userList.add(userId);
            Config.logDebug("[[PlayGameFragmentActivity::handleJoin]] Add one User : " + user.name);
            // NPC status is set only for new users; a rejoining user keeps the flag from first
            // entry.
            if (event.status == Utils.STATUS.NPC_JOIN) {
                user.isNPC = true;
            } else {
                user.isNPC = false;
            }
            // The local user's gender comes from settings; others come from the presence's
            // userInfo extension and stay unset when it is absent.
            if (userId.equals(SettingManager.getInstance().getUid())) {
                user.gender = SettingManager.getInstance().getGender();
            } else {
                UserInfoExtension userExtension = (UserInfoExtension) presence.getExtension("userInfo", "http://sswd.com");
                if (userExtension != null) {
                    user.gender = userExtension.gender;
                }
            }
        } else {
            UserInfo user = userMap.get(userId);
            user.isLeft = false;
            user.uid = userId;
            Presence presence = (Presence) event.packet;
            user.imgUrlSmall = UserInfoExtension.from(presence).iconurl;
            user.name = UserInfoExtension.from(presence).username;
            switch (gameType) {
                case 6:
                    if(mineFragment != null) mineFragment.onUserRejoin(userId);
                    break;
                default:
                    break;
            }
            Config.logDebug("[[PlayGameFragmentActivity::handleJoin]] update one User : " + user.name);
        }
    }

    /**
     * Three cases. The host or an empty id closes the room, returning RESULT_OK with uid and msg
     * when msg is set. This user's own id clears the stored room JID, cached id and extra, then
     * closes. Anyone else is only marked as left, and in game type 6 the leave is forwarded to
     * mineFragment.
     */
    private void handleUserLeave(StatusEvent event) {
        String userId = (String) event.extraObj;
        if ("host".equals(userId) || TextUtils.isEmpty(userId)) {
            AppRuntimeUtils.resetRuntimeState();
            if (!TextUtils.isEmpty(event.msg)) {
                Intent data = new Intent();
                data.putExtra("uid", userId);
                data.putExtra("msg", event.msg);
                setResult(RESULT_OK, data);
            }
            Log.d("finish_debug", "因为法官离开被踢");

            XMPPCmdHelper.leaveRoom(getApplicationContext());
            finish();

            SettingManager.isInGame = false;
            // 清除所有用户信息
            HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
            ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
            HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
            ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
            userList.clear();
            userMap.clear();
            playUserMap.clear();
            playUserList.clear();
            return;
        } else if (SettingManager.getInstance().getUid().equals(userId)) {
            if (!TextUtils.isEmpty(event.msg)) {
                Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show();
            }
            AppRuntimeUtils.resetRuntimeState();
            dismissProgressDialog();
            SettingManager.getInstance().setRoomJid(null);
            SettingManager.getInstance().setCachedRoomId(null);
            SettingManager.getInstance().setRoomExtra(null);
            Log.d("finish_debug", "法官主动踢我");

            finish();

            SettingManager.isInGame = false;
            // 清除所有用户信息
            HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
            ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
            HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
            ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
            userList.clear();
            userMap.clear();
            playUserMap.clear();
            playUserList.clear();

            return;
        } else {
            UserInfo user = UserInfoModel.getInstance().getRoomUserMap().get(userId);
            if (user != null) {
                user.isLeft = true;
            }
        }
        switch (gameType) {
            case 6:
                if(mineFragment != null) mineFragment.onUserLeave(userId);
                break;
            default:
                break;
        }
    }


    /**
     * Finishes the room and marks XMPP as disconnected, so the next onResume of this class calls
     * XMPPCmdHelper.reconnect.
     */
    private void handleNetworkError(StatusEvent event) {
        this.postActivityControlEvent();
        AppRuntimeUtils.resetRuntimeState();
        //因为网络异常被踢
        Log.d("finish_debug", "网络异常被踢");
        finish();
        AppRuntimeUtils.isXmppConnected = false;
        SettingManager.isInGame = false;
        // 清除所有用户信息
        HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();
        ArrayList<String> userList = UserInfoModel.getInstance().getRoomUserIdList();
        userList.clear();
        userMap.clear();
        playUserMap.clear();
        playUserList.clear();
        SettingManager.getInstance().setRoomJid(null);

    }

    /**
     * Resets each playing user's round fields before clearing playUserMap, so UserInfo objects
     * still held by the playing user list, which is not cleared here, start the next round clean.
     * The prepare page is then shown through onFragmentInteraction.
     */
    private void handleStartPrepare(StatusEvent event) {
        Log.d(LOG_TAG, "handle prepare");
        AppRuntimeUtils.resetRuntimeState();
        SettingManager.isInGame = false;
        SettingManager.isPlaying = false;
        HashMap<String, UserInfo> playUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        for (UserInfo userInfo : playUserMap.values()) {
            userInfo.canVote = false;
            userInfo.roundVoteUsername.clear();
            userInfo.inputWord = null;
            userInfo.isDead = false;
            userInfo.status = null;
            userInfo.word = null;
            userInfo.position = 0;
            userInfo.readyStatus = false;
        }
        playUserMap.clear();
        onFragmentInteraction(Uri.parse("http://prepare"));
    }

    /**
     * Maps the extension type to the adapter's type code: "3" text to 3, "2" image to 1 with
     * thumbnail and raw URLs joined by "###", "1" sound to 2. Without an extension, or for any
     * other type, event.msg is kept with type 0.
     */
    private void handleGroupChat(StatusEvent event) {
        if (event.status == Utils.STATUS.GROUP_CHAT) {
            String content = event.msg;
            int type = 0;
            ChatPacketExtension chatExt = (ChatPacketExtension) event.extraObj;
            if (chatExt != null) {
                if ("3".equals(chatExt.type)) {//文字
                    content = chatExt.content;
                    type = 3;
                } else if ("2".equals(chatExt.type)) {//图片
                    content = chatExt.imageUrlThumbnail + "###" + chatExt.imageUrlRaw;
                    type = 1;
                } else if ("1".equals(chatExt.type)) {//声音
                    content = chatExt.soundUrl;
                    type = 2;
                }
            }
            ChatLog chatLog = new ChatLog();
            // Messages without a sender or from "host" show as the host with a fixed uid. An
            // unknown sender leaves the ChatLog fields null, and the entry is still added.
            if (TextUtils.isEmpty(event.fromUid) || "host".equals(event.fromUid)) {
                chatLog.userName = getString(R.string.chat_user_host);
                chatLog.content = content;
                chatLog.isHost = true;
                chatLog.type = type;
                chatLog.uid = "10000001";

            } else {
                UserInfo user = UserInfoModel.getInstance().getRoomUserMap().get(event.fromUid);
                if (user != null) {
                    chatLog.isHost = false;
                    chatLog.userName = user.name;
                    chatLog.content = content;
                    chatLog.type = type;
                    chatLog.uid = user.uid;
                }
            }
            // In game type 4, chat from the current painter goes to guessFragment instead of the
            // list.
            if (gameType == 4 && guessFragment != null && guessFragment.painterUid.equals(chatLog.uid)) {
                guessFragment.onPainterChat(chatLog);
            } else {
                chatLogs.add(chatLog);
                // The adapter is created on the first entry; later entries refresh it and scroll
                // to the last row.
                if (chatLogs.size() == 1) {
                    chatAdapter = new SmallChatListAdapter(this, chatLogs);
                    lvChat.setAdapter(chatAdapter);
                    chatAdapter.setCallbackListener(new SmallChatListAdapter.OnCallbackListener() {
                        @Override
                        public void onUserLongClick(String user) {
                            sendPanel.insertText("@" + user + " ");
                        }

                        @Override
                        public void onUserClick(String uid) {
                            AppRuntimeUtils.showUserInfo(PlayGameFragmentActivity.this, uid);
                        }
                    });
                } else {
                    chatAdapter.notifyDataSetChanged();
                    lvChat.smoothScrollToPosition(lvChat.getCount() - 1);
                }
            }
        } else {
            Config.logDebug("updateStatus :: " + event.msg);
        }
    }

    /**
     * Joins chatLogs into one coloured text: host lines in gray2, other senders' names in coin and
     * content in white, each ending in a newline. The last entry has no newline and is always
     * formatted as a user line, even from the host. Returns null for an empty list.
     */
    private SpannableStringBuilder buildChatText() {
        SpannableStringBuilder builder = null;

        if (chatLogs.size() > 0) {
            int len = chatLogs.size();
            builder = new SpannableStringBuilder();
            for (int i = 0; i < len - 1; i++) {
                ChatLog msgItem = chatLogs.get(i);
                if (msgItem.isHost) {
                    // 显示法官的消息记录时使用的是浅灰色
                    // 消息格式为： "法官 : 消息内容"
                    appendSpan(builder, msgItem.userName + " : " + msgItem.content + "\n", new ForegroundColorSpan(getResources().getColor(R.color.gray2)),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 消息格式为： "用户 : 消息内容"
                    appendSpan(builder, msgItem.userName + " : ", new ForegroundColorSpan(getResources().getColor(R.color.coin)),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    appendSpan(builder, msgItem.content + "\n", new ForegroundColorSpan(getResources().getColor(R.color.white)),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            ChatLog msgItem = chatLogs.get(len - 1);
            appendSpan(builder, msgItem.userName + " : ", new ForegroundColorSpan(getResources().getColor(R.color.coin)),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            appendSpan(builder, msgItem.content, new ForegroundColorSpan(getResources().getColor(R.color.white)),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }


    /**
     * Applies what to exactly the appended range: e.g. a builder of length 5 plus "ab" spans 5 to
     * 7.
     */
    public SpannableStringBuilder appendSpan(SpannableStringBuilder builder, CharSequence text, Object what, int flags) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), flags);
        return builder;
    }

    @OnClick(R.id.fragment_container)
    protected void onFragmentContainerClick() {
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
        final String pageTag = uri.toString();
        Config.logDebug("[[onFragmentInteraction]] switch to Path : " + pageTag);

        Tool.logError("PATH具体是：" + pageTag);

        if (!TextUtils.isEmpty(pageTag)) {
            if (pageTag.endsWith("liar_start")) {
                lvChat.setVisibility(View.VISIBLE);
                showFragment(LIAR_TAG, null);
            } else if (pageTag.endsWith("paint_start")) {
                lvChat.setVisibility(View.VISIBLE);
                showFragment(PAINT_TAG, null);
            } else if (pageTag.endsWith("guess_start")) {
                showFragment(GUESS_TAG, null);
                lvChat.setVisibility(View.VISIBLE);
            } else if (pageTag.endsWith("dixit_start")) {
                showFragment(DIXIT_TAG, null);
                lvChat.setVisibility(View.VISIBLE);
            } else if (pageTag.endsWith("mine_start")) {
                showFragment(MINE_TAG, null);
                lvChat.setVisibility(View.VISIBLE);
            } else if (pageTag.endsWith("start")) {
                lvChat.setVisibility(View.VISIBLE);
                showFragment(SPY_TAG, null);
            } else if (pageTag.endsWith("punish")) {
                lvChat.setVisibility(View.VISIBLE);
                showFragment(PUNISH_TAG, null);
            } else if (pageTag.endsWith("prepare")) {
                lvChat.setVisibility(View.VISIBLE);
                showFragment(PREPARE_TAG, null);
            } else if (pageTag.contains("?")) {
                String[] tmps = pageTag.split("\\?");
                if (tmps != null && tmps.length == 2) {
                    String tag = tmps[0];
                    String extra = tmps[1];
                    if (tag.endsWith("start")) {
                        lvChat.setVisibility(View.VISIBLE);
                        showFragment(SPY_TAG, extra);
                    }
                }
            }
        }
    }

    /**
     * Stores the host's punishment text in runtimeCache under "punish_first_item", then opens the
     * punishment page through the "punish" path.
     */
    private void handlePunish(StatusEvent event) {
        ChatListItem item = new ChatListItem();
        item.uid = "host";
        item.content = (String) event.extraObj;
        item.username = "法官";
        AppRuntimeUtils.runtimeCache.put("punish_first_item", item);
        onFragmentInteraction(Uri.parse("http://punish"));
    }

    /**
     * Replaces any fragment tagged "dialog" with an EditDialogFragment carrying the target uid, in
     * one transaction; an empty uid does nothing.
     */
    private void showSendRoseDialog(String target) {
        if (!TextUtils.isEmpty(target)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle data = new Bundle();
            data.putString("uid", target);
            ft.add(EditDialogFragment.newInstance(getResources().getString(R.string.str_send_rose_title), 2, data), "dialog");
            ft.commit();
        }
    }

    @Override
    public void onDialogConfirm(String rosesCount, String tag, Bundle extras) {
        if (!TextUtils.isEmpty(rosesCount)) {
            XMPPCmdHelper.sendRose(this, extras.getString("uid"), rosesCount);
            // 隐藏表情键盘
            EmojiKeyboardUtils.hideKeyboard(this);
            InternetClient client = InternetClient.getInstance(this);
            GetScoreAndMoneyRequest getScoreAndMoneyRequest = new GetScoreAndMoneyRequest();
            PublicRequest publicRequest = new PublicRequest(getScoreAndMoneyRequest);
            client.postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> request, String response) {
                    onResponse(request, response);
                }

                @Override
                public void onFailed(RequestBase<String> request, NetworkResponse error) {

                }

                public void onResponse(RequestBase<String> request, String result) {
                    int errorCode = Tool.handleErrorResponse(result);
                    if (errorCode == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String score = jsonObject.has("score") ? jsonObject.getString("score") : "0";
                            SettingManager.getInstance().setScore(score);
                            String money = jsonObject.has("money") ? jsonObject.getString("money") : "0";
                            SettingManager.getInstance().setMoney(money);
                            String level = jsonObject.has("level") ? jsonObject.getString("level") : "1";
                            SettingManager.getInstance().setLevel(level);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onDialogCancel() {
    }

    private void handleSendRose(StatusEvent event) {
        if (!TextUtils.isEmpty(event.msg)) {
        }
    }

    /**
     * birthRate is parsed as an int and used as the initial flower count, capped at 200. The six
     * colour names use bundled drawables; any other fileName is loaded by Glide, scaled to
     * normal_flower_size and animated the same way once the bitmap is ready.
     */
    private void showRoseAnimation(StatusEvent event) {
        if (event.extraObj != null) {
            final int rate = Integer.valueOf(((CmdPacketExtension) event.extraObj).birthRate);
            switch (((CmdPacketExtension) event.extraObj).fileName) {
                case "red":
                    Bitmap redBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_red);
                    showFlowerConfetti(container, redBitmap, rate);
                    break;
                case "blue":
                    Bitmap blueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_blue);
                    showFlowerConfetti(container, blueBitmap, rate);
                    break;
                case "yellow":
                    Bitmap yellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_yellow);
                    showFlowerConfetti(container, yellowBitmap, rate);
                    break;
                case "white":
                    Bitmap whiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_white);
                    showFlowerConfetti(container, whiteBitmap, rate);
                    break;
                case "purple":
                    Bitmap purpleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_purple);
                    showFlowerConfetti(container, purpleBitmap, rate);
                    break;
                case "pink":
                    Bitmap pinkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower_pink);
                    showFlowerConfetti(container, pinkBitmap, rate);
                    break;
                default:

                    Glide.with(this)
                            .load(((CmdPacketExtension) event.extraObj).fileName)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                    final Bitmap flowerBitmap = ImageUtils.scaleBitmap(resource,
                                            getResources().getDimensionPixelSize(R.dimen.normal_flower_size),
                                            getResources().getDimensionPixelSize(R.dimen.normal_flower_size));
                                    ConfettoGenerator generator = new ConfettoGenerator() {
                                        @Override
                                        public Confetto generateConfetto(Random rand) {
                                            return new BitmapConfetto(flowerBitmap);
                                        }
                                    };
                                    ConfettiSource source = new ConfettiSource(0, -getResources().getDimensionPixelSize(R.dimen.normal_flower_size), container.getWidth(), -getResources().getDimensionPixelSize(R.dimen.normal_flower_size));
                                    ConfettiManager confettiManager = new ConfettiManager(PlayGameFragmentActivity.this, generator, source, container);
                                    confettiManager.setNumInitialCount(rate > 200 ? 200 : rate)
                                            .setEmissionRate(10.0F)
                                            .setVelocityY(400.0F, 200.0F)
                                            .setInitialRotation(90, 90) //飘落角度
                                            .animate();
                                }
                            });
                    break;
            }
        }
    }

    /**
     * The source line spans the container's width one flower size above its top, so flowers enter
     * from outside the view. The count is capped: e.g. rate 350 becomes 200, rate 50 stays 50.
     */
    private void showFlowerConfetti(ViewGroup container, final Bitmap bitmap, int rate) {
        ConfettoGenerator generator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random rand) {
                return new BitmapConfetto(bitmap);
            }
        };
        ConfettiSource source = new ConfettiSource(0, -getResources().getDimensionPixelSize(R.dimen.normal_flower_size), container.getWidth(), -getResources().getDimensionPixelSize(R.dimen.normal_flower_size));
        ConfettiManager confettiManager = new ConfettiManager(this, generator, source, container);
        rate = rate > 200 ? 200 : rate;
        confettiManager.setNumInitialCount(rate)
                .setEmissionRate(10.0F)
                .setVelocityY(400.0F, 200.0F)
                .setInitialRotation(90, 90) //飘落角度
                .animate();
    }


    @Override
    public void onDialogViewClick(View v, Bundle data) {
        switch (v.getId()) {
            case R.id.rl_rule:
                RuleDialogFragment.createBuilder(PlayGameFragmentActivity.this, PlayGameFragmentActivity.this.getSupportFragmentManager())
                        .setGravity(Gravity.TOP)
                        .setWindowY((int) (50 * Tool.getScreenDensity(this)))
                        .setGameType(gameTypeId)
                        .show();
                break;
            case R.id.vip_room_info:
                Intent intent = new Intent(this, VipRoomActivity.class);
                intent.putExtra("roomId", roomNumber);
                intent.putExtra("follower", isFollower);
                startActivity(intent);
                break;
            case R.id.btn_quit:
                onLeftButtonClick();
                break;
        }
    }

    @OnClick(R.id.tv_set)
    protected void onSettingClick() {
        PlayGameSettingDialog.createBuilder(PlayGameFragmentActivity.this, PlayGameFragmentActivity.this.getSupportFragmentManager())
                .setGravity(Gravity.TOP)
                .setWindowY((int) (80 * Tool.getScreenDensity(this)))
                .setRoomVip(isVip)
                .setFollower(isFollower)
                .setRoomId(roomId)
                .setQuit(true)
                .show();
    }

    /**
     * Only shows the message; the room stays open.
     */
    private void handleKick(StatusEvent event) {
        if (!TextUtils.isEmpty(event.msg)) {
            Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDialogFragment.dispatchActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
        if (REQUEST_CODE_CHAT_ACTION == requestCode && RESULT_OK == resultCode && data != null) {
            if (data.getBooleanExtra("send_rose", false)) {
                String uid = data.getStringExtra("uid");
                showSendRoseDialog(uid);
            } else if (data.getBooleanExtra("at_ta", false)) {
                String username = data.getStringExtra("username");
                sendPanel.insertText("@" + username + " ");
            }
        }
    }



    /**
     * 先计算屏幕可用高度，再减去页面保留的高度算出聊天列表的高度
     */
    private void adjustChatListHeight() {
        // E.g. a 1920 px screen at density 3.0 with a 72 px status bar: 1920 - 72 - 1410 = 438 px
        // for the list. A negative result is clamped to 0.
        int page_keep_height = (int) (470 * getResources().getDisplayMetrics().density);
        int status_bar_height;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screen_height = metrics.heightPixels;
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int status_height = rectangle.top;
        // An empty visible frame has top 0, so 20 density units stand in for the status bar.
        if (status_height <= 0) {
            // 状态栏高度
            status_bar_height = (int) (20 * metrics.density);
        } else {
            // 状态栏高度
            status_bar_height = status_height;
        }
        int available_screen_height = screen_height - status_bar_height;
        int keyboardHeightPx = available_screen_height - page_keep_height;
        if (keyboardHeightPx <= 0) {
            keyboardHeightPx = 0;
        }
        ViewGroup.LayoutParams params = lvChat.getLayoutParams();
        params.height = keyboardHeightPx;
        lvChat.setLayoutParams(params);
    }

    /**
     * Only writes the number into tvTitleTime and hides mTimeLimitTv. The prepare page, a
     * timed-out spy page, a liar page whose isShoutDialogShowing() is true, a stopped timer or a negative
     * remainTime all hide it.
     */
    public void onEventMainThread(TimeLimitEvent event) {
        if (PREPARE_TAG.equals(currentPageTag)) {
            mTimeLimitTv.setVisibility(View.GONE);
        } else {
            if (SPY_TAG.equals(currentPageTag)) {
                Fragment tmp = fragmentMap.get(SPY_TAG);
                if (tmp != null && tmp instanceof SpyGameFragment && ((SpyGameFragment) tmp).isTimeout()) {
                    mTimeLimitTv.setVisibility(View.GONE);
                    return;
                }
            } else if (LIAR_TAG.equals(currentPageTag)) {
                Fragment tmp = fragmentMap.get(LIAR_TAG);
                if (tmp != null && tmp instanceof LiarGameFragment && ((LiarGameFragment) tmp).isShoutDialogShowing()) {
                    mTimeLimitTv.setVisibility(View.GONE);
                    return;
                }
            }
            if (event.isRunning && event.remainTime >= 0) {
                tvTitleTime.setText(String.valueOf(event.remainTime));
            } else {
                mTimeLimitTv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Unlike the drag handler, it fills the parent width and does not update chatListHeight or
     * saved settings.
     */
    public void setChatListHeight(int h) {
        lvChat.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingManager.isInGameRoom = true;
        if (!AppRuntimeUtils.isXmppConnected) {
            XMPPCmdHelper.reconnect(getApplicationContext());
        }
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setGameTypeText(String text) {
        tvGameType.setText(text);
    }

    public String getTitleText() {
        return mTitle.getText().toString();
    }

    public void onPageReset() {
    }

    /**
     * Stores the label and type id later passed to PunishActivity and the rules dialog, then
     * colours the page by type: "2" also colours the title bar, "3" and "4" share the liar
     * background, and unknown ids fall back to the look of "1".
     */
    public void applyGameTheme(String gameTypeStr, String gameType) {
        gameTypeLabel = gameTypeStr;
        gameTypeId = gameType;
        tvGameType.setText(gameTypeStr);
        String typeId = gameType;
        switch (typeId) {
            case "1":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_wodi));
                break;
            case "2":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.game_bg_paint));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_paint));
                break;
            case "3":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_liar));
                break;
            case "4":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_liar));
                break;
            case "5":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_dixit));
                break;
            case "6":
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_guess));
                break;
            case "7" :
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_mine));
                break;
            default:
                findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                play_root_view.setBackgroundColor(getResources().getColor(R.color.game_bg_wodi));
                break;
        }
    }

    public void setTimeText(String text) {
        tvTitleTime.setText(text);
    }

    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    /**
     * Keeps isFollower current so the settings dialog and member invites see the latest follow
     * state.
     */
    public void onEventMainThread(FollowEvent event) {
        isFollower = event.isFollow();
    }

    /**
     * requestWindowFeature must run before setContentView, as Android requires.
     */
    class LiarRuleDialog extends Dialog {

        public LiarRuleDialog(Context context) {
            super(context, R.style.tips_dialog);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setContentView(R.layout.dialog_liar_rule);
        }

    }

    /**
     * 邀请好友进入房间，并上报邀请
     */
    public void onEventMainThread(SelectUserEvent event) {
        String targetUid = null;
        // Type 16 sends a friend a chat message naming the room; type 17 sends a room invite. Both
        // then report the invite; for any other type targetUid stays null and the report is still
        // sent.
        switch (event.type) {
            case 16:
                targetUid = event.friend.getUserId();
                String msg = String.format(getString(R.string.invite_friend_to_game_room), roomNumber);
                XMPPCmdHelper.sendChatMessage(getApplicationContext(), targetUid, "0", msg, null, null, null);
                break;
            case 17:
                targetUid = event.user.uid;
                XMPPCmdHelper.inviteToRoom(this, targetUid, roomNumber);
                break;
        }

        // The report runs on an IO thread and shows a success toast on the main thread; failures
        // are ignored.
        subscriptions.add(apiService.notifyInvitedUser(targetUid, roomNumber, gameTypeId, SettingManager.getInstance().getUserName(), event.type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleInviteResult((HttpResult) data);
                    }
                    @Override
                    protected void onFailure(ApiException e) {
                    }
                    protected void handleInviteResult(HttpResult<String> object) {
                        showToast("邀请成功");
                    }
                }));
    }

    /**
     * Type 1 opens friend invites. Type 2 opens room member invites for followers and otherwise
     * explains that following the room is required.
     */
    public void onEventMainThread(GameInviteEvent event) {
        switch (event.type) {
            case 1:
                IntentManager.startInviteFriendActivity(this);
                break;
            case 2:
                if (isFollower) {
                    IntentManager.startInviteRoomMemberActivity(this, roomNumber);
                } else {
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setTitle("只有粉丝才能邀请同房好友")
                            .setMessage("你可以点击右上角设置-关注房间")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * Posts MusicEvent(0) instead of touching KTVService directly; onDestroy calls this.
     */
    public void stopMusic(){
        MusicEvent event = new MusicEvent(0);
        EventBus.getDefault().post(event);
    }

    /**
     * One chat row built by handleGroupChat: type 0 plain message, 1 image, 2 sound, 3 text. For
     * images content holds the thumbnail and raw URLs joined by "###". toString leaves out type
     * and uid.
     */
    public static class ChatLog {
        public String userName;
        public String content;
        public boolean isHost;
        public int type;
        public String uid;

        @Override
        public String toString() {
            return "ChatLog{" +
                    "user='" + userName + '\'' +
                    ", content='" + content + '\'' +
                    ", isHost=" + isHost +
                    '}';
        }
    }
}
