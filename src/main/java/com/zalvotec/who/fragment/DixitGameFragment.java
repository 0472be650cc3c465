package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * A few words (dixit): each round one player describes one of their cards, the others lay a card
 * of theirs that fits and then vote for the describer's. It shows the user's cards, who describes
 * and what, the step of the round, the right card and the scores, from the commands that arrive.
 */
public class DixitGameFragment extends BaseFragment {
    private TextView stateText;
    private TextView cardsText;
    private ArrayAdapter<String> playersAdapter;
    private HashMap<String, Integer> scores = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_game, container, false);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        cardsText = (TextView) view.findViewById(R.id.tv_word);
        playersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_room_player);
        ((ListView) view.findViewById(R.id.lv_players)).setAdapter(playersAdapter);
        PlayGameFragmentActivity gameActivity = (PlayGameFragmentActivity) getActivity();
        gameActivity.applyGameTheme("只言片语", "5");
        gameActivity.gameType = 5;
        // a game in progress: the describer, the step, the right card, the cards and the scores
        if (gameActivity.speakerIndex != 0) {
            stateText.setText(nameOf(gameActivity.answerText) + " 描述  " + gameActivity.roomName);
            showCards(gameActivity.dixitCards);
            List<UserInfo> players = UserInfoModel.getInstance().getPlayingUserList();
            for (int i = 0; i < players.size() && i < gameActivity.eliminatedSeats.size(); i++) {
                scores.put(players.get(i).uid, gameActivity.eliminatedSeats.get(i));
            }
        }
        showPlayers();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Utils.StatusEvent event) {
        if (!(event.extraObj instanceof CmdPacketExtension.CMDData)) {
            return;
        }
        CmdPacketExtension.CMDData cmd = (CmdPacketExtension.CMDData) event.extraObj;
        if (event.status == Utils.STATUS.DIXIT_INIT_CARD || event.status == Utils.STATUS.DIXIT_NEW_CARD) {
            showCards(cmd.myCardList);
        } else if (event.status == Utils.STATUS.DIXIT_START_ROUND) {
            stateText.setText(nameOf(cmd.descUid) + " 在选牌描述");
        } else if (event.status == Utils.STATUS.DIXIT_DESC_CARD) {
            stateText.setText(nameOf(cmd.descUid) + "：" + cmd.desc);
        } else if (event.status == Utils.STATUS.DIXIT_START_SELECT_CARD) {
            stateText.setText("选一张合适的牌");
        } else if (event.status == Utils.STATUS.DIXIT_SELECT_CARD) {
            stateText.setText(nameOf(event.fromUid) + " 出了牌");
        } else if (event.status == Utils.STATUS.DIXIT_START_VOTE) {
            stateText.setText("投票：哪张是描述的牌");
        } else if (event.status == Utils.STATUS.DIXIT_VOTE) {
            stateText.setText(nameOf(event.fromUid) + " 投了票");
        } else if (event.status == Utils.STATUS.DIXIT_ROUND_RESULT) {
            stateText.setText("正确的牌：" + cmd.rightCardId);
            if (cmd.playerList != null) {
                for (CmdPacketExtension.Player player : cmd.playerList) {
                    scores.put(player.uid, player.score);
                }
            }
        } else if (event.status == Utils.STATUS.DIXIT_GAME_OVER) {
            stateText.setText("游戏结束");
        }
        showPlayers();
    }

    private void showCards(List<CmdPacketExtension.DixitCard> cards) {
        StringBuilder text = new StringBuilder("我的牌：");
        if (cards != null) {
            for (CmdPacketExtension.DixitCard card : cards) {
                text.append(card.cardId).append(' ');
            }
        }
        cardsText.setText(text.toString());
    }

    private String nameOf(String uid) {
        UserInfo user = UserInfoModel.getInstance().getRoomUserMap().get(uid);
        return user != null && user.name != null ? user.name : uid;
    }

    private void showPlayers() {
        playersAdapter.clear();
        for (UserInfo user : UserInfoModel.getInstance().getPlayingUserList()) {
            if (user != null) {
                Integer score = scores.get(user.uid);
                playersAdapter.add(user.name + "  " + (score != null ? score : 0));
            }
        }
    }
}
