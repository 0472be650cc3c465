/*
 * Drives the home screen's list of game entries and the paths from it into a game room. On view
 * creation it subscribes to EventBus, fills the RecyclerView adapter and starts requests for a
 * notice flag and for game types; each resume refreshes the game list, profile, score and money.
 * Creating, joining or entering a room goes through XMPPCmdHelper. When the XMPP connection is
 * down, it logs in first and records the intended action in loginFromQuickLaunch, isCreateRoom,
 * isJoinRoom, pendingRoomId and pendingGameType, and the LOGIN_SUCCESS handler replays that
 * action. Room server replies arrive as Utils.StatusEvent and open PlayGameFragmentActivity with
 * request code 2000, whose result onActivityResult handles.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.beldavia.Tool;
import com.beldavia.request.GetScoreAndMoneyRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.ShouldNoticeRequest;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.michael.corelib.config.CoreConfig;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.NetworkUtils;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.common.util.StringUtil;
import com.zalvotec.common.util.ToastManager;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.config.AppRuntime;
import com.zalvotec.config.Config;
import com.zalvotec.model.Game;
import com.zalvotec.model.OptionItem;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.api.CheckUpdateRequest;
import com.zalvotec.protocol.network.api.ClientLogRequest;
import com.zalvotec.protocol.network.api.ClientLogResponse;
import com.zalvotec.protocol.network.api.GetGameListRequest;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.iq.CreateRoomPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.WantJoinPacketExtension;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.activity.CocosGameActivity;
import com.zalvotec.who.activity.MissionActivity;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.activity.RoomActivity;
import com.zalvotec.who.activity.SlaveActivity;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.event.GameRefreshEvent;
import com.zalvotec.who.event.LoginTimeEvent;
import com.zalvotec.who.event.RoomDialogEvent;
import com.zalvotec.who.event.UserInfoEvent;
import com.zalvotec.who.event.rx.BadgeEvent;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.login.SplashActivity;
import com.zalvotec.who.recycler.DividerItemDecoration;
import com.zalvotec.who.recycler.EntryRecyclerAdapter;
import com.zalvotec.who.recycler.ReboundItemAnimator;
import com.zalvotec.who.widget.SimpleAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener and as the target of the room-number edit dialog. The host
 * activity must be a BaseActivity, because several paths cast getActivity() to it.
 */
public class EntryFragment extends BaseFragment implements DialogFragmentCallback, EntryRecyclerAdapter.OnEntryActionClickListener {

    private static final String TAG = EntryFragment.class.getSimpleName();
    /**
     * Fragment tag of the room-number dialog. showRoomIdDialog uses it to find and remove a stale
     * copy, and onDialogConfirm only acts on callbacks carrying this tag.
     */
    public static final String DIALOG_TAG = "dialog_roomId";
    /**
     * Shared by all instances. onResume resets it to false, and while it is false each room launch
     * unregisters this fragment from EventBus, so room events stop reaching the list screen until
     * the next resume.
     */
    public static boolean isRoomEntering = false;
    /**
     * Set from LoginTimeEvent; the LOGIN_SUCCESS branch subtracts it from the current time to
     * report login duration.
     */
    private long loginTimeMillis;

    private RecyclerView recyclerView;
    /**
     * Runs the game-list rebuild and the delayed removal dialog; onDestroy drops all of its
     * pending callbacks so none run after teardown.
     */
    private Handler handler = new Handler();

    /**
     * True while a login started by a room action is in flight; the LOGIN_SUCCESS handler then
     * replays the recorded action and clears the flag.
     */
    private boolean loginFromQuickLaunch;
    private boolean isCreateRoom;
    private boolean isJoinRoom;
    /**
     * Target passed to wantJoinRoom after a deferred login; enterGame stores a game type here.
     */
    private String pendingRoomId;
    /**
     * Game type for createGameRoom after a deferred login; null makes the login handler call
     * createRoom instead.
     */
    private String pendingGameType;
    /**
     * Rebuilt on each accepted game-list response, with a synthetic first entry followed by the
     * server's games.
     */
    private CopyOnWriteArrayList<Game> gameItems = new CopyOnWriteArrayList<>();
    /**
     * Counts game-list requests not yet settled. A response is applied only when the count is at
     * most 1, and every outcome sets it back to 0.
     */
    private AtomicInteger gameListRequestCount = new AtomicInteger(0);

    private EntryRecyclerAdapter adapter;
    /**
     * Badge value for the synthetic first entry, kept as a string. It starts at "0", the notice
     * request overwrites it, and opening that entry resets it to "0".
     */
    private String slaveRedDot = "0";

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static EntryFragment newInstance() {
        EntryFragment fragment = new EntryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDestroy() {
        // Teardown unregisters from EventBus, cancels handler work and logs out of XMPP only when
        // a connection exists. It also clears the shared loginHandled flag so the next
        // LOGIN_SUCCESS is processed in full again.
        EventBus.getDefault().unregister(this);
        this.handler.removeCallbacksAndMessages(null);
        if (XMPPService.getInstance() != null && XMPPService.getInstance().getXmppManager() != null && XMPPService.getInstance().getXmppManager().isConnected()) {
            XMPPCmdHelper.logout(App.getContext());
        }

        AppRuntimeUtils.loginHandled = false;
        // A non-zero pendingTaskId marks a download to pause.
        if (pendingTaskId != 0) {
            fileDownload.pauseDownload(pendingTaskId);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry, container, false);
        // This registration pairs with the unregister in onDestroy. onResume and onHiddenChanged
        // unregister before registering, so the subscriber is never added twice.
        EventBus.getDefault().register(this);
        ButterKnife.inject(this, view);
        initRecyclerView(view);
        // Started before the game list, so slaveRedDot may already hold the server value when
        // fetchGameList builds the synthetic entry; if it does not, that entry gets the current
        // value, initially "0".
        loadSlaveNotice();
        // Must exist before the loadGameTypes callback or showGameTypeDialog touches it.
        gameList = new ArrayList<>();

        loadGameTypes();
        return view;
    }

    /**
     * Fetches the notice flag through the corelib client and stores it in slaveRedDot only when
     * the result code is 0. A missing key makes getString throw JSONException, which is caught and
     * leaves the old value in place.
     */
    private void loadSlaveNotice() {
        InternetClient client = InternetClient.getInstance(getActivity());
        ShouldNoticeRequest request = new ShouldNoticeRequest();
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object result) {
                handleResponse(requestBase, (String) result);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

            }

            public void handleResponse(final RequestBase<String> requestBase, final String s) {
                if (Tool.getResultCode(s) == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        slaveRedDot = jsonObject.getString("slaveRedDot");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Game types for the create-room grid dialog, kept apart from gameItems. loadGameTypes fills
     * it and showGameTypeDialog reads it by position.
     */
    private List<Game> gameList;

    /**
     * Requests the game list through the Rx apiService with image size "1" and adds the
     * subscription to subscriptions. On success the returned games are copied into gameList.
     */
    private void loadGameTypes() {
        String imageSize = "1";
        subscriptions.add(apiService.getGameList(imageSize)
                .compose(RxUtil.applySchedulers())
                .subscribe(new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleGameList((List) data);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }

                    public void handleGameList(List<Game> gameListResponse) {

                        // Clearing first makes a repeated load replace the list rather than append
                        // to it.
                        gameList.clear();
                        for (int i = 0; i < gameListResponse.size(); i++) {
                            gameList.add(gameListResponse.get(i));
                        }
                    }
                }));
    }

    /**
     * Sets up a vertical list whose action and entry clicks come back to this fragment through
     * OnEntryActionClickListener.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new EntryRecyclerAdapter(getActivity());
        adapter.setOnEntryActionClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new ReboundItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.shape_divider_decoration)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void refreshGameList() {
        // The count is incremented before sending. Two refreshes in a row leave it at 2, so the
        // first response to arrive is dropped.
        gameListRequestCount.incrementAndGet();
        fetchGameList();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Asks UserInfoModel for the current user's profile; the answer arrives as a UserInfoEvent.
     */
    private void loadUserInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add(SettingManager.getInstance().getUid());
        UserInfoModel.getInstance().getUserInfo(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The room-action receiver is registered only between onResume and onPause. Unregistering
        // a receiver that is not registered throws, so both calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CREATE_ROOM");
        filter.addAction("ENTRY_ROOM");
        this.getActivity().registerReceiver(this.roomActionReceiver, filter);
        // Resetting here means each return to this screen re-arms the EventBus unregister done on
        // room launch.
        isRoomEntering = false;
        // Unregistering first avoids a duplicate-registration error when the fragment is already
        // subscribed.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        // Refreshes the game list, profile and score on every resume.
        loadScoreAndMoney();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume.
        this.getActivity().unregisterReceiver(this.roomActionReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, events are not received and Glide's memory cache is released. When shown
        // again, the fragment resubscribes and records the current tab as "player".
        if (hidden) { // 子fragment 隐藏时
            EventBus.getDefault().unregister(this);
            Glide.get(getContext()).clearMemory();
            CoreConfig.LOGD("[[EntryFragment::onHiddenChanged]] hidden = true");
        } else {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
            SettingManager.getInstance().setCurrentTab("player");
            CoreConfig.LOGD("[[EntryFragment::onHiddenChanged]] hidden = false");
        }
    }

    /**
     * Only a "fatal" answer acts: it clears login state, restarts at SplashActivity with
     * retry_login=1 and the server description, and finishes the host. Other non-success answers
     * are ignored.
     */
    public void onEventMainThread(ClientLogResponse eventContent) {
        if (eventContent == null) {
            return;
        }
        if (!"success".equals(eventContent.answer)) {
            // 登录失败处理
            // 1.Server强制下线
            if ("fatal".equals(eventContent.answer)) {
                // 清除登录信息
                SettingManager.getInstance().setLoggedIn(false);
                UserInfoModel.getInstance().clearUserInfo();

                // 重新登录
                Intent intent = new Intent();
                intent.setClass(getActivity(), SplashActivity.class);
                intent.putExtra("retry_login", 1);
                intent.putExtra("retry_login_desc", eventContent.desc);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

        }
    }

    /**
     * Records when the login started.
     */
    public void onEventMainThread(LoginTimeEvent eventContent) {
        loginTimeMillis = eventContent.getStartTime();
    }

    /**
     * Handles XMPP status events on the main thread, with one branch per status value.
     */
    public void onEventMainThread(Utils.StatusEvent eventContent) {
        if (eventContent.status == Utils.STATUS.LOGIN_SUCCESS) {
            // loginHandled lets only the first LOGIN_SUCCESS after a reset send the login notice
            // and the timing log. It is cleared in onDestroy and on NETWORK_ERROR.
            if (!AppRuntimeUtils.loginHandled) {
                AppRuntimeUtils.loginHandled = true;
                XMPPCmdHelper.sendLoginNotice(getActivity());
                // Duration is sent in seconds as a string; for example, 2350 ms becomes "2.35".
                long duration = System.currentTimeMillis() - loginTimeMillis;
                ClientLogRequest.send(getActivity(), "" + Build.VERSION.SDK_INT, AppRuntimeManager
                        .getInstance().getVersionName(), "loginTime", "android", SettingManager.getInstance().getChannel(), SettingManager.getInstance().getUid(), "" + (duration * 1.0 / 1000), AppRuntimeUtils.getNetworkType((Context) getActivity()));

                // Replays the room action recorded before the deferred login. The flag is cleared
                // afterwards so a later login does not repeat it, and nothing is sent when neither
                // isCreateRoom nor isJoinRoom is set.
                if (loginFromQuickLaunch) {
                    if (isCreateRoom) {
                        Config.logDebug("登录成功，开始创建房间.....");
                        if (pendingGameType != null) {
                            XMPPCmdHelper.createGameRoom(getActivity(), pendingGameType);
                        } else {
                            XMPPCmdHelper.createRoom(getActivity());
                        }
                    } else if (isJoinRoom) {
                        Config.logDebug("登录成功，WantJoin Room ..... ");
                        XMPPCmdHelper.wantJoinRoom(getActivity(), pendingRoomId);
                    }
                    loginFromQuickLaunch = false;
                } else {
                    Log.d(TAG, "loginFromQuickLaunch false");
                    // On a login not started by a room action, it offers to go back to a cached
                    // room if one is stored.
                    dismissProgressDialog();
                    if (SettingManager.getInstance().getCachedRoomId() != null) {
                        Log.d(TAG, "cache room : " + SettingManager.getInstance().getCachedRoomId());
                        showBackToRoomDialog();

                    }
                }
            }
        } else if (eventContent.status == Utils.STATUS.CREATE_ROOM_SUCCESS) {
            Config.logDebug(eventContent.msg + " , 开始进入房间......");
            // Stores the new room number and opens the game screen with action "entry". Request
            // code 2000 routes its result to onActivityResult.
            CreateRoomPacketExtension packetExtension = (CreateRoomPacketExtension) eventContent.extraObj;

            SettingManager.getInstance().setRoomId(packetExtension.roomNum);

            Intent intent = new Intent();
            intent.setClass(getActivity(), PlayGameFragmentActivity.class);
            intent.putExtra("action", "entry");
            intent.putExtra("roomId", packetExtension.roomNum);
            startActivityForResult(intent, 2000);

            dismissProgressDialog();
            if (!isRoomEntering) {
                EventBus.getDefault().unregister(this);
            }
        } else if (eventContent.status == Utils.STATUS.WANGJOIN_ROOM_REURN) {
            // 申请进入房间
            WantJoinPacketExtension wantJoinPacketExtension = (WantJoinPacketExtension) eventContent.extraObj;
            // A non-empty denyReason means the request was refused and is shown as a toast.
            // Otherwise the room id and game type are stored before the game screen opens.
            if (!TextUtils.isEmpty(wantJoinPacketExtension.denyReason)) {
                Config.logDebug("want join room is deny");
                ToastManager.showToast(getActivity(), wantJoinPacketExtension.denyReason);
            } else {
                Config.logDebug(eventContent.msg + " , 开始进入房间......");
                SettingManager.getInstance().setRoomId(wantJoinPacketExtension.roomId);
                SettingManager.getInstance().setGameType(wantJoinPacketExtension.gameType);
                Tool.log("游戏类型是:" + wantJoinPacketExtension.gameType);
                Intent intent = new Intent();
                intent.setClass(getActivity(), PlayGameFragmentActivity.class);
                intent.putExtra("action", "entry");
                intent.putExtra("roomId", wantJoinPacketExtension.roomId);
                startActivityForResult(intent, 2000);
                if (!isRoomEntering) {
                    EventBus.getDefault().unregister(this);
                }
            }
            // Dismissed on both outcomes.
            dismissProgressDialog();
        } else if (eventContent.status == Utils.STATUS.JOIN_ROOM_RETURN) {
            // 进入房间
            Intent dismiss = new Intent("DISMISS_DIALOG");
            // Broadcasts DISMISS_DIALOG so listeners can close their dialog once the join reply is
            // in.
            getActivity().sendBroadcast(dismiss);
            JoinPacketExtension packetExtension = (JoinPacketExtension) eventContent.extraObj;
            // An empty roomId means the join was refused. The cached room id is then cleared so
            // the back-to-room prompt is not offered for it again.
            if (!TextUtils.isEmpty(packetExtension.roomId)) {

                SettingManager.getInstance().setRoomId(packetExtension.roomId);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PlayGameFragmentActivity.class);
                intent.putExtra("action", "entry");
                intent.putExtra("roomId", packetExtension.roomId);
                startActivityForResult(intent, 2000);
                if (!isRoomEntering) {
                    EventBus.getDefault().unregister(this);
                }
            } else {
                Toast.makeText(getActivity(), packetExtension.denyReason, Toast.LENGTH_SHORT).show();
                SettingManager.getInstance().setCachedRoomId(null);
            }
            dismissProgressDialog();
        } else if (eventContent.status == Utils.STATUS.NETWORK_ERROR) {
            // The error is rebroadcast, and the login flags are cleared so the next successful
            // login runs the full LOGIN_SUCCESS path.
            Intent networkError = new Intent("NETWORK_ERROR");
            getActivity().sendBroadcast(networkError);
            resetLoginState();
        } else if (eventContent.status == Utils.STATUS.USER_LEAVE) {

        }

    }


    /**
     * Copies the profile fields of the current user from the first matching entry into
     * SettingManager and refreshes the adapter badges. Other users in the event are ignored.
     */
    public void onEventMainThread(UserInfoEvent event) {
        if (event.users == null) {
            return;
        }

        Iterator<UserInfo> iterator = event.users.iterator();
        while (iterator.hasNext()) {
            UserInfo info = iterator.next();
            if (info.uid.equals(SettingManager.getInstance().getUid())) {
                SettingManager.getInstance().setVipLevel(info.vipLevel);
                SettingManager.getInstance().setPrice(info.price);
                SettingManager.getInstance().setMoney(info.money);
                SettingManager.getInstance().setScore(info.score);
                SettingManager.getInstance().setName(info.name);
                SettingManager.getInstance().setImgUrlSmall(info.imgUrlSmall);
                SettingManager.getInstance().setImageUrlLarge(info.imageUrlLarge);
                SettingManager.getInstance().setLocation(info.location);
                adapter.refreshBadgeState();
                break;
            }
        }
    }

    /**
     * Shows the update dialog with false for "recommend" and true for "necessary"; any other type
     * shows nothing.
     */
    public void onEventMainThread(CheckUpdateRequest.UpdateInfo eventContent) {
        if (eventContent == null) {
            return;
        }
        if ("recommend".equals(eventContent.type)) {
            CheckUpdateRequest.showUpdateDialog(getActivity(), false, eventContent.url, eventContent.message);
        } else if ("necessary".equals(eventContent.type)) {
            CheckUpdateRequest.showUpdateDialog(getActivity(), true, eventContent.url, eventContent.message);
        }
    }

    /**
     * 重置登陆状态
     */
    private void resetLoginState() {
        loginFromQuickLaunch = false;
        AppRuntimeUtils.loginHandled = false;
    }

    /**
     * 游戏类型为 1000 时直接启动 Cocos 游戏，其余按游戏类型申请加入房间，未连接时先登录
     */
    private void enterGame(String gameType) {
        // The network and uid checks come first; each failure only shows a toast and leaves all
        // state unchanged.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tips_network_error), Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(SettingManager.getInstance().getUid())) {
            Toast.makeText(getActivity(), getString(R.string.tips_weixin_not_login), Toast.LENGTH_LONG)
                    .show();
        } else {
            // Marks the action as a join, so a deferred login calls wantJoinRoom.
            isCreateRoom = false;
            isJoinRoom = true;
            if (gameType.equals("1000")) {
                startActivity(new Intent(getActivity(), CocosGameActivity.class));
            } else {
                // The WANGJOIN_ROOM_REURN branch dismisses this progress dialog.
                showProgressDialog(LONG_TIMEOUT, null);
                if (XMPPService.getInstance() != null && XMPPService.getInstance().getXmppManager() != null && XMPPService.getInstance().getXmppManager().isConnected()) {
                    loginFromQuickLaunch = false;
                    Config.logDebug("登录成功, wantjoin Room.....");
                    XMPPCmdHelper.wantJoinRoom(App.getContext(), gameType);
                } else {
                    XMPPCmdHelper.login(App.getContext());
                    loginFromQuickLaunch = true;
                    // The game type is stored as pendingRoomId, which the login handler passes to
                    // wantJoinRoom.
                    pendingRoomId = gameType;
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with a uid equal to the current user's and a non-empty msg means this user was
        // removed from the room. The dialog is posted 500 ms later through handler, so onDestroy
        // can cancel it.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 当前用户被踢，显示弹层
            String uid = data.getStringExtra("uid");
            final String msg = data.getStringExtra("msg");
            Config.logDebug(msg + " , 被踢出...... UID : " + uid);
            if (SettingManager.getInstance().getUid().equals(uid) && !TextUtils.isEmpty(msg)) {
                // 显示被踢提示框
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(EntryFragment.this.getActivity())
                                .setMessage(msg).setPositiveButton(R.string.button_ok, null).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }, 500);
                return;
            }

        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            // A cancelled result with reason "fatal" follows the same relogin path as a fatal
            // ClientLogResponse.
            String desc = data.getStringExtra("desc");
            String reason = data.getStringExtra("reason");
            if ("fatal".equals(reason)) {
                // 清除登录信息
                SettingManager.getInstance().setLoggedIn(false);
                UserInfoModel.getInstance().clearUserInfo();

                // 重新登录
                Intent intent = new Intent();
                intent.setClass(getActivity(), SplashActivity.class);
                intent.putExtra("retry_login", 1);
                intent.putExtra("retry_login_desc", desc);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

        }

    }

    /**
     * Posts the game-list request through the corelib client. onFailed clears the pending count so
     * the next refresh is accepted.
     */
    private void fetchGameList() {
        InternetClient client = InternetClient.getInstance(getActivity());
        GetGameListRequest request = new GetGameListRequest();
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object result) {
                handleResponse(requestBase, (String) result);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {
                gameListRequestCount.set(0);
            }


            public void handleResponse(final RequestBase<String> requestBase, final String s) {
                // For example, refreshGameList called twice raises the count to 2. The first
                // response sees 2, is dropped and resets the count to 0, so the second response
                // sees 0 and is applied.
                if (gameListRequestCount.get() <= 1) {
                    if (Tool.getResultCode(s) == 0) {
                        if (s != null) {
                            // Parsing and adapter updates run as a task on handler rather than
                            // inside the network callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gameItems.clear();

                                    // Synthetic first entry with gameType "-9999" that carries
                                    // slaveRedDot. Case 3 of onActionClick updates index 0 on the
                                    // assumption that this entry is there.
                                    Game mySlave = new Game();
                                    mySlave.gameType = "-9999";
                                    mySlave.setSlaveRedDot(slaveRedDot);
                                    gameItems.add(mySlave);
                                    JSONArray gameArray = null;
                                    try {
                                        // A JSONException in the middle of the array keeps the
                                        // games parsed so far, and the code below still runs with
                                        // them.
                                        gameArray = new JSONArray(s);
                                        for (int i = 0; i < gameArray.length(); i++) {
                                            JSONObject jsonObject = gameArray.getJSONObject(i);
                                            Game items = new Game(jsonObject);
                                            if (items != null) {
                                                gameItems.add(items);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // AppRuntime receives the whole rebuilt list, synthetic entry
                                    // included.
                                    AppRuntime.updateGameNames(gameItems);
                                    // The first build is handed to the adapter whole. Later builds
                                    // leave the adapter's list as it is except for the isRefresh
                                    // of the 9998 entry.
                                    if (adapter.getItems().size() == 0) {
                                        adapter.setItems(gameItems);
                                    } else {
                                        // 只同步 9998 入口的刷新标记
                                        Game game = null;
                                        for (int i = 0; i < gameItems.size(); i++) {
                                            if (gameItems.get(i).gameType.equals("9998")) {
                                                game = gameItems.get(i);
                                            }
                                        }
                                        for (int i = 0; i < adapter.getItems().size(); i++) {
                                            // isRefresh is copied only when it differs, so badges
                                            // redraw only on an actual change.
                                            if (adapter.getItems().get(i).gameType.equals("9998") && game != null && !adapter.getItems().get(i).isRefresh.equals(game.isRefresh)) {
                                                adapter.getItems().get(i).isRefresh = game.isRefresh;
                                                adapter.refreshBadgeState();
                                            }
                                        }
                                    }
                                    // Settled, so the next refresh counts from 1 again.
                                    gameListRequestCount.set(0);
                                }
                            });
                        }
                    }
                } else {
                    // A stale response is dropped and the count reset.
                    gameListRequestCount.set(0);
                }
            }
        });
    }


    /**
     * Creates a room directly when XMPP is connected; otherwise it logs in and lets LOGIN_SUCCESS
     * call createRoom. pendingGameType is cleared so the deferred path does not pick up a game
     * type left by joinGame.
     */
    protected void createRoom() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tips_network_error), Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(SettingManager.getInstance().getUid())) {
            Toast.makeText(getActivity(), getString(R.string.tips_weixin_not_login), Toast.LENGTH_LONG)
                    .show();
        } else {
            isCreateRoom = true;
            isJoinRoom = false;
            pendingGameType = null;
            if (XMPPService.getInstance() != null && XMPPService.getInstance().getXmppManager() != null && XMPPService.getInstance().getXmppManager
                    ().isConnected()) {
                loginFromQuickLaunch = false;
                XMPPCmdHelper.createRoom(getActivity());
            } else {
                XMPPCmdHelper.login(getActivity());
                loginFromQuickLaunch = true;
            }
        }
    }


    /**
     * "CREATE_ROOM" starts room creation, and "ENTRY_ROOM" reads the "roomid" extra and joins that
     * room behind a progress dialog. The null-activity check drops broadcasts that arrive after
     * the fragment detaches.
     */
    private BroadcastReceiver roomActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "CREATE_ROOM":
                    createRoom();
                    break;
                case "ENTRY_ROOM":
                    showProgressDialog(LONG_TIMEOUT);
                    String roomId = intent.getStringExtra("roomid");
                    enterRoom(roomId);
                    break;
            }
        }

    };

    /**
     * Marks the action as a join and hands the room id to the host BaseActivity's
     * fetchGameAndJoin.
     */
    private void enterRoom(String roomId) {
        isCreateRoom = false;
        isJoinRoom = true;
        ((BaseActivity) getActivity()).fetchGameAndJoin(getActivity(), roomId);
    }

    /**
     * Offers to return to the cached room. Confirm sends joinRoom for it, and the reply comes back
     * as JOIN_ROOM_RETURN; cancel forgets the cached id.
     */
    private void showBackToRoomDialog() {
        String roomPrefix = getResources().getString(R.string.str_click_into);
        String roomNumber = SettingManager.getInstance().getCachedRoomId();
        String roomSuffix = getResources().getString(R.string.str_room);
        SimpleAlertDialog dialog = new SimpleAlertDialog(getActivity(), getResources().getString(R.string.str_back_to_room), roomPrefix +
                roomNumber + roomSuffix);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCreateRoom = false;
                isJoinRoom = true;
                // The cached id is read at click time, not when the dialog was built.
                XMPPCmdHelper.joinRoom(EntryFragment.this.getActivity(), SettingManager.getInstance().getCachedRoomId());
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingManager.getInstance().setCachedRoomId(null);
            }
        });
        dialog.show();
    }

    @Override
    public void onActionClick(int viewId) {
        // Routes the adapter's action ids: 1 opens the game-type grid, 2 the room-number dialog, 3
        // SlaveActivity for the current user after clearing the first entry's badge, 4
        // MissionActivity and 5 RoomActivity. Other ids do nothing.
        switch (viewId) {
            case 1:
                showGameTypeDialog();
                break;
            case 2:
                showRoomIdDialog();
                break;
            case 3:
                slaveRedDot = "0";
                adapter.getItems().get(0).setSlaveRedDot(slaveRedDot);
                adapter.refreshBadgeState();
                Intent intent = new Intent(getActivity(), SlaveActivity.class);
                intent.putExtra("ownerUid", SettingManager.getInstance().getUid());
                intent.putExtra("name", SettingManager.getInstance().getName());
                intent.putExtra("ownerImg", SettingManager.getInstance().getAvatarUrl());
                startActivity(intent);
                break;
            case 4:
                startActivity(new Intent(getActivity(), MissionActivity.class));
                break;
            case 5:
                startActivity(new Intent(getActivity(), RoomActivity.class));
                break;
        }
    }

    @Override
    public void onEntryClick(Game data) {
        // Entries with a cocosGameName start through BaseActivity.startGameRoom with mode 1, and
        // the others go through enterGame. In both cases a non-empty deny text is shown instead
        // and nothing starts.
        if (!TextUtils.isEmpty(data.cocosGameName)) {
            if (!TextUtils.isEmpty(data.deny)) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), data.deny, Toast.LENGTH_SHORT).show();
                }
            } else {
                ((BaseActivity) getActivity()).startGameRoom(getActivity(), data, null, 1);
            }
        } else if (!TextUtils.isEmpty(data.deny)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), data.deny, Toast.LENGTH_SHORT).show();
            }
        } else {
            enterGame(data.gameType);
        }
    }

    private void showGameTypeDialog() {
        // While gameList is still empty, it only triggers loadGameTypes and shows nothing, so the
        // user must tap again after the load completes. Options are built in gameList order, which
        // lets the click position index gameList directly.
        if (gameList.size() == 0) {
            loadGameTypes();
        } else {
            List<OptionItem> list = new ArrayList<>();
            for (int i = 0; i < gameList.size(); i++) {
                OptionItem item = new OptionItem(gameList.get(i).gameName, gameList.get(i).getGameSmallIconResId());
                item.gameType = gameList.get(i).gameType;
                list.add(item);
            }
            BaseOptionDialogFragment fragmentDialog = BaseOptionDialogFragment.newInstance()
                    .setColumnCount(4).setTitle("选择游戏类型").setSpacing(8f).setOptionType(BaseOptionDialogFragment.OptionType.GRID)
                    .setOptions(list).setOnItemClickListener(new BaseAdapter.OnItemClickListener<OptionItem>() {
                        @Override
                        public void onItemClick(View itemView, OptionItem data, int position) {
                            showProgressDialog(LONG_TIMEOUT, null);
                            // Cocos games start through startGameRoom with mode 2; the others go
                            // to joinGame, which creates a room of that type.
                            if (gameList.get(position).isCocosGame()) {
                                ((BaseActivity) getActivity()).startGameRoom(getActivity(), gameList.get(position), null, 2);
                            } else {
                                joinGame(data.gameType);
                            }
                        }
                    });
            fragmentDialog.show(getChildFragmentManager());
        }
    }

    /**
     * Joins the room named in the event through the host BaseActivity.
     */
    public void onEventMainThread(RoomDialogEvent event) {
        ((BaseActivity) getActivity()).fetchGameAndJoin(getActivity(), event.getRoomId());
    }

    private void showRoomIdDialog() {
        // Removing any dialog under DIALOG_TAG in the same transaction keeps at most one on
        // screen. The hint shows the last room id when one is stored, and setTargetFragment lets
        // the dialog report back through onDialogConfirm.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = EditDialogFragment.newInstance(getResources().getString(R
                .string.str_input_home_num), 2, TextUtils.isEmpty(SettingManager.getInstance().getLastRoomId()) ? null : getResources
                ().getString(R.string.str_last_room) + SettingManager.getInstance().getLastRoomId(), null);
        newFragment.setTargetFragment(this, 1);
        newFragment.show(ft, DIALOG_TAG);

    }


    @Override
    public void onDialogConfirm(String result, String tag, Bundle arguments) {
        // Checks run in order: a logged-in uid, non-empty input, then numeric input. For example,
        // "" gets the empty-id toast, "12a" the correct-id toast, and "1234" goes to enterRoom.
        if (TextUtils.equals(DIALOG_TAG, tag)) {
            if (TextUtils.isEmpty(SettingManager.getInstance().getUid())) {
                Toast.makeText(getActivity(), getString(R.string.tips_weixin_not_login),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), getString(R.string.tips_roomid_not_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtil.isNumeric(result)) {
                        enterRoom(result);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tips_input_correct_roomid),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    @Override
    public void onDialogCancel() {

    }


    /**
     * A non-zero value names a download that onDestroy pauses.
     */
    private int pendingTaskId = 0;


    /**
     * Works like createRoom but for a given game type. It calls createGameRoom when connected;
     * otherwise it logs in and saves the type in pendingGameType for the LOGIN_SUCCESS handler.
     */
    protected void joinGame(String gameType) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tips_network_error), Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(SettingManager.getInstance().getUid())) {
            Toast.makeText(getActivity(), getString(R.string.tips_weixin_not_login), Toast.LENGTH_LONG)
                    .show();
        } else {
            isCreateRoom = true;
            isJoinRoom = false;
            if (XMPPService.getInstance() != null && XMPPService.getInstance().getXmppManager() != null && XMPPService.getInstance().getXmppManager()
                    .isConnected()) {
                loginFromQuickLaunch = false;
                XMPPCmdHelper.createGameRoom(getActivity(), gameType);
            } else {
                XMPPCmdHelper.login(getActivity());
                loginFromQuickLaunch = true;
                pendingGameType = gameType;
            }
        }
    }

    /**
     * RxBus subscriber on tag "1005"; each BadgeEvent only redraws the badges.
     */
    @Subscribe(tags = {
            @Tag("1005")
    })
    public void showMissionBadge(BadgeEvent badgeItem) {
        adapter.refreshBadgeState();
    }


    /**
     * Called from onResume and on GameRefreshEvent. It refreshes the game list, requests the
     * profile only when XMPP is not connected, and fetches score, money and level, defaulting
     * missing keys to "0", "0" and "1".
     */
    private void loadScoreAndMoney() {
        refreshGameList();
        if (XMPPService.getInstance() == null || XMPPService.getInstance().getXmppManager() == null || !XMPPService.getInstance().getXmppManager
                ().isConnected()) {
            loadUserInfo();
        }
        InternetClient client = InternetClient.getInstance(getActivity());
        GetScoreAndMoneyRequest request = new GetScoreAndMoneyRequest();
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object result) {
                handleResponse(requestBase, (String) result);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse error) {

            }

            public void handleResponse(final RequestBase<String> requestBase, final String s) {
                if (Tool.getResultCode(s) == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        SettingManager.getInstance().setScore(jsonObject.has("score") ? jsonObject.getString("score") : "0");
                        SettingManager.getInstance().setMoney(jsonObject.has("money") ? jsonObject.getString("money") : "0");
                        SettingManager.getInstance().setLevel(jsonObject.has("level") ? jsonObject.getString("level") : "1");
                        // The activity may be gone when the reply arrives; when it is present, the
                        // adapter refresh runs on the UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.refreshBadgeState();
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

    public void onEventMainThread(GameRefreshEvent event) {
        // Zeroing the count first lets the refresh that follows be applied, even if an earlier
        // request never settled.
        gameListRequestCount.set(0);
        loadScoreAndMoney();
    }
}
