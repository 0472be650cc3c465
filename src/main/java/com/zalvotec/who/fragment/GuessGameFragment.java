/*
 * Sets the host activity's theme and gameType, restores a running game from activity fields,
 * registers for status events, and keeps the activity's guessRoundReady set while its view exists.
 * New rounds and the describer's chat lines reach it through onNewRound and onPainterChat, and
 * status events update the state line, the clue text and the scores. Every accepted event redraws
 * the player list, with a mark by the describer.
 */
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
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * You say, I guess: one player describes a word in the room's chat, the others guess it there. It
 * shows who describes (and to them the word), the description so far, the guesses that the room
 * judges and the scores, from the commands that arrive.
 */
public class GuessGameFragment extends BaseFragment {
    /**
     * The player who describes this round; their chat lines come to onPainterChat.
     */
    public String painterUid = "";

    private PlayGameFragmentActivity gameActivity;
    private TextView stateText;
    private TextView clueText;
    private ArrayAdapter<String> playersAdapter;
    private HashMap<String, Integer> scores = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_game, container, false);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        clueText = (TextView) view.findViewById(R.id.tv_word);
        playersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_room_player);
        ((ListView) view.findViewById(R.id.lv_players)).setAdapter(playersAdapter);
        gameActivity = (PlayGameFragmentActivity) getActivity();
        gameActivity.applyGameTheme("你说我猜", "6");
        gameActivity.gameType = 4;
        // a game in progress: the describer and the scores, in playing list order
        List<UserInfo> players = UserInfoModel.getInstance().getPlayingUserList();
        // A non-zero voteCount means a running game: hintWord is taken as the describer's uid, and
        // seatIndexes as scores by playing list position, bounded by both sizes.
        if (gameActivity.voteCount != 0) {
            painterUid = gameActivity.hintWord;
            for (int i = 0; i < players.size() && i < gameActivity.seatIndexes.size(); i++) {
                scores.put(players.get(i).uid, gameActivity.seatIndexes.get(i));
            }
        }
        showPlayers();
        EventBus.getDefault().register(this);
        // Set only after the views are built and the subscription made, and cleared in
        // onDestroyView.
        gameActivity.guessRoundReady = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        gameActivity.guessRoundReady = false;
        super.onDestroyView();
    }

    /**
     * Starts a round: the describer comes from speakingUid and the old clues are cleared; only the
     * describer is shown the word.
     */
    public void onNewRound(CmdPacketExtension.CMDData cmd) {
        painterUid = cmd.speakingUid;
        clueText.setText("");
        if (SettingManager.getInstance().getUid().equals(painterUid)) {
            stateText.setText("请描述：" + cmd.word);
        } else {
            stateText.setText(nameOf(painterUid) + " 在描述，猜猜是什么");
        }
        showPlayers();
    }

    /**
     * A chat line of the describer: a clue.
     */
    public void onPainterChat(PlayGameFragmentActivity.ChatLog chatLog) {
        // Each chat line of the describer is appended as a new line of clues.
        clueText.append(chatLog.content + "\n");
    }

    public void onEventMainThread(Utils.StatusEvent event) {
        if (!(event.extraObj instanceof CmdPacketExtension.CMDData)) {
            return;
        }
        CmdPacketExtension.CMDData cmd = (CmdPacketExtension.CMDData) event.extraObj;
        if (event.status == Utils.STATUS.GUESS_CHOOSE_WORD) {
            // Uses painterUid from the latest round start.
            stateText.setText(nameOf(painterUid) + " 选好了词");
        } else if (event.status == Utils.STATUS.GUESS_RESULT) {
            // A right guess adds addScore to the guesser's local score, a missing score counting
            // as 0: 3 with addScore 2 gives 5. A wrong guess shows what was guessed.
            if (cmd.isRight == 1) {
                Integer score = scores.get(cmd.guessUid);
                scores.put(cmd.guessUid, (score != null ? score : 0) + cmd.addScore);
                stateText.setText(nameOf(cmd.guessUid) + " 猜对了");
            } else {
                stateText.setText(nameOf(cmd.guessUid) + " 猜：" + cmd.word);
            }
        } else if (event.status == Utils.STATUS.GUESS_HINT) {
            clueText.append("提示：" + cmd.hint + "\n");
        } else if (event.status == Utils.STATUS.GUESS_FINISH_ROUND) {
            stateText.setText("答案：" + cmd.word);
        } else if (event.status == Utils.STATUS.GUESS_GAME_OVER) {
            StringBuilder winners = new StringBuilder("游戏结束，胜者：");
            if (cmd.winnerList != null) {
                // A null winnerList leaves only the heading.
                for (String uid : cmd.winnerList) {
                    winners.append(nameOf(uid)).append(' ');
                }
            }
            stateText.setText(winners.toString());
        }
        showPlayers();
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
                // The microphone mark shows which player describes this round.
                playersAdapter.add((user.uid.equals(painterUid) ? "🎤 " : "") + user.name + "  " + (score != null ? score : 0));
            }
        }
    }
}
