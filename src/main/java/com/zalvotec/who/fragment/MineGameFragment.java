/*
 * Shows a turn-based mine board, held as a square char grid and flattened row by row into the grid
 * view's adapter. The board, mines left and jackpot come from one of three places: the activity's
 * fields when the view opens mid-game, startGame, or MINE_OPT events from EventBus. Every change
 * ends in show(), which rebuilds both lists from these fields. myTurn is set by MINE_ROUND_START
 * and cleared by the user's own tap. The view must exist before startGame or the join and leave
 * calls, since they write to its views.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Mine sweeping in turns: the board ("·" not opened, the number of mines around, "*" a mine), the
 * mines left, the jackpot, whose turn it is and the players (who left), from the commands that
 * arrive. On the user's turn a tap on a cell not opened opens it.
 */
public class MineGameFragment extends BaseFragment {
    private PlayGameFragmentActivity gameActivity;
    private TextView stateText;
    private TextView boardText;
    private GridView boardGrid;
    private ArrayAdapter<String> cellsAdapter;
    private boolean myTurn;
    private ArrayAdapter<String> playersAdapter;
    /**
     * Indexed board[y][x]; it starts empty, so show() lists no cells until a width is known.
     */
    private char[][] board = new char[0][0];
    private int leftMines;
    private int jackpot;
    /**
     * Uids of players who left; show() marks them in the player list, and startGame empties the
     * set.
     */
    private HashSet<String> leftUsers = new HashSet<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_game, container, false);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        boardText = (TextView) view.findViewById(R.id.tv_word);
        playersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_room_player);
        ((ListView) view.findViewById(R.id.lv_players)).setAdapter(playersAdapter);
        cellsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_room_player);
        boardGrid = (GridView) view.findViewById(R.id.gv_board);
        boardGrid.setAdapter(cellsAdapter);
        boardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // Cells are listed row by row, so the position maps back through the board width:
                // with width 5, position 7 gives x 2 and y 1.
                int x = position % board.length;
                int y = position / board.length;
                if (myTurn && board[y][x] == '·') {
                    // Cleared before sending, so further taps are ignored until the next
                    // MINE_ROUND_START names this user.
                    myTurn = false;
                    XMPPCmdHelper.sendMineOpt(getActivity(), x, y);
                }
            }
        });
        gameActivity = (PlayGameFragmentActivity) getActivity();
        gameActivity.applyGameTheme("扫雷", "7");
        gameActivity.gameType = 6;
        // a game in progress: its size, mines left and jackpot
        if (gameActivity.totalRounds != 0) {
            newBoard(gameActivity.roundDuration);
            leftMines = gameActivity.playerTotal;
            jackpot = gameActivity.maxPlayers;
        }
        show();
        EventBus.getDefault().register(this);
        // Set only after the board, the views and the event subscription are ready, and cleared
        // again in onDestroyView.
        gameActivity.mineRoundReady = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        gameActivity.mineRoundReady = false;
        super.onDestroyView();
    }

    /**
     * A new board: width x width cells, none opened.
     */
    public void startGame(CmdPacketExtension.CMDData cmd, boolean fresh) {
        newBoard(cmd.width);
        leftMines = cmd.leftMines;
        jackpot = cmd.jackpot;
        leftUsers.clear();
        stateText.setText("扫雷开始");
        show();
    }

    public void onUserRejoin(String uid) {
        leftUsers.remove(uid);
        show();
    }

    public void onUserLeave(String uid) {
        leftUsers.add(uid);
        show();
    }

    /**
     * Events without CMDData are dropped, round finish and game over included.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        if (!(event.extraObj instanceof CmdPacketExtension.CMDData)) {
            return;
        }
        CmdPacketExtension.CMDData cmd = (CmdPacketExtension.CMDData) event.extraObj;
        if (event.status == Utils.STATUS.MINE_ROUND_START) {
            // The turn is the user's only when the round's sender is the user's own uid.
            myTurn = SettingManager.getInstance().getUid().equals(event.fromUid);
            stateText.setText("轮到 " + nameOf(event.fromUid));
        } else if (event.status == Utils.STATUS.MINE_OPT) {
            // A cell outside the board is skipped, but the mines-left count is still taken.
            if (cmd.y >= 0 && cmd.y < board.length && cmd.x >= 0 && cmd.x < board.length) {
                // A negative value marks a mine; any other value is stored as its digit, e.g.
                // value 3 stores '3'.
                board[cmd.y][cmd.x] = cmd.value < 0 ? '*' : (char) ('0' + cmd.value);
            }
            leftMines = cmd.leftMines;
            stateText.setText(nameOf(event.fromUid) + (cmd.value < 0 ? " 踩到了雷" : " 翻开了一格"));
        } else if (event.status == Utils.STATUS.MINE_ROUND_FINISH) {
            stateText.setText("本轮结束");
        } else if (event.status == Utils.STATUS.MINE_GAME_OVER) {
            stateText.setText("游戏结束");
        }
        show();
    }

    private void newBoard(int width) {
        board = new char[width][width];
        // The grid's column count must equal the width, or the click's position arithmetic would
        // not match the rows.
        boardGrid.setNumColumns(width);
        for (char[] row : board) {
            Arrays.fill(row, '·');
        }
    }

    private String nameOf(String uid) {
        UserInfo user = UserInfoModel.getInstance().getRoomUserMap().get(uid);
        // Falls back to the uid when the user is not in the room map or has no name.
        return user != null && user.name != null ? user.name : uid;
    }

    private void show() {
        boardText.setText("剩余雷数 " + leftMines + "  奖池 " + jackpot);
        // Both adapters are cleared and refilled on every call, so the screen always matches the
        // current fields.
        cellsAdapter.clear();
        for (char[] row : board) {
            for (char cell : row) {
                cellsAdapter.add(String.valueOf(cell));
            }
        }
        playersAdapter.clear();
        for (UserInfo user : UserInfoModel.getInstance().getPlayingUserList()) {
            if (user != null) {
                playersAdapter.add(user.name + (leftUsers.contains(user.uid) ? "（离开）" : ""));
            }
        }
    }
}
