/*
 * Runs the client side of a dice bidding game screen. It listens on EventBus for status events
 * carrying decoded command data, updates a shared LiarPlayingStatus and a per-player LiarUserInfo
 * list, and redraws both through LiarGameAdapter. Local actions such as shaking, confirming dice,
 * shouting a bid, opening and asking for the next round go out through XMPPCmdHelper.
 * refreshPlayers rebuilds state and registers for events whenever the screen is shown, and
 * stopListening unregisters and cancels pending result reveals when it is hidden or its view is
 * destroyed. Results are revealed one player at a time by GameResultHandler, and LiarShoutDialog
 * lets the player pick a bid at or above the current one.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.util.sound.SoundPoolManager;
import com.zalvotec.common.widget.ChatListView;
import com.zalvotec.config.Config;
import com.zalvotec.model.LiarUserInfo;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.adapter.LiarGameAdapter;
import com.zalvotec.who.event.TimeLimitEvent;
import com.zalvotec.who.listener.OnFragmentInteractionListener;
import com.zalvotec.who.widget.LiarResultTableView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiarGameFragment extends BaseFragment implements
        LiarGameAdapter.OnLiarGamePlayListener {
    private final static String TAG = LiarGameFragment.class.getSimpleName();


    /**
     * Captured in onCreate and reused for the sound managers, the shout dialog and every outgoing
     * command.
     */
    private Activity activity;

    /**
     * Set from the host activity on attach and cleared on detach; the game-over button only acts
     * while it is non-null.
     */
    OnFragmentInteractionListener listener;

    /**
     * These views are bound by ButterKnife.inject in onCreateView and are unusable before it runs.
     */
    @InjectView(R.id.play_list)
    ChatListView mListView;
    @InjectView(R.id.dice_layout)
    View mDiceLayout;
    @InjectView(R.id.shake_btn)
    View mShakeBtn;
    @InjectView(R.id.dice_change_layout)
    View mDiceChangeLayout;
    @InjectView(R.id.liar_result_table)
    LiarResultTableView mLiarResultTableView;
    @InjectView(R.id.more_btn)
    Button mMoreBtn;
    @InjectView(R.id.winner)
    ImageView mWinnerIv;
    @InjectView(R.id.loser)
    ImageView mLoserIv;
    @InjectView(R.id.game_over)
    View mGameOverLayout;
    @InjectView(R.id.iv_myicon)
    ImageView ivMyicon;

    /**
     * soundPoolManager plays the shake sound; resultSoundManager plays shout, open and round
     * sounds and reports its loading progress.
     */
    private SoundPoolManager soundPoolManager;
    private SoundPoolManager resultSoundManager;
    LiarGameAdapter adapter;
    /**
     * Rebuilt on every refreshPlayers; its order is the order in which GameResultHandler reveals
     * players' dice.
     */
    private List<LiarUserInfo> playingUsers;
    private PlayGameFragmentActivity playActivity;
    /**
     * Shared by reference with the adapter through setPlayingStatus, so field changes here show up
     * on the next notifyDataSetChanged; replacing the object requires handing the new one to the
     * adapter again.
     */
    private LiarPlayingStatus status = new LiarPlayingStatus();
    /**
     * Holds the most recent dialog; onShout dismisses a showing one before creating another, so at
     * most one is visible.
     */
    private LiarShoutDialog shoutDialog;
    /**
     * Kept so stopListening can cancel its pending reveal messages.
     */
    private GameResultHandler resultHandler;
    TipsDialog tipsDialog = TipsDialog.getInstance();


    /**
     * msg.what carries the loaded percentage from resultSoundManager; for example a message with
     * what 40 puts 40 followed by a percent sign into the tips dialog.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tipsDialog.setMessage("已加载" + msg.what + "%");
        }
    };

    /**
     * Sound setup happens once per fragment instance, not per view, so hiding and showing the
     * screen does not reload sounds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // When getActivity() returns null, no sound manager is created.
        if (activity != null) {
            // Both managers are created here; their sounds load off the calling thread.
            soundPoolManager = new SoundPoolManager(activity);
            resultSoundManager = new SoundPoolManager(activity);
            // Loading runs on a separate thread so the main thread is not blocked; the shake
            // sounds finish loading before the result sounds start.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    soundPoolManager.load();

                    resultSoundManager.loadWithProgress(loadingHandler);
                }
            }).start();
        }

    }


    /**
     * The host must implement OnFragmentInteractionListener; otherwise the ClassCastException is
     * rethrown with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Views are bound and the adapter is attached before refreshPlayers, because refreshPlayers
     * hides bound views and feeds the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liar_game, container, false);
        ButterKnife.inject(this, view);

        // Touch dispatch callbacks from the list are received and ignored.
        mListView.setOnDispatchTouchListener(new ChatListView.OnDispatchTouchListener() {
            @Override
            public void onDispatchTouch(MotionEvent ev) {
            }
        });

        adapter = new LiarGameAdapter(getActivity());
        adapter.setPlayListener(this);
        mListView.setAdapter(adapter);

        // The cast requires the host to be PlayGameFragmentActivity; any other host throws
        // ClassCastException here.
        playActivity = (PlayGameFragmentActivity) this.getActivity();
        playActivity.applyGameTheme("吹牛", "3");

        refreshPlayers();

        return view;
    }


    /**
     * Stops event delivery and queued result reveals so no callback reaches views that are being
     * torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopListening();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (resultSoundManager != null) {
            resultSoundManager.release();
        }
    }

    /**
     * Showing the screen again resets the round and re-registers for events; hiding it stops both
     * events and reveals.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshPlayers();
        } else {
            stopListening();
        }
    }

    /**
     * Called back by the adapter. The opening suggestion is the next face at the same count,
     * wrapping to face 1 with one more die after face 6: a bid of 3 fours starts the dialog at 3
     * fives, and a bid of 3 sixes starts it at 4 ones.
     */
    @Override
    public void onShout() {

        if (shoutDialog != null && shoutDialog.isShowing()) {
            shoutDialog.dismiss();
        }
        shoutDialog = new LiarShoutDialog(activity);
        int bidCount = status.shoutCount;
        int bidDice = status.shoutDice + 1;
        if (status.shoutDice == 6) {
            bidDice = 1;
            bidCount = status.shoutCount + 1;
        }
        shoutDialog.setBidValues(bidDice, bidCount);
        shoutDialog.show();
    }


    /**
     * Challenges the current bid by sending the open command with this player's uid.
     */
    @Override
    public void onOpen() {
        XMPPCmdHelper.sendOpenCommand(activity, SettingManager.getInstance().getUid());
    }


    public boolean isShoutDialogShowing() {
        return shoutDialog != null && shoutDialog.isShowing();
    }


    /**
     * Countdown updates are forwarded only while the shout dialog is showing; otherwise they are
     * dropped.
     */
    public void onEventMainThread(TimeLimitEvent event) {
        if (isShoutDialogShowing()) {
            shoutDialog.setTimeLimit(event.isRunning, event.remainTime);
        }

    }


    /**
     * extraObj is the CMDData of the liar statuses (null for other events). For game over, only the first winner and loser
     * are passed, or null when a list is missing or empty.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        Config.logDebug("LiarGameFragment event " + event.status);
        // data is null unless extraObj is a CMDData; the change-dice, dice-done and open branches
        // use only event.fromUid.
        CmdPacketExtension.CMDData data = event.extraObj instanceof CmdPacketExtension.CMDData ? (CmdPacketExtension.CMDData) event.extraObj : null;

        // Each status maps to one handler; a status not listed here is ignored.
        if (event.status == Utils.STATUS.LIAR_CHANGE_DICE) {
            markChangingDice(event.fromUid);
        } else if (event.status == Utils.STATUS.LIAR_NEW_DICES) {
            Log.d(TAG, "dices : " + data.dices);
            showShakeAnimation(data.dices, data.money);
        } else if (event.status == Utils.STATUS.LIAR_DICE_DONE) {
            markDiceDone(event.fromUid);
        } else if (event.status == Utils.STATUS.LIAR_START_ROUND) {
            onRoundStart(data.shoutUid, data.minCount, data.baseMoney, data.minDice, data.toOpenUid);
        } else if (event.status == Utils.STATUS.LIAR_SHOUT) {
            onShout(event.fromUid, data.count, data.dice, data.fakeSenderUid);
        } else if (event.status == Utils.STATUS.LIAR_OPEN) {
            showOpenResult(event.fromUid);
        } else if (event.status == Utils.STATUS.LIAR_GAME_RESULT) {
            Log.d(TAG, "liarGameResult : " + data.allDices);
            showGameResult(data.winnerUid, data.loserUid, data.allDices, data.targetDice, data.isOneSuper, data.maxDiceCount, data.shoutedCount);
        } else if (event.status == Utils.STATUS.LIAR_GAME_OVER) {
            // Only the first winner and first loser are shown, matching the single winner and
            // loser images.
            showGameOver(data.winnerList != null && data.winnerList.length >= 1 ? data.winnerList[0] : null,
                    data.loserList != null && data.loserList.length >= 1 ? data.loserList[0] : null);
        }
    }


    /**
     * Resets the screen for a new round: hides all overlays, registers for events, rebuilds
     * players and status, then requests dice.
     */
    private void refreshPlayers() {
        mGameOverLayout.setVisibility(View.GONE);
        mDiceLayout.setVisibility(View.GONE);
        mDiceChangeLayout.setVisibility(View.GONE);
        mLiarResultTableView.setVisibility(View.GONE);

        // The guard keeps a second show from registering twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        playingUsers = new ArrayList<>();
        // A fresh status also restores shakeEnabled to true, so the first shake of a round waits
        // for a tap again.
        status = new LiarPlayingStatus();
        List<UserInfo> users = UserInfoModel.getInstance().getPlayingUserList();
        // Null entries in the model's list are skipped, so playingUsers can be shorter than that
        // list.
        for (UserInfo userInfo : users) {
            if (userInfo != null) {
                Config.logDebug("[[PlayGameFragment::updatePlayUserInfoList]] || " +
                        "current userInfo : " + userInfo.toString());
                LiarUserInfo liarUserInfo = new LiarUserInfo();
                liarUserInfo.userInfo = userInfo;
                liarUserInfo.dices = userInfo.dices;
                playingUsers.add(liarUserInfo);
            }
        }

        adapter.setUsers(playingUsers);
        adapter.setPlayingStatus(status);
        adapter.notifyDataSetChanged();

        // Asks for this player's dice; the reply arrives as LIAR_NEW_DICES and is handled by
        // showShakeAnimation.
        XMPPCmdHelper.sendShakeCommand(activity);
    }


    private void stopListening() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Flags only the first player whose uid matches; a null or unknown uid changes nothing but
     * still redraws.
     */
    private void markChangingDice(String fromUid) {
        for (LiarUserInfo info : playingUsers) {
            UserInfo u = info.userInfo;
            if (fromUid != null && fromUid.equals(u.uid)) {
                info.isChangeDice = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing for null dices. While shakeEnabled is true the shake starts on a tap of the
     * shake button; after a reshake it starts at once. When the shake ends, the change panel shows
     * rolling dice, sets the real faces 500 ms later, and offers reshake or confirm.
     */
    private void showShakeAnimation(final String dices, final int money) {
        if (dices != null) {
            mDiceLayout.setVisibility(View.VISIBLE);
            mDiceChangeLayout.setVisibility(View.GONE);

            // Runs when the shake animation finishes and swaps the shaking panel for the panel
            // where the player keeps or rerolls the dice.
            final Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    mShakeBtn.clearAnimation();
                    mDiceLayout.setVisibility(View.GONE);
                    mDiceChangeLayout.setVisibility(View.VISIBLE);

                    // The five dice views are looked up inside the change panel each time, so the
                    // layout must contain all five ids.
                    final ImageView diceView1 = (ImageView) mDiceChangeLayout.findViewById(R.id.dice_1);
                    final ImageView diceView2 = (ImageView) mDiceChangeLayout.findViewById(R.id.dice_2);
                    final ImageView diceView3 = (ImageView) mDiceChangeLayout.findViewById(R.id.dice_3);
                    final ImageView diceView4 = (ImageView) mDiceChangeLayout.findViewById(R.id.dice_4);
                    final ImageView diceView5 = (ImageView) mDiceChangeLayout.findViewById(R.id.dice_5);

                    diceView1.setImageResource(R.drawable.dice_pk_drawable);
                    diceView2.setImageResource(R.drawable.dice_pk_drawable);
                    diceView3.setImageResource(R.drawable.dice_pk_drawable);
                    diceView4.setImageResource(R.drawable.dice_pk_drawable);
                    diceView5.setImageResource(R.drawable.dice_pk_drawable);

                    ((AnimationDrawable) diceView1.getDrawable()).start();
                    ((AnimationDrawable) diceView2.getDrawable()).start();
                    ((AnimationDrawable) diceView3.getDrawable()).start();
                    ((AnimationDrawable) diceView4.getDrawable()).start();
                    ((AnimationDrawable) diceView5.getDrawable()).start();

                    // After 500 ms the rolling frames are replaced by faces: "3,1,6,6,2" shows 3,
                    // 1, 6, 6 and 2. Fewer than five values leave the dice rolling, and a
                    // non-numeric value stops the update at that die.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String[] diceValues = dices.split(",");
                            if (diceValues.length >= 5) {
                                try {
                                    diceView1.setImageResource(diceResource(Integer.valueOf(diceValues[0])));
                                    diceView2.setImageResource(diceResource(Integer.valueOf(diceValues[1])));
                                    diceView3.setImageResource(diceResource(Integer.valueOf(diceValues[2])));
                                    diceView4.setImageResource(diceResource(Integer.valueOf(diceValues[3])));
                                    diceView5.setImageResource(diceResource(Integer.valueOf(diceValues[4])));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 500);


                    TextView text = (TextView) mDiceChangeLayout.findViewById(R.id.change_dice_text);
                    // money is the cost of a reshake; a value of 20 puts 20 into the label.
                    text.setText(String.format("重摇需要%d金币", money));

                    // Clearing shakeEnabled makes the next LIAR_NEW_DICES animate immediately
                    // instead of waiting for another tap; only a new status in refreshPlayers sets
                    // it back.
                    mDiceChangeLayout.findViewById(R.id.reshake_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            status.shakeEnabled = false;
                            XMPPCmdHelper.sendShakeCommand(activity);
                        }
                    });

                    // Confirming sends the command, hides both panels and copies the dices into
                    // this player's entry so the adapter shows them.
                    mDiceChangeLayout.findViewById(R.id.shake_confirm_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XMPPCmdHelper.sendConfirmDiceCommand(activity);
                            mDiceLayout.setVisibility(View.GONE);
                            mDiceChangeLayout.setVisibility(View.GONE);

                            for (LiarUserInfo info : playingUsers) {
                                // Matches the current user's uid against each player; only the
                                // first match is updated.
                                if (SettingManager.getInstance().getUid().equals(info.userInfo.uid)) {
                                    info.dices = dices;
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                public void onAnimationRepeat(Animation animation) {

                }
            };

            // Swings the shake button 60 dp either side: one pass of 200 ms plus 3 reversed
            // repeats gives four passes, 800 ms in all, before the listener runs.
            final Runnable action = new Runnable() {
                public void run() {
                    final int padding = DensityUtil.dip2px(activity, 60.0F);
                    final int duration = 200;
                    final int count = 3;
                    TranslateAnimation shakeAnimation = new TranslateAnimation(-padding, padding, 0, 0);
                    shakeAnimation.setInterpolator(new LinearInterpolator());
                    shakeAnimation.setDuration(duration);
                    shakeAnimation.setRepeatCount(count);
                    shakeAnimation.setRepeatMode(Animation.REVERSE);
                    shakeAnimation.setAnimationListener(listener);
                    mShakeBtn.startAnimation(shakeAnimation);
                    soundPoolManager.playShake();
                }
            };

            // The same action serves both paths, so a tap and an automatic reshake animate
            // identically.
            if (status.shakeEnabled) {
                mShakeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.run();
                    }
                });
            } else {
                action.run();
            }
        }
    }


    /**
     * For this player's own uid the dice panels are also hidden; in every case only the first
     * matching player is flagged.
     */
    private void markDiceDone(String fromUid) {
        if (fromUid != null && fromUid.equals(SettingManager.getInstance().getUid())) {
            mDiceLayout.setVisibility(View.GONE);
            mDiceChangeLayout.setVisibility(View.GONE);
        }

        for (LiarUserInfo info : playingUsers) {
            UserInfo u = info.userInfo;
            if (fromUid != null && fromUid.equals(u.uid)) {
                info.isDiceDone = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The round's minimum bid becomes the current bid, so onShout's suggestion starts from it;
     * firstUid is kept in status.targetDice for the adapter.
     */
    private void onRoundStart(String firstUid, int minCount, int baseMoney, int minDice, String toOpenUid) {
        status.targetDice = firstUid;
        status.shoutCount = minCount;
        status.shoutDice = minDice;
        adapter.notifyDataSetChanged();
    }


    /**
     * Records a bid from another player. targetDice is cleared, and the voice is male unless the
     * shouter's gender is "f"; a null or unknown uid leaves isMale false.
     */
    private void onShout(String uid, int count, int dice, String fakeUid) {
        status.targetDice = null;
        status.shoutCount = count;
        status.shoutDice = dice;
        status.shoutUid = uid;
        status.fakeSenderUid = fakeUid;
        adapter.notifyDataSetChanged();

        boolean isMale = false;
        for (LiarUserInfo info : playingUsers) {
            UserInfo userInfo = info.userInfo;
            if (uid != null && uid.equals(userInfo.uid)) {
                isMale = !"f".equals(userInfo.gender);
                break;
            }
        }
        // The voice line is chosen from the count, face and gender.
        resultSoundManager.playShout(count, dice, isMale);
    }


    /**
     * Records who opened and clears targetDice; the voice follows the same gender rule as a shout.
     */
    private void showOpenResult(String uid) {
        status.openUid = uid;
        status.targetDice = null;
        adapter.notifyDataSetChanged();

        boolean isMale = false;
        for (LiarUserInfo info : playingUsers) {
            UserInfo userInfo = info.userInfo;
            if (uid != null && uid.equals(userInfo.uid)) {
                isMale = !"f".equals(userInfo.gender);
                break;
            }
        }
        resultSoundManager.playOpen(isMale);
    }

    /**
     * Clears the shout and open markers, stores the result figures in status and starts the
     * one-by-one reveal. isOneSuper becomes true only for the string "1".
     */
    private void showGameResult(String winnerUid, String loserUid,
                                HashMap<String, String> allDices, String targetDice,
                                String isOneSuper,
                                int maxCount, int shoutedCount) {
        status.shoutUid = null;
        status.openUid = null;
        status.openUid = null;
        status.isOneSuper = "1".equals(isOneSuper);
        try {
            // A null targetDice gives 0; a non-numeric one leaves the previous targetCount in
            // place.
            status.targetCount = targetDice != null ? Integer.valueOf(targetDice) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        status.maxDiceCount = maxCount;
        status.shoutedCount = shoutedCount;

        mLiarResultTableView.setVisibility(View.VISIBLE);
        // The table receives the maximum and shouted counts before any hits are added by the
        // reveal handler.
        mLiarResultTableView.setMaxAndShouted(status.maxDiceCount, status.shoutedCount);
        // The new handler starts revealing at once with the first player.
        resultHandler = new GameResultHandler(winnerUid, loserUid, allDices, targetDice, isOneSuper);
        resultHandler.sendEmptyMessage(0);
    }


    /**
     * Shows the game-over panel with the winner's, the loser's and this user's avatars; avatars of
     * uids not among the players are left unloaded.
     */
    private void showGameOver(String winnerUid, String loserUid) {
        mGameOverLayout.setVisibility(View.VISIBLE);

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the host is attached, a tap passes it the prepare URI and asks the server
                // for the next round.
                if (listener != null) {
                    listener.onFragmentInteraction(Uri.parse("http://prepare"));
                    XMPPCmdHelper.sendNextRoundCommand(activity);
                }
            }
        });

        //胜利
        String winnerAvatarUrl = null;
        String loserAvatarUrl = null;

        // Both checks run for every player, so one player can supply both URLs.
        for (LiarUserInfo info : playingUsers) {
            if (winnerUid != null && winnerUid.equals(info.userInfo.uid)) {
                winnerAvatarUrl = info.userInfo.imgUrlSmall;
            }

            if (loserUid != null && loserUid.equals(info.userInfo.uid)) {
                loserAvatarUrl = info.userInfo.imgUrlSmall;
            }
        }

        if (!TextUtils.isEmpty(winnerAvatarUrl)) {
            ImageLoaderUtils.loadCircleImage(getContext(), Glide.with(this), winnerAvatarUrl, mWinnerIv);
        }

        if (!TextUtils.isEmpty(loserAvatarUrl)) {
            ImageLoaderUtils.loadCircleImage(getContext(), Glide.with(this), loserAvatarUrl, mLoserIv);
        }
        //自己
        ImageLoaderUtils.loadCircleImage(getContext(), Glide.with(this), SettingManager.getInstance().getAvatarUrl(), ivMyicon);
    }


    /**
     * Maps a face value 1 to 6 to its drawable; any other value yields 0.
     */
    private int diceResource(int value) {
        int resId = 0;
        switch (value) {
            case 1:
                resId = R.drawable.dice_1;
                break;
            case 2:
                resId = R.drawable.dice_2;
                break;
            case 3:
                resId = R.drawable.dice_3;
                break;
            case 4:
                resId = R.drawable.dice_4;
                break;
            case 5:
                resId = R.drawable.dice_5;
                break;
            case 6:
                resId = R.drawable.dice_6;
                break;
        }
        return resId;
    }

    /**
     * Mutable state for one round, written by this fragment and read by the adapter; shakeEnabled
     * starts true so the first shake waits for a tap.
     */
    public static class LiarPlayingStatus {
        public String shoutUid;
        public String targetDice;
        public String openUid;
        public String loserUid;
        public String winnerUid;
        public int shoutCount;
        public int shoutDice;
        public boolean resultShown;
        public int targetCount;
        public int maxDiceCount;
        public int shoutedCount;
        public boolean isOneSuper;
        public String fakeSenderUid;
        public boolean shakeEnabled = true;
    }


    /**
     * An inner class, so it reads the enclosing fragment's activity and status. minCount and
     * minDice hold the bid to beat, selectedCount and selectedDice the player's current choice.
     */
    class LiarShoutDialog extends Dialog {
        @InjectView(R.id.select_count)
        TextView selectCount;
        @InjectView(R.id.select_dice)
        ImageView selectDice;
        @InjectView(R.id.count1)
        TextView count1;
        @InjectView(R.id.count2)
        TextView count2;
        @InjectView(R.id.count3)
        TextView count3;
        @InjectView(R.id.count4)
        TextView count4;
        @InjectView(R.id.count5)
        TextView count5;
        @InjectView(R.id.count6)
        TextView count6;
        @InjectView(R.id.dice1)
        ImageView dice1;
        @InjectView(R.id.dice2)
        ImageView dice2;
        @InjectView(R.id.dice3)
        ImageView dice3;
        @InjectView(R.id.dice4)
        ImageView dice4;
        @InjectView(R.id.dice5)
        ImageView dice5;
        @InjectView(R.id.dice6)
        ImageView dice6;
        @InjectView(R.id.addone)
        Button addOne;
        @InjectView(R.id.confirm)
        Button confirm;
        @InjectView(R.id.time_limit)
        TextView timeLimitTv;


        @InjectView(R.id.btn_cancel)
        Button btnCancel;

        int minCount;
        int minDice;

        int selectedCount;
        int selectedDice;


        /**
         * The title feature is requested before setContentView, which Android requires;
         * ButterKnife.inject(this) then binds the dialog's own views.
         */
        public LiarShoutDialog(Context context) {
            super(context, R.style.tips_dialog);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
            setContentView(R.layout.dialog_liar_shout);
            ButterKnife.inject(this);

            count1.setOnClickListener(countClickListener);
            count2.setOnClickListener(countClickListener);
            count3.setOnClickListener(countClickListener);
            count4.setOnClickListener(countClickListener);
            count5.setOnClickListener(countClickListener);
            count6.setOnClickListener(countClickListener);
            dice1.setOnClickListener(diceClickListener);
            dice2.setOnClickListener(diceClickListener);
            dice3.setOnClickListener(diceClickListener);
            dice4.setOnClickListener(diceClickListener);
            dice5.setOnClickListener(diceClickListener);
            dice6.setOnClickListener(diceClickListener);

            // Raises the current bid count by one on the same face, ignoring the selection: a bid
            // of 3 fives sends 4 fives.
            addOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XMPPCmdHelper.sendShoutCommand(activity, status.shoutCount + 1, status.shoutDice);
                    dismiss();
                }
            });

            // Sends whatever count and face are currently selected.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XMPPCmdHelper.sendShoutCommand(activity, selectedCount, selectedDice);
                    dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        /**
         * Minimums are stored before selecting so the checks compare against them; the face is
         * selected before the count. Calling with dice 5 and count 3 selects 3 fives and labels
         * the count buttons 3 to 8.
         */
        public void setBidValues(int dice, int count) {
            this.minCount = count;
            this.minDice = dice;

            onDiceSelected(dice);
            onCountSelected(count);

            selectDice.setImageResource(diceResource(dice));
            selectCount.setText(String.valueOf(count));
            count1.setText(String.valueOf(count));
            count2.setText(String.valueOf(count + 1));
            count3.setText(String.valueOf(count + 2));
            count4.setText(String.valueOf(count + 3));
            count5.setText(String.valueOf(count + 4));
            count6.setText(String.valueOf(count + 5));
        }


        /**
         * Shows the seconds left only while the timer runs and time remains; zero or stopped hides
         * the label.
         */
        public void setTimeLimit(boolean enabled, int seconds) {
            if (enabled && seconds > 0) {
                timeLimitTv.setVisibility(View.VISIBLE);
                timeLimitTv.setText(String.valueOf(seconds));
            } else {
                timeLimitTv.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the count from the tapped label, so the labels must hold the numbers written by
         * setBidValues.
         */
        private View.OnClickListener countClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                int selected = Integer.valueOf(text);
                onCountSelected(selected);
            }
        };


        private View.OnClickListener diceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dice1) {
                    onDiceSelected(1);
                } else if (v.getId() == R.id.dice2) {
                    onDiceSelected(2);
                } else if (v.getId() == R.id.dice3) {
                    onDiceSelected(3);
                } else if (v.getId() == R.id.dice4) {
                    onDiceSelected(4);
                } else if (v.getId() == R.id.dice5) {
                    onDiceSelected(5);
                } else if (v.getId() == R.id.dice6) {
                    onDiceSelected(6);
                }
            }
        };

        /**
         * Rejects a count at or below the minimum while the selected face is below the minimum
         * face. With a minimum of 3 fives and 4 fours selected, picking count 3 is refused because
         * 3 fours would not beat the bid.
         */
        private void onCountSelected(int selected) {
            Log.d(TAG, "count : " + selected);
            Log.d(TAG, "mMinCount : " + minCount);
            Log.d(TAG, "dice : " + selectedDice);
            Log.d(TAG, "mMinDice : " + minDice);
            if (selected <= minCount && selectedDice < minDice) {
                return;
            }

            selectedCount = selected;
            selectCount.setText(String.valueOf(selected));
            // Highlights only the six buttons from minCount to minCount plus 5, marking the one
            // that matches.
            for (int i = minCount; i <= minCount + 5; i++) {
                countViewAt(i).setSelected(i == selected);
            }
        }

        /**
         * The same rule from the face side: with a minimum of 3 fives and count 3 selected, face 4
         * is refused, but once count 4 is chosen face 4 is accepted.
         */
        private void onDiceSelected(int selected) {
            if (selected < minDice && selectedCount <= minCount) {
                return;
            }

            selectedDice = selected;
            selectDice.setImageResource(diceResource(selected));

            for (int i = 1; i <= 6; i++) {
                diceViewAt(i).setSelected(i == selectedDice);
            }
        }

        /**
         * Maps a count to its button by its offset from minCount; offsets outside 0 to 5 fall back
         * to count1.
         */
        private TextView countViewAt(int position) {
            TextView textView = null;
            switch (position - minCount) {
                case 0:
                    textView = count1;
                    break;
                case 1:
                    textView = count2;
                    break;
                case 2:
                    textView = count3;
                    break;
                case 3:
                    textView = count4;
                    break;
                case 4:
                    textView = count5;
                    break;
                case 5:
                    textView = count6;
                    break;
                default:
                    textView = count1;
                    break;
            }
            return textView;
        }


        /**
         * Maps a face value to its image; values outside 1 to 6 fall back to dice1.
         */
        private ImageView diceViewAt(int position) {
            ImageView imageView = null;
            switch (position) {
                case 1:
                    imageView = dice1;
                    break;
                case 2:
                    imageView = dice2;
                    break;
                case 3:
                    imageView = dice3;
                    break;
                case 4:
                    imageView = dice4;
                    break;
                case 5:
                    imageView = dice5;
                    break;
                case 6:
                    imageView = dice6;
                    break;
                default:
                    imageView = dice1;
                    break;
            }
            return imageView;
        }
    }

    /**
     * Reveals results one player per message. Each message shows the next player's dice, counts
     * their hits and queues the next message 800 ms later; one more message after the last player
     * sets winner and loser; later messages do nothing.
     */
    class GameResultHandler extends Handler {
        private String winnerUid;
        private String loserUid;
        private HashMap<String, String> diceMap;
        private String targetDice;
        private String isOneSuper;
        private int revealIndex = 0;


        public GameResultHandler(String winnerUid, String loserUid, HashMap<String, String> diceMap, String targetDice, String isOneSuper) {
            this.winnerUid = winnerUid;
            this.loserUid = loserUid;
            this.diceMap = diceMap;
            this.targetDice = targetDice;
            this.isOneSuper = isOneSuper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Set on every message so the adapter knows the reveal has begun.
            status.resultShown = true;

            if (revealIndex < playingUsers.size()) {
                resultSoundManager.playRoundStart();

                LiarUserInfo liarUserInfo = playingUsers.get(revealIndex);
                UserInfo userInfo = liarUserInfo.userInfo;

                // The revealed string from the server replaces the player's dice for the adapter;
                // a uid absent from the map yields null.
                liarUserInfo.dices = diceMap.get(userInfo.uid);

                adapter.notifyDataSetChanged();

                String dices = liarUserInfo.dices;

                // A die hits when it equals the target face, or is a one while ones count as any
                // face. With target "4", isOneSuper "1" and dice "1,4,4,2,6" the hits are 3.
                int hits = 0;
                for (String dice : dices.split(",")) {
                    if ((targetDice != null && targetDice.equals(dice))
                            || ("1".equals(isOneSuper) && "1".equals(dice))) {
                        hits++;
                    }
                }

                mLiarResultTableView.setHitCount(hits);

                revealIndex++;
                // Each player gets 800 ms before the next is revealed.
                sendEmptyMessageDelayed(0, 800);
            } else if (revealIndex == playingUsers.size()) {
                resultSoundManager.playRoundEnd();
                status.winnerUid = winnerUid;
                status.loserUid = loserUid;
                adapter.notifyDataSetChanged();

                // Moving past the player count makes any further message fall through both
                // branches.
                revealIndex++;
            }
        }

    }
}
