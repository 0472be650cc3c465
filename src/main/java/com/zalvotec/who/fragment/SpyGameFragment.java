/*
 * Runs the who-is-undercover screen from EventBus status events. Each event updates the UserInfo
 * objects in the shared playing-user map, and the adapter then redraws from that map. A round
 * start resets words, votes and voting rights and marks eliminated players; a vote start gives the
 * vote to players still alive. The timeout flag follows TimeLimitEvent, and callers read it
 * through isTimeout.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;
import com.zalvotec.who.adapter.PlayListAdapter;
import com.zalvotec.who.event.TimeLimitEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Who is undercover: the user's word, the players with what each said and whom each voted for, and
 * the step the game is in, from the commands that arrive. Players vote in the list.
 */
public class SpyGameFragment extends BaseFragment implements PlayListAdapter.CallbackListener {
    private TextView stateText;
    private PlayListAdapter adapter;
    /**
     * Counts the round starts this fragment instance has seen, from 0, and is shown as the round
     * number.
     */
    private int round;
    private boolean timeout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_game, container, false);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        ((TextView) view.findViewById(R.id.tv_word)).setText("你的词：" + SettingManager.getInstance().getWord());
        // The last argument is true only when the user's role is exactly "observer".
        adapter = new PlayListAdapter(getActivity(), inflater, UserInfoModel.getInstance().getPlayingUserMap(), this,
                "observer".equals(SettingManager.getInstance().getRole()));
        ((ListView) view.findViewById(R.id.lv_players)).setAdapter(adapter);
        ((PlayGameFragmentActivity) getActivity()).applyGameTheme("谁是卧底", "1");
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The scene of a game in progress: "vote" or "desc".
     */
    public void updateExtra(String extra) {
        // Any other value leaves the screen as it is.
        if ("vote".equals(extra)) {
            startVote();
        } else if ("desc".equals(extra)) {
            stateText.setText("描述中");
        }
    }

    /**
     * Whether the time of the current step ran out.
     */
    public boolean isTimeout() {
        return timeout;
    }

    public void onEventMainThread(TimeLimitEvent event) {
        // True only when the timer is running and has reached zero; START_ROUND clears it again.
        timeout = event.isRunning && event.remainTime == 0;
    }

    public void onEventMainThread(Utils.StatusEvent event) {
        // Null when the event carries no CMDData, so the branches below that need it check first.
        CmdPacketExtension.CMDData data = event.extraObj instanceof CmdPacketExtension.CMDData
                ? (CmdPacketExtension.CMDData) event.extraObj : null;
        UserInfo from = UserInfoModel.getInstance().getPlayingUserMap().get(event.fromUid);
        if (event.status == Utils.STATUS.START_ROUND) {
            // The first START_ROUND shows round 1.
            round++;
            timeout = false;
            for (UserInfo user : UserInfoModel.getInstance().getPlayingUserMap().values()) {
                user.inputWord = null;
                user.canVote = false;
                user.roundVoteUsername.clear();
                // Once dead, a player stays dead; otherwise a player dies when their uid is in the
                // round's loser list.
                user.isDead = user.isDead || (data != null && data.loserList != null
                        && Arrays.asList(data.loserList).contains(user.uid));
            }
            stateText.setText("第" + round + "轮 描述");
        } else if (event.status == Utils.STATUS.USER_INPUT && from != null && data != null) {
            from.inputWord = data.word;
        } else if (event.status == Utils.STATUS.START_VOTE) {
            startVote();
        } else if (event.status == Utils.STATUS.USER_VOTE && data != null) {
            UserInfo target = UserInfoModel.getInstance().getPlayingUserMap().get(data.targetUid);
            if (target != null) {
                // The voter's uid is added to the voted player's list for this round.
                target.roundVoteUsername.add(event.fromUid);
            }
        } else if (event.status == Utils.STATUS.PK || event.status == Utils.STATUS.GUESS
                || event.status == Utils.STATUS.GAME_OVER) {
            stateText.setText(event.msg);
        } else {
            // Other statuses change nothing, so the adapter is not refreshed.
            return;
        }
        adapter.updatePlayers(UserInfoModel.getInstance().getPlayingUserMap());
    }

    private void startVote() {
        for (UserInfo user : UserInfoModel.getInstance().getPlayingUserMap().values()) {
            // Dead players lose the vote and every living one gets it, recomputed on each call.
            user.canVote = !user.isDead;
        }
        stateText.setText("投票");
        adapter.updatePlayers(UserInfoModel.getInstance().getPlayingUserMap());
    }

    @Override
    public void onPlayerClick(UserInfo userInfo) {
        AppRuntimeUtils.showUserInfo(getActivity(), userInfo);
    }

    @Override
    public void onVoted() {
        stateText.setText("已投票");
    }
}
