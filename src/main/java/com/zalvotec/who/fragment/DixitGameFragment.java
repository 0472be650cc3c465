/*
 * On creation it sets the host activity's game theme and type, restores a running game from fields
 * of PlayGameFragmentActivity, and registers on EventBus; onDestroyView unregisters and dismisses
 * any open card dialog. Each Utils.StatusEvent carrying a CMDData updates descUid, the hand, the
 * scores or the state text by its status, and then the player list is redrawn. chooseCard keeps at
 * most one dialog open and sends the picked card through XMPPCmdHelper as a describe, select or
 * vote move.
 */
package com.zalvotec.who.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A few words (dixit): each round one player describes one of their cards, the others lay a card
 * of theirs that fits and then vote for the describer's. It shows the user's cards, who describes
 * and what, the step of the round, the right card and the scores, from the commands that arrive.
 * When the room asks, the user picks a card: the describer one to describe, the others one to lay,
 * then one of the table's to vote for.
 */
public class DixitGameFragment extends BaseFragment {
    private TextView stateText;
    private TextView cardsText;
    private ArrayAdapter<String> playersAdapter;
    private HashMap<String, Integer> scores = new HashMap<String, Integer>();
    /**
     * The user's hand as card ids, refilled by showCards; these are the choices in the describe
     * and select dialogs.
     */
    private List<String> cardIds = new ArrayList<String>();
    /**
     * Uid of this round's describer, set at round start or restored on creation; that user is not
     * asked to lay or vote.
     */
    private String descUid;
    /**
     * The single open card dialog; opening a new one, or destroying the view, dismisses it.
     */
    private AlertDialog cardDialog;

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
            descUid = gameActivity.answerText;
            stateText.setText(nameOf(descUid) + " 描述  " + gameActivity.roomName);
            showCards(gameActivity.dixitCards);
            List<UserInfo> players = UserInfoModel.getInstance().getPlayingUserList();
            // Bounded by both sizes: with 4 players and 3 scores, only the first 3 get a score and
            // the fourth shows 0.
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
        // After unregistering, no status event reaches the destroyed views, and the dialog is
        // dismissed so it does not outlive them.
        EventBus.getDefault().unregister(this);
        if (cardDialog != null) {
            cardDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void onEventMainThread(Utils.StatusEvent event) {
        // Events whose payload is not a CMDData are ignored, and the player list is not redrawn
        // for them.
        if (!(event.extraObj instanceof CmdPacketExtension.CMDData)) {
            return;
        }
        CmdPacketExtension.CMDData cmd = (CmdPacketExtension.CMDData) event.extraObj;
        String uid = SettingManager.getInstance().getUid();
        // Only a user whose role is "player" and who is not the describer lays and votes; descUid
        // here is the value before this event, which matters only at round start, where the check
        // is made directly.
        boolean asked = "player".equals(SettingManager.getInstance().getRole()) && !uid.equals(descUid);
        // Both the first deal and a new card replace the whole hand that is shown.
        if (event.status == Utils.STATUS.DIXIT_INIT_CARD || event.status == Utils.STATUS.DIXIT_NEW_CARD) {
            showCards(cmd.myCardList);
        } else if (event.status == Utils.STATUS.DIXIT_START_ROUND) {
            descUid = cmd.descUid;
            stateText.setText(nameOf(descUid) + " 在选牌描述");
            if (uid.equals(descUid)) {
                // The describer gets a fresh text field in the dialog for the description, sent
                // together with the card.
                chooseCard("选一张牌描述", cardIds, new EditText(getActivity()), Utils.STATUS.DIXIT_DESC_CARD);
            }
        } else if (event.status == Utils.STATUS.DIXIT_DESC_CARD) {
            stateText.setText(nameOf(cmd.descUid) + "：" + cmd.desc);
        } else if (event.status == Utils.STATUS.DIXIT_START_SELECT_CARD) {
            stateText.setText("选一张合适的牌");
            if (asked) {
                // No view is passed, so the dialog shows only the list of cards.
                chooseCard("选一张合适的牌", cardIds, null, Utils.STATUS.DIXIT_SELECT_CARD);
            }
        } else if (event.status == Utils.STATUS.DIXIT_SELECT_CARD) {
            stateText.setText(nameOf(event.fromUid) + " 出了牌");
        } else if (event.status == Utils.STATUS.DIXIT_START_VOTE) {
            stateText.setText("投票：哪张是描述的牌");
            if (asked && cmd.tableDict != null) {
                // the cards on the table are the keys of tableDict, each laid by its value's player;
                // the user votes for another's
                List<String> tableCards = new ArrayList<String>();
                for (Map.Entry<String, JsonElement> card : cmd.tableDict.entrySet()) {
                    // E.g. {c1: A, c2: the user, c3: B} gives the choices c1 and c3.
                    if (!uid.equals(card.getValue().getAsString())) {
                        tableCards.add(card.getKey());
                    }
                }
                chooseCard("投票：哪张是描述的牌", tableCards, null, Utils.STATUS.DIXIT_VOTE);
            }
        } else if (event.status == Utils.STATUS.DIXIT_VOTE) {
            stateText.setText(nameOf(event.fromUid) + " 投了票");
        } else if (event.status == Utils.STATUS.DIXIT_ROUND_RESULT) {
            stateText.setText("正确的牌：" + cmd.rightCardId);
            if (cmd.playerList != null) {
                for (CmdPacketExtension.Player player : cmd.playerList) {
                    // Scores are replaced by the server's totals, not added to.
                    scores.put(player.uid, player.score);
                }
            }
        } else if (event.status == Utils.STATUS.DIXIT_GAME_OVER) {
            stateText.setText("游戏结束");
        }
        // Every accepted event redraws the list, even one that changes no score.
        showPlayers();
    }

    private void showCards(List<CmdPacketExtension.DixitCard> cards) {
        StringBuilder text = new StringBuilder("我的牌：");
        // The hand is cleared even when cards is null, leaving an empty hand and no choices.
        cardIds.clear();
        if (cards != null) {
            for (CmdPacketExtension.DixitCard card : cards) {
                text.append(card.cardId).append(' ');
                cardIds.add(card.cardId);
            }
        }
        cardsText.setText(text.toString());
    }

    /**
     * Asks for one of the cards and sends it as the move; the describer also writes descInput.
     */
    private void chooseCard(String title, List<String> choices, final EditText descInput, final Utils.STATUS move) {
        if (cardDialog != null) {
            cardDialog.dismiss();
        }
        // The array is a snapshot, so the index in onClick matches the shown item even after
        // showCards clears cardIds.
        final String[] cards = choices.toArray(new String[choices.size()]);
        cardDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(descInput)
                .setItems(cards, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cardId = cards[which];
                        // Any move other than describe or select is sent as a vote; descInput is
                        // non-null only for the describe move.
                        if (move == Utils.STATUS.DIXIT_DESC_CARD) {
                            XMPPCmdHelper.sendDescCard(getActivity(), cardId, descInput.getText().toString());
                        } else if (move == Utils.STATUS.DIXIT_SELECT_CARD) {
                            XMPPCmdHelper.sendSelectCard(getActivity(), cardId);
                        } else {
                            XMPPCmdHelper.sendCardVote(getActivity(), cardId);
                        }
                    }
                }).show();
    }

    private String nameOf(String uid) {
        UserInfo user = UserInfoModel.getInstance().getRoomUserMap().get(uid);
        // Falls back to the uid when the room has no such user or the user has no name.
        return user != null && user.name != null ? user.name : uid;
    }

    private void showPlayers() {
        // Rebuilt from the playing list each time; a player with no score shows 0.
        playersAdapter.clear();
        for (UserInfo user : UserInfoModel.getInstance().getPlayingUserList()) {
            if (user != null) {
                Integer score = scores.get(user.uid);
                playersAdapter.add(user.name + "  " + (score != null ? score : 0));
            }
        }
    }
}
