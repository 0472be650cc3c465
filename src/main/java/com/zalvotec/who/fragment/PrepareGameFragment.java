package com.zalvotec.who.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.RoomInfo;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RoomInfoRequest;
import com.beldavia.view.WaterWaveView;
import com.michael.corelib.config.CoreConfig;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.common.util.WeakHandler;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.github.jinatonic.confetti.CommonConfetti;
import com.zalvotec.config.Config;
import com.zalvotec.model.TimeLimitModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.protocol.xmpp.message.presence.UserInfoExtension;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.event.ActivityControllEvent;
import com.zalvotec.who.event.TimeLimitEvent;
import com.zalvotec.who.event.UpdateEvent;
import com.zalvotec.who.listener.OnFragmentInteractionListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PrepareGameFragment extends BaseFragment {

    private static final String TAG = PrepareGameFragment.class.getSimpleName();

    /**
     * This matches the six user_region views bound below. Raising it without adding seats would
     * overrun userStatusList in refreshSeats.
     */
    private static final int maxUserCount = 6;

    @InjectView(R.id.user_region1)
    RelativeLayout mUserRegion1;

    /**
     * Holds the six seat holders built in onCreateView; refreshSeats reads them by index and flips
     * each holder's online flag.
     */
    private ArrayList<UserStatusUI> userStatusList = new ArrayList<UserStatusUI>();

    @InjectView(R.id.user_region2)
    RelativeLayout mUserRegion2;
    @InjectView(R.id.user_region3)
    RelativeLayout mUserRegion3;
    @InjectView(R.id.user_region4)
    RelativeLayout mUserRegion4;
    @InjectView(R.id.user_region5)
    RelativeLayout mUserRegion5;
    @InjectView(R.id.user_region6)
    RelativeLayout mUserRegion6;
    @InjectView(R.id.ready)
    Button mReadyButton;
    @InjectView(R.id.time_limit)
    TextView mTimeLimitTv;
    @InjectView(R.id.game_type)
    TextView mGameTypeTv;
    @InjectView(R.id.wwv)
    WaterWaveView wwv;
    /**
     * Room id cut from the room JID in onCreateView; sent in the room-info request and passed to
     * the invite dialog.
     */
    private String userId;

    /**
     * Stays null until a room-info response with error code 0 arrives.
     */
    private String gameTypeId;

    private Animation fadeInAnimation;

    /**
     * The same object as getActivity(), cast in onCreateView; the start and restore handlers write
     * game setup fields on it before navigating.
     */
    private PlayGameFragmentActivity gameActivity;
    @InjectView(R.id.container)
    ViewGroup containerView;

    /**
     * Set in onAttach and cleared in onDetach; every jump to a game screen in this class goes
     * through it.
     */
    private OnFragmentInteractionListener listener;

    private WeakHandler handler = new WeakHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prepare_game, container, false);

        // Defaults the role to player for each new view; the start and restore handlers may later
        // switch it to observer.
        SettingManager.getInstance().setRole("player");

        // Binding has to come before the seat holders are built below, because buildUserStatus
        // reads the injected region layouts.
        ButterKnife.inject(this, view);

        // Registers the onEventMainThread handlers; onDetach and onHiddenChanged(true) unregister
        // them.
        EventBus.getDefault().register(this);


        // The seats must be added in region order 1 to 6 because refreshSeats maps list index i to
        // seat i.
        userStatusList.add(buildUserStatus(mUserRegion1));
        userStatusList.add(buildUserStatus(mUserRegion2));
        userStatusList.add(buildUserStatus(mUserRegion3));
        userStatusList.add(buildUserStatus(mUserRegion4));
        userStatusList.add(buildUserStatus(mUserRegion5));
        userStatusList.add(buildUserStatus(mUserRegion6));

        // Every seat starts INVISIBLE, so the first refreshSeats call goes through the
        // hidden-to-visible path and plays the fade-in.
        for (UserStatusUI userStatusUI : userStatusList) {
            userStatusUI.regionLayout.setVisibility (View.INVISIBLE);
        }

        String jid = SettingManager.getInstance().getRoomJid();
        // With no room JID the activity is asked to finish, but the setup after this if/else still
        // runs.
        if(TextUtils.isEmpty(jid)) {
            getActivity().finish();
        } else {
            // Takes the part before the first @ and drops its first character: a JID of a42@b
            // gives a42, then 42.
            userId = jid.split("@")[0].substring(1);

            RoomInfoRequest roomInfoRequest = new RoomInfoRequest(userId);

            PublicRequest publicRequest = new PublicRequest(roomInfoRequest);

            InternetClient.getInstance(getActivity()).postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> request, String response) {
                    // Only a response whose handled error code is 0 is parsed; any other code, and
                    // onFailed, leave the game type label and gameTypeId unset.
                    int code = Tool.handleErrorResponse(response);
                    if (code == 0) {
                        final RoomInfo roomInfo = JsonParser.parseRoomInfo(response);
                        gameTypeId = roomInfo.gameTypeId;
                        // The runnable reads gameActivity when it runs, so it relies on the
                        // assignment further down in onCreateView having happened first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mGameTypeTv.setText("游戏类型：" + roomInfo.gameType);
                                gameActivity.applyGameTheme(roomInfo.gameType, roomInfo.gameTypeId);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(RequestBase<String> request, NetworkResponse response) {

                }
            });
        }

        // Loaded once and shared by every seat that refreshSeats fades in.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        // Throws ClassCastException unless the host is a PlayGameFragmentActivity.
        gameActivity = (PlayGameFragmentActivity) getActivity();
        // Shows the stored time limit on the activity before any countdown event arrives.
        gameActivity.setTimeText(SettingManager.getInstance().getTimeLimit());
        gameActivity.gameType = 0;

        // Color.argb(30, 255, 255, 255) is white at about 12% opacity (30 of 255).
        wwv.setWaveInfo(20.0f, 2.0f, 40.0f, 1.0f, Color.argb(30, 255, 255, 255));

        return view;
    }

    /**
     * Wraps one region layout with its avatar, ready badge, name and debug label, each found by
     * child id inside that region; online starts false.
     */
    private UserStatusUI buildUserStatus( RelativeLayout regionLayout) {
        UserStatusUI userStatus = new UserStatusUI();
        userStatus.regionLayout = regionLayout;
        userStatus.avatarView = (ImageView)regionLayout.findViewById(R.id.user);
        userStatus.statusView = (ImageView)regionLayout.findViewById(R.id.user_status);
        userStatus.nameView = (TextView) regionLayout.findViewById((R.id.username));
        userStatus.debugStatusView = (TextView) regionLayout.findViewById(R.id.user_debug_status);

        return userStatus;
    }


    /**
     * Forwards to the host listener and does nothing once onDetach has cleared it.
     */
    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time; the rethrow keeps the exception type but names the
            // activity in the message.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            CoreConfig.LOGD (getClass().getSimpleName() + " hidden = true");
            // While hidden, no status or timer event reaches this fragment.
            EventBus.getDefault().unregister(this);
        } else {
            // Re-applies the same gameType 0 and stored time limit that onCreateView sets.
            gameActivity.gameType = 0;
            gameActivity.setTimeText(SettingManager.getInstance().getTimeLimit());
            CoreConfig.LOGD (getClass().getSimpleName() + " hidden = false");
            // greenrobot EventBus throws when the same subscriber registers twice, so
            // unregistering first keeps the register call from throwing when the fragment is still
            // registered.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
            // Unlike onResume, a missing entry for the local user falls into the else branch and
            // shows the button as already ready.
            UserInfo userInfo = UserInfoModel.getInstance().getRoomUserMap().get(SettingManager.getInstance().getUserId());
            if (userInfo != null && !userInfo.readyStatus) {
                mReadyButton.setBackgroundResource(R.drawable.ready_up);
                mReadyButton.setClickable(true);
                mReadyButton.setText("准备");

                wwv.setVisibility(View.VISIBLE);
            } else {
                mReadyButton.setBackgroundResource(R.drawable.ready_down);
                mReadyButton.setClickable(false);
                mReadyButton.setText("已准备");

                wwv.setVisibility(View.GONE);
            }
            refreshSeats();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        containerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Waits 2000 ms after the container attaches; isAdded avoids calling getResources
                // on a fragment detached in the meantime, and the confetti only runs on API 21 or
                // later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CommonConfetti.rainingConfetti(containerView, new int[]{getResources().getColor(R.color.white_33bg)}).oneShot();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the local user's ready flag from the shared room map; with no entry yet, the
        // button and seats are left as they are.
        UserInfo userInfo = UserInfoModel.getInstance().getRoomUserMap().get(SettingManager.getInstance().getUserId());
        if (userInfo != null) {
            if (!userInfo.readyStatus) {
                mReadyButton.setBackgroundResource(R.drawable.ready_up);
                mReadyButton.setClickable(true);
                mReadyButton.setText("准备");

                wwv.setVisibility(View.VISIBLE);
            } else {
                mReadyButton.setBackgroundResource(R.drawable.ready_down);
                mReadyButton.setClickable(false);
                mReadyButton.setText("已准备");

                wwv.setVisibility(View.GONE);
            }
            refreshSeats();
        }
    }

    /**
     * 「我要准备」按钮事件处理
     */
    @OnClick(R.id.ready)
    protected void ready() {
        // The button is locked before any confirmation; readyStatus in the model is only set
        // later, when the USER_READY event for this user arrives.
        mReadyButton.setBackgroundResource(R.drawable.ready_down);
        mReadyButton.setClickable(false);
        mReadyButton.setText("已准备");

        wwv.setVisibility(View.GONE);

        // XMPPService receives the ready request through this action name; setClass makes the
        // intent explicit.
        Intent intent = new Intent();
        intent.setAction("com.zalvotec.protocol.xmpp.XMPPService.ready");
        intent.setClass(getActivity().getApplicationContext(),XMPPService.class);

        getActivity().startService(intent);

    }


    @OnClick(R.id.invite_tv)
    public void showInviteDialog() {
        // userId and gameTypeId are read at click time, so gameTypeId is null if the room-info
        // response has not yet succeeded.
        IntentManager.showInviteDialog(getChildFragmentManager(), userId, gameTypeId);
    }

    /**
     * 更新玩家列表
     *
     * @param event
     */
    public void onEventMainThread(UpdateEvent event) {
        // Null events and events with needUpdate false are ignored.
        if (event != null && event.needUpdate) {
            refreshSeats();
        }

    }

    /**
     * 状态更新事件
     *
     * @param event
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        boolean flag = false;
        // USER_READY carries the ready user's id in extraObj; the user is marked ready in the room
        // map and seats are redrawn once at the end through flag.
        if (event.status == Utils.STATUS.USER_READY) {
            HashMap<String, UserInfo> userMap = UserInfoModel.getInstance().getRoomUserMap();

            // This local userId hides the field of the same name inside this method.
            String userId = (String) event.extraObj;

            // Stops at the first matching key; an id that is not in the room map changes nothing
            // here but still triggers a redraw.
            for (String id : userMap.keySet()) {
                if (id.equals(userId)) {
                    userMap.get(id).status = getString(R.string.user_status_ready);
                    userMap.get(id).readyStatus = true;
                    break;
                }
            }

            // Only the local user's own ready confirmation locks the button and stops the
            // TimeLimitModel countdown.
            if (SettingManager.getInstance().getUserId().equals(userId)) {
                mReadyButton.setBackgroundResource(R.drawable.ready_down);
                mReadyButton.setClickable(false);
                mReadyButton.setText("已准备");

                wwv.setVisibility(View.GONE);
                
                TimeLimitModel.getInstance().stop();
            }
            flag = true;
        } else if (event.status != Utils.STATUS.GAME_START) {
            if (event.status == Utils.STATUS.GAME_LIAR_START) {
                handleGameStart(event);
            } else if (event.status == Utils.STATUS.GAME_PAINT_START) {
                handleGameStart(event);
            } else if (event.status == Utils.STATUS.GAME_GUESS_START) {
                handleGameStart(event);
            } else if (event.status == Utils.STATUS.GAME_DIXIT_START) {
                handleGameStart(event);
            } else if (event.status == Utils.STATUS.GAME_MINE_START) {
                handleGameStart(event);
            } else if (event.status == Utils.STATUS.GAME_STATUS) {
                handleGameStatus(event);
            } else if (event.status == Utils.STATUS.PAINT_GAME_STATUS) {
                restorePaintGame(event);
            } else if (event.status == Utils.STATUS.LIAR_GAME_STATUS) {
                restoreLiarGame(event);
            } else if (event.status == Utils.STATUS.GUESS_GAME_STATUS) {
                restoreGuessGame(event);
            } else if (event.status == Utils.STATUS.DIXIT_GAME_STATUS) {
                restoreDixitGame(event);
            } else if (event.status == Utils.STATUS.MINE_GAME_STATUS) {
                restoreMineGame(event);
            }
        } else {
            //游戏开始
            handleGameStart(event);

        }
        if (flag) {
            refreshSeats();
        }


    }

    /**
     * Refills playingUserList from the CMDData player list in its order and opens liar_start.
     * playingUserMap is cleared but not refilled here, a uid missing from roomUserMap adds a null
     * entry, and navigation happens even when the player list is empty.
     */
    private void restoreLiarGame(Utils.StatusEvent event) {
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        CmdPacketExtension.CMDData cmdPacketExtension = (CmdPacketExtension.CMDData) event.extraObj;
        Log.d(TAG, "extra obj : " + event.extraObj.toString());

        // An alias of roomUserMap, not a copy, so dices written below land on the shared room
        // entry.
        HashMap<String, UserInfo> mLiarPlayingUserMap = roomUserMap;


        playingUserMap.clear();
        playingUserList.clear();




        for (int i = 0; i < cmdPacketExtension.playerList.size(); ++i) {
            UserInfo userInfo = mLiarPlayingUserMap.get(cmdPacketExtension.playerList.get(i).uid);
            // Only the local user's entry receives its dices, and the restore toast shows once for
            // that user.
            if (cmdPacketExtension.playerList.get(i).uid.equals(SettingManager.getInstance().getUserId())) {
                //如果玩家是自己，则设置骰子列表
                if (userInfo != null) {
                    userInfo.dices = cmdPacketExtension.playerList.get(i).dices;
                }
                Toast.makeText(getActivity(), "已恢复房间", Toast.LENGTH_SHORT).show();
            }
            playingUserList.add(userInfo);
        }

        //跳转到吹牛界面
        listener.onFragmentInteraction(Uri.parse("http://liar_start"));
        return;
    }
    /**
     * Restores a paint game from the CMDData in extraObj: copies drawingUid into
     * gameActivity.inputWord, collects each player's score in player order into votedSeats, and
     * sets roundNumber 2 with role observer unless the local uid is in the player list, which
     * gives roundNumber 1 and role player. Example: players [x, me] give playingUserList [x, me],
     * two scores and roundNumber 1.
     */
    private void restorePaintGame(Utils.StatusEvent event) {
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        CmdPacketExtension.CMDData cmdPacketExtension = (CmdPacketExtension.CMDData) event.extraObj;

        HashMap<String, UserInfo> mPaintPlayingUserMap = roomUserMap;

        playingUserMap.clear();
        playingUserList.clear();

        gameActivity.inputWord = cmdPacketExtension.drawingUid;
        gameActivity.roundNumber = 2;
        SettingManager.getInstance().setRole("observer");

        List<Integer> paintScoreList = new ArrayList<Integer>();
        for (int i = 0; i < cmdPacketExtension.playerList.size(); ++i) {
            UserInfo userInfo = mPaintPlayingUserMap.get(cmdPacketExtension.playerList.get(i).uid);
            playingUserList.add(userInfo);
            paintScoreList.add(cmdPacketExtension.playerList.get(i).score);
            if (cmdPacketExtension.playerList.get(i).uid.equals(SettingManager.getInstance().getUserId())) {
                gameActivity.roundNumber = 1;
                SettingManager.getInstance().setRole("player");
                Toast.makeText(getActivity(), "已恢复房间", Toast.LENGTH_SHORT).show();
            }
        }
        gameActivity.votedSeats = paintScoreList;

        // An empty player list shows a toast and stays on this screen instead of navigating.
        if (cmdPacketExtension.playerList.size() != 0) {
            //跳转到你画我猜界面
            listener.onFragmentInteraction(Uri.parse("http://paint_start"));
        } else {
            Toast.makeText(getActivity(), "房间是空的，无法进入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as the paint restore, with speakingUid copied into hintWord, scores into
     * seatIndexes, and voteCount 2 going with role observer and 1 with role player.
     */
    private void restoreGuessGame(Utils.StatusEvent event) {
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        CmdPacketExtension.CMDData cmdPacketExtension = (CmdPacketExtension.CMDData) event.extraObj;

        HashMap<String, UserInfo> mGuessPlayingUserMap = roomUserMap;

        playingUserMap.clear();
        playingUserList.clear();

        gameActivity.hintWord = cmdPacketExtension.speakingUid;
        gameActivity.voteCount = 2;
        SettingManager.getInstance().setRole("observer");

        List<Integer> scoreList = new ArrayList<Integer>();
        for (int i = 0; i < cmdPacketExtension.playerList.size(); ++i) {
            UserInfo userInfo = mGuessPlayingUserMap.get(cmdPacketExtension.playerList.get(i).uid);
            playingUserList.add(userInfo);
            scoreList.add(cmdPacketExtension.playerList.get(i).score);
            if (cmdPacketExtension.playerList.get(i).uid.equals(SettingManager.getInstance().getUserId())) {
                gameActivity.voteCount = 1;
                SettingManager.getInstance().setRole("player");
                Toast.makeText(getActivity(), "已恢复房间", Toast.LENGTH_SHORT).show();
            }
        }
        gameActivity.seatIndexes = scoreList;

        if (cmdPacketExtension.playerList.size() != 0) {
            //跳转到你说我猜界面
            listener.onFragmentInteraction(Uri.parse("http://guess_start"));
        } else {
            Toast.makeText(getActivity(), "房间是空的，无法进入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern for Dixit: speakerIndex 2 or 1 goes with role observer or player; descUid,
     * state, rightCardId, myCardList and tableDict are copied as they are into answerText,
     * roomName, roomCode, dixitCards and gameConfig, and per-player scores go to eliminatedSeats.
     */
    private void restoreDixitGame(Utils.StatusEvent event) {
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        CmdPacketExtension.CMDData cmdPacketExtension = (CmdPacketExtension.CMDData) event.extraObj;

        HashMap<String, UserInfo> mDixitPlayingUserMap = roomUserMap;

        playingUserMap.clear();
        playingUserList.clear();

        gameActivity.speakerIndex = 2;
        SettingManager.getInstance().setRole("observer");
        gameActivity.answerText = cmdPacketExtension.descUid;
        gameActivity.roomName = cmdPacketExtension.state;
        gameActivity.roomCode = cmdPacketExtension.rightCardId;
        gameActivity.dixitCards = cmdPacketExtension.myCardList;
        gameActivity.gameConfig = cmdPacketExtension.tableDict;

        List<Integer> eleminatedList = new ArrayList<Integer>();
        for (int i = 0; i < cmdPacketExtension.playerList.size(); ++i) {
            UserInfo userInfo = mDixitPlayingUserMap.get(cmdPacketExtension.playerList.get(i).uid);
            playingUserList.add(userInfo);

            eleminatedList.add(cmdPacketExtension.playerList.get(i).score);


            if (cmdPacketExtension.playerList.get(i).uid.equals(SettingManager.getInstance().getUserId())) {
                gameActivity.speakerIndex = 1;
                SettingManager.getInstance().setRole("player");
                Toast.makeText(getActivity(), "已恢复房间", Toast.LENGTH_SHORT).show();
            }
        }
        gameActivity.eliminatedSeats = eleminatedList;

        if (cmdPacketExtension.playerList.size() != 0) {
            //跳转到只言片语界面
            listener.onFragmentInteraction(Uri.parse("http://dixit_start"));
        } else {
            Toast.makeText(getActivity(), "房间是空的，无法进入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern for Mine: totalRounds 2 or 1 goes with role observer or player; jackpot,
     * leftMines, width and currentResult are copied into maxPlayers, playerTotal, roundDuration
     * and gameData, and per-player scores go to roleIndexes.
     */
    private void restoreMineGame(Utils.StatusEvent event) {
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        CmdPacketExtension.CMDData cmdPacketExtension = (CmdPacketExtension.CMDData) event.extraObj;

        HashMap<String, UserInfo> mMinePlayingUserMap = roomUserMap;

        playingUserMap.clear();
        playingUserList.clear();

        gameActivity.totalRounds = 2;
        SettingManager.getInstance().setRole("observer");

        gameActivity.maxPlayers = cmdPacketExtension.jackpot;
        gameActivity.playerTotal = cmdPacketExtension.leftMines;
        gameActivity.roundDuration = cmdPacketExtension.width;
        gameActivity.gameData = cmdPacketExtension.currentResult;

        List<Integer> specList = new ArrayList<Integer>();
        for (int i = 0; i < cmdPacketExtension.playerList.size(); ++i) {
            UserInfo userInfo = mMinePlayingUserMap.get(cmdPacketExtension.playerList.get(i).uid);
            playingUserList.add(userInfo);

            specList.add(cmdPacketExtension.playerList.get(i).score);


            if (cmdPacketExtension.playerList.get(i).uid.equals(SettingManager.getInstance().getUserId())) {
                gameActivity.totalRounds = 1;
                SettingManager.getInstance().setRole("player");
                Toast.makeText(getActivity(), "已恢复房间", Toast.LENGTH_SHORT).show();
            }
        }
        gameActivity.roleIndexes = specList;

        if (cmdPacketExtension.playerList.size() != 0) {
            //跳转到扫雷界面
            listener.onFragmentInteraction(Uri.parse("http://mine_start"));
        } else {
            Toast.makeText(getActivity(), "房间是空的，无法进入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores a game from a status snapshot: rebuilds the observer and playing collections from
     * the CmdPacketExtension in extraObj, adds a fresh UserInfo to roomUserMap for any uid it
     * lacks, resolves the role, then picks a screen from the sence field.
     */
    private void handleGameStatus(Utils.StatusEvent event) {
        Config.logDebug("[[PrepareGameFragment::handleGameStatus]]");
        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        ArrayList<String> observerList = UserInfoModel.getInstance().getObserverUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        // Here extraObj is cast to CmdPacketExtension, while the per-game restore methods cast it
        // to CMDData.
        ArrayList<CmdPacketExtension.StartUserInfo> startUserInfoList = ((CmdPacketExtension) event.extraObj).startUserInfoList;
        ArrayList<String> observerUserList = ((CmdPacketExtension) event.extraObj).observerList;

        // All three shared collections are cleared before refilling, so the snapshot replaces
        // earlier state instead of merging with it.
        observerList.clear();
        playingUserMap.clear();
        playingUserList.clear();

        if (observerUserList != null) {
            observerList.addAll(observerUserList);

            for (String uid : observerUserList) {



                UserInfo observer = roomUserMap.get(uid);
                if (observer == null) {
                    observer = new UserInfo();
                    roomUserMap.put(uid, observer);
                }
                observer.uid = uid;
            }
        }


        if (startUserInfoList != null) {
            for (CmdPacketExtension.StartUserInfo startUserInfo : startUserInfoList) {

                UserInfo userInfo = roomUserMap.get(startUserInfo.uid);
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    roomUserMap.put(startUserInfo.uid, userInfo);
                }
                // Each started user gets word, isDead, uid and position from the snapshot and
                // joins both playing collections in snapshot order.
                userInfo.word = startUserInfo.word;
                userInfo.isDead = startUserInfo.isDead;
                userInfo.uid = startUserInfo.uid;
                userInfo.position = Integer.valueOf(startUserInfo.position);
                playingUserMap.put(userInfo.uid, userInfo);
                playingUserList.add(userInfo);

                if (SettingManager.getInstance().getUserId().equals(userInfo.uid)) {
                    SettingManager.getInstance().setWord(userInfo.word);
                }

            }
        }

        // The role resolves in three steps: player by default, observer if the local id is in the
        // observer list, and observer if the packet's role field says so; a later step can only
        // turn player into observer.
        SettingManager.getInstance().setRole("player");

        if (observerList != null && observerList.size() > 0) {
            for (String id : observerList) {
                if (SettingManager.getInstance().getUserId().equals(id)) {
                    SettingManager.getInstance().setRole("observer");
                }
            }
        }

        boolean isObserver = "observer".equals(((CmdPacketExtension) event.extraObj).role);

        if (isObserver) {

            SettingManager.getInstance().setRole("observer");
        }

        Log.d(TAG, "role : " + SettingManager.getInstance().getRole());

        String mode = ((CmdPacketExtension) event.extraObj).sence;
        if ("vote".equals(mode) || "desc".equals(mode)) {
            Config.logDebug("[[PrepareGameFragment::handleGameStatus]] 恢复到 Play 场景");
            Log.d(TAG, "sense : " + mode);

            Uri uri = Uri.parse("http://start" + "?" + mode);
            listener.onFragmentInteraction(uri);
        } else if ("punish".equals(mode)) {
            Config.logDebug("[[PrepareGameFragment::handleGameStatus]] 恢复到 punish 场景");
            Uri uri = Uri.parse("http://" + "punish");
            listener.onFragmentInteraction(uri);
        } else {
            // Any other sence, null included, ends the session: ActivityControllEvent subscribers
            // are told shouldFinish, the user is logged out, this activity finishes, and the room
            // and playing collections are emptied.
            Config.logDebug("[[PrepareGameFragment::handleGameStatus]] 恢复场景不对，退出");
            ActivityControllEvent activityControllEvent = new ActivityControllEvent();
            activityControllEvent.shouldFinish = true;
            EventBus.getDefault().post(activityControllEvent);
            AppRuntimeUtils.logout();
            getActivity().finish();
            Log.d("XMPP", "准备页收到异常退出登录");
            AppRuntimeUtils.isLoggedIn = false;
            UserInfoModel.getInstance().getPlayingUserMap().clear();
            UserInfoModel.getInstance().getPlayingUserList().clear();
            UserInfoModel.getInstance().getRoomUserMap().clear();
            UserInfoModel.getInstance().getRoomUserIdList().clear();
        }

    }

    /**
     * Handles all six start statuses: refreshes the observer and playing collections from the
     * CmdPacketExtension, sets the role, then opens the screen matching event.status. Unlike
     * handleGameStatus, a started uid missing from roomUserMap is only logged and skipped, so it
     * never enters the playing collections.
     */
    private void handleGameStart(Utils.StatusEvent event) {
        // A game runs from here until the room prepares again: leaving now costs coins.
        SettingManager.isInGame = true;
        SettingManager.isPlaying = true;

        HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
        ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
        ArrayList<String> observerList = UserInfoModel.getInstance().getObserverUserList();
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

        ArrayList<CmdPacketExtension.StartUserInfo> startUserInfoList = ((CmdPacketExtension) event.extraObj).startUserInfoList;
        ArrayList<String> observerUserList = ((CmdPacketExtension) event.extraObj).observerList;

        // This block only logs the observer ids; it changes no state.
        if (((CmdPacketExtension) event.extraObj).observerList != null
                && ((CmdPacketExtension) event.extraObj).observerList.size() > 0) {
            for (int i = 0; i < ((CmdPacketExtension) event.extraObj).observerList.size(); ++i) {
                Log.d(TAG, ((CmdPacketExtension) event.extraObj).observerList.get(i));

            }
        }

        observerList.clear();
        if (observerUserList != null) {
            observerList.addAll(observerUserList);

        }

        playingUserMap.clear();
        playingUserList.clear();
        // Players are added in startUserInfoList order, which becomes the order of
        // playingUserList.
        for (CmdPacketExtension.StartUserInfo startUserInfo : startUserInfoList) {
            UserInfo userInfo = roomUserMap.get(startUserInfo.uid);
            if (userInfo != null) {
                userInfo.word = startUserInfo.word;
                userInfo.position = Integer.valueOf(startUserInfo.position);
                playingUserMap.put(userInfo.uid, userInfo);
                playingUserList.add(userInfo);
            } else {
                Config.logDebug("ERROR : user " + startUserInfo.uid + " not in user map");
            }

            if (userInfo != null && SettingManager.getInstance().getUserId().equals(userInfo.uid)) {
                Log.d(TAG, "谁是卧底 : " + userInfo.word);
                SettingManager.getInstance().setWord(userInfo.word);
            }
        }

        SettingManager.getInstance().setRole("player");

        // An observing local user also has readyStatus cleared, so the ready button is offered
        // again on return to this screen.
        if (observerList != null && observerList.size() > 0) {
            for (String id : observerList) {
                if (SettingManager.getInstance().getUserId().equals(id)) {
                    SettingManager.getInstance().setRole("observer");
                    UserInfo selfInfo = roomUserMap.get(SettingManager.getInstance().getUserId());
                    if (selfInfo != null) {
                        selfInfo.readyStatus = false;
                    }
                }
            }
        }

        Tool.logDebug("调用了开始游戏的处理函数handleGameStart()");
        //跳转到谁是卧底界面
        if (event.status == Utils.STATUS.GAME_START) {
            Tool.logDebug("将要启动谁是卧底");
            Log.d(TAG, "roundRoleStatus : " + SettingManager.getInstance().getRole());
            listener.onFragmentInteraction(Uri.parse("http://start"));
        } else if (event.status == Utils.STATUS.GAME_LIAR_START) { //跳转到吹牛界面
            Tool.logDebug("将要启动吹牛");
            listener.onFragmentInteraction(Uri.parse("http://liar_start"));
        } else if (event.status == Utils.STATUS.GAME_PAINT_START) { //跳转到你画我猜界面
            Tool.logDebug("将要启动你画我猜");
            // Each start resets its game's counter on gameActivity to 0, where the restore methods
            // set 1 or 2.
            gameActivity.roundNumber = 0;
            listener.onFragmentInteraction(Uri.parse("http://paint_start"));
        } else if (event.status == Utils.STATUS.GAME_GUESS_START) {//跳转到你说我猜界面
            Tool.logDebug("将要启动你说我猜");
            gameActivity.voteCount = 0;
            listener.onFragmentInteraction(Uri.parse("http://guess_start"));
        } else if (event.status == Utils.STATUS.GAME_DIXIT_START) { //跳转到只言片语界面
            Tool.logDebug("将要启动只言片语");
            gameActivity.speakerIndex = 0;
            listener.onFragmentInteraction(Uri.parse("http://dixit_start"));
        } else if (event.status == Utils.STATUS.GAME_MINE_START) {//跳转到扫雷界面
            Tool.logDebug("将要启动扫雷");
            gameActivity.totalRounds = 0;
            // For Mine, an observing local user gets totalRounds 2 instead of 0, the same value
            // restoreMineGame uses for role observer.
            if (observerList != null && observerList.size() > 0) {
                for (String id : observerList) {
                    if (SettingManager.getInstance().getUserId().equals(id)) {
                        gameActivity.totalRounds = 2;
                    }
                }
            }
            Log.d(TAG, "mine game status : " + gameActivity.totalRounds);
            listener.onFragmentInteraction(Uri.parse("http://mine_start"));
        }
    }

    /**
     * Adds a joining user to roomUserMap and roomUserIdList once, taking name and small avatar URL
     * from the presence packet's UserInfoExtension; host and empty ids are skipped, and NPC_JOIN
     * marks the entry as an NPC.
     */
    private void handleUserJoin(Utils.StatusEvent event) {
        String userId = (String) event.extraObj;
        if ("host".equals(userId) || TextUtils.isEmpty(userId)) {
            return;
        }
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();
        ArrayList<String> roomUserIdList = UserInfoModel.getInstance().getRoomUserIdList();

        if (!roomUserMap.containsKey(userId)) {
            UserInfo userInfo = new UserInfo();
            userInfo.uid = userId;

            Presence presence = (Presence) event.packet;

            userInfo.imgUrlSmall = UserInfoExtension.from(presence).iconurl;
            userInfo.name = UserInfoExtension.from(presence).username;
            roomUserMap.put(userId, userInfo);
            roomUserIdList.add(userId);

            if (event.status == Utils.STATUS.NPC_JOIN) {
                userInfo.isNPC = true;
            } else {
                userInfo.isNPC = false;
            }
        }
    }

    /**
     * If the leaving id is host, empty or the local user, the room is left, the activity finishes
     * and all room and playing collections are emptied; otherwise only that user leaves the id
     * list and room map.
     */
    private void handleUserLeave(Utils.StatusEvent event) {
        String userId = (String) event.extraObj;
        if ("host".equals(userId) || TextUtils.isEmpty(userId) || SettingManager.getInstance().getUserId().equals(userId)) {
            XMPPCmdHelper.leaveRoom(getActivity().getApplicationContext());
            getActivity().finish();

            HashMap<String, UserInfo> playingUserMap = UserInfoModel.getInstance().getPlayingUserMap();
            ArrayList<UserInfo> playingUserList = UserInfoModel.getInstance().getPlayingUserList();
            HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();
            ArrayList<String> roomUserIdList = UserInfoModel.getInstance().getRoomUserIdList();
            roomUserIdList.clear();
            roomUserMap.clear();
            playingUserMap.clear();
            playingUserList.clear();
        } else {
            ArrayList<String> roomUserIdList = UserInfoModel.getInstance().getRoomUserIdList();
            HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();

            // Keeps the index of the last match, then removes by index, so one entry of that id is
            // dropped.
            int removeIndex = -1;
            for (String id : roomUserIdList) {
                if (id.equals(userId)) {
                    removeIndex = roomUserIdList.indexOf(id);
                }
            }
            if (removeIndex != -1) {
                roomUserIdList.remove(removeIndex);
            }
            roomUserMap.remove(userId);
        }
    }

    /**
     * 刷新房间玩家列表
     */
    private void refreshSeats() {
        // Redraws seats from the shared room state: purges users flagged isLeft, shows the first
        // six ids of roomUserIdList in seats 0 to 5, then updates each seat's visibility.
        HashMap<String, UserInfo> roomUserMap = UserInfoModel.getInstance().getRoomUserMap();
        ArrayList<String> roomUserIdList = UserInfoModel.getInstance().getRoomUserIdList();
        List<UserInfo> tempList = new ArrayList<UserInfo>();
        // Iterates a copy of the map values so entries can be removed from roomUserMap inside the
        // loop without a ConcurrentModificationException.
        tempList.addAll(roomUserMap.values());
        for (UserInfo userInfo : tempList) {
            if (userInfo.isLeft) {
                roomUserMap.remove(userInfo.uid);
                // uid is a String, so this removes by value, not by index.
                roomUserIdList.remove(userInfo.uid);
            }
        }
        int maxSize = 0;
        // Caps at the seat count: with eight ids, only the first six get seats and the last two
        // are not drawn.
        if (roomUserIdList.size() > PrepareGameFragment.maxUserCount) {
            maxSize = PrepareGameFragment.maxUserCount;
        } else {
            maxSize = roomUserIdList.size();
        }

        // Every seat starts offline on each pass, so any seat not filled below is hidden at the
        // end.
        for (UserStatusUI userStatusUI : userStatusList) {
            userStatusUI.online = false;
        }
        //显示当前房间内的用户
        for (int i = 0; i < maxSize; ++i) {
            // An id with no map entry leaves its seat offline and hidden; later ids keep their own
            // index, so a gap appears instead of the seats shifting up.
            final UserInfo user = roomUserMap.get(roomUserIdList.get(i));
            if (user != null) {
                // With no avatar URL, the seat keeps whatever image it showed before.
                if (!TextUtils.isEmpty(user.imgUrlSmall)) {
                    ImageLoaderUtils.loadCircleImage(getContext(), Glide.with(this),user.imgUrlSmall, userStatusList.get(i).avatarView);
                }
                userStatusList.get(i).nameView.setText(user.name);
                userStatusList.get(i).online = true;
                // A new listener replaces the previous one on each redraw and captures this user,
                // so a tap opens the current occupant's info.
                userStatusList.get(i).avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AppRuntimeUtils.showUserInfo(getActivity(), user);
                    }
                });
                //根据用户准备状态显示
                if (user.readyStatus) {
                    userStatusList.get(i).statusView.setVisibility(View.VISIBLE);
                } else {
                    userStatusList.get(i).statusView.setVisibility(View.GONE);
                }
            }

        }
        for (UserStatusUI userStatus : userStatusList) {
            if (userStatus.online) {
                // Only seats going from hidden to shown play the fade-in; seats already visible
                // are not animated again on each refresh.
                if (userStatus.regionLayout.getVisibility() != View.VISIBLE) {
                    userStatus.regionLayout.setVisibility (View.VISIBLE);
                    userStatus.regionLayout.startAnimation(fadeInAnimation);
                }
            }
            else {
                // clearAnimation stops a fade still running on a seat that has just emptied.
                userStatus.regionLayout.setVisibility (View.INVISIBLE);
                userStatus.regionLayout.clearAnimation();
            }
        }
        CoreConfig.LOGD("UserInfo List : " + roomUserIdList);
    }

    /**
     * 响应准备状态的倒计时事件
     *
     * @param event
     */
    public void onEventMainThread(TimeLimitEvent event) {
        // Once the local user is ready the button is unclickable and the countdown label is
        // hidden; otherwise a running countdown with time left updates the activity's time text,
        // and a stopped or expired one hides the label. Example: remainTime 15 while not ready
        // sets the text to 15.
        if (!mReadyButton.isClickable()) {
            mTimeLimitTv.setVisibility(View.GONE);
        } else {
            if (event.isRunning && event.remainTime > 0) {
                gameActivity.setTimeText(String.valueOf(event.remainTime));
            } else {
                mTimeLimitTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.tv_exit)
    protected void exit() {
        // Leaving is handed to the activity's left-button handling.
        gameActivity.onLeftButtonClick();
    }

    /**
     * View holder for one seat. online is set by refreshSeats and decides whether the seat is shown.
     */
    private static class UserStatusUI {
        public ImageView avatarView;
        public ImageView statusView;
        public RelativeLayout regionLayout;
        public TextView nameView;
        public TextView debugStatusView;
        public boolean online;
    }
}
