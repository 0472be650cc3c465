/*
 * Robolectric tests drive PlayGameFragmentActivity through a game room, with HTTP answers from
 * ServerRule and room traffic from XmppRule. Its room takes messages pushed by send and scripted
 * replies set by answer, and lastCommand reports the client's latest command of a type. enterRoom
 * signs in as uid "1001" named Ann, answers the room info as a VIP room, launches with action
 * "entry" and waits for Ann in seat 1. Each test then plays one flow: readiness, leaving, rounds
 * of several games, the punishment page, invites or following the room. The helpers poll until a
 * condition holds, and leave clears the UserInfoModel room lists.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.Tool;
import com.beldavia.view.PaintView;

import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.event.SelectUserEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.XmppRoomStandIn;

/**
 * Native graphics mode renders real pixels, which the stroke test reads back from the drawing
 * board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoomTest {
    @Rule
    public ServerRule api = new ServerRule();
    @Rule
    public XmppRule xmpp = new XmppRule();

    private String room;
    private ActivityController<PlayGameFragmentActivity> controller;
    private PlayGameFragmentActivity activity;

    @Before
    public void enterRoom() throws Exception {
        // Every seat, command and start message below uses this uid 1001; the uids 1002 and 1003
        // are other players.
        xmpp.user("1001");
        SettingManager.getInstance().setName("Ann");
        room = xmpp.room.openRoom();
        // isVip is the string "true"; the settings test waits for the VIP label that this answer
        // produces.
        api.server.answer("/api/getRoomInfo", "{\"gameType\":\"吹牛\",\"gameTypeId\":\"3\",\"isVip\":\"true\"}");
        // The room id is cached in settings before launch; the leaving tests expect it to be
        // cleared.
        SettingManager.getInstance().setRoomId(room);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGameFragmentActivity.class)
                .putExtra("action", "entry")
                .putExtra("roomId", room);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(PlayGameFragmentActivity.class, intent).setup();
        activity = controller.get();
        // Ann showing in seat 1 means the entry has been handled and the seats drawn.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ann".equals(text(seat(1), R.id.username));
            }
        });
    }

    @After
    public void leave() {
        // controller stays null if enterRoom failed before the activity was built.
        if (controller != null) {
            // Destroying the activity runs its teardown before the next test builds a new one.
            controller.pause().stop().destroy();
        }
        // UserInfoModel is reached through getInstance, so its room lists would carry over into
        // the next test unless cleared.
        UserInfoModel.getInstance().getRoomUserMap().clear();
        UserInfoModel.getInstance().getRoomUserIdList().clear();
    }

    private View seat(int index) {
        // Seats are views named user_region1, user_region2 and so on, found by resource name.
        return activity.findViewById(activity.getResources().getIdentifier("user_region" + index, "id", activity.getPackageName()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits until any command of this type has gone out, then returns the latest one; a command
     * sent earlier in the same test also ends the wait.
     */
    private XmppRoomStandIn.Command command(final String type) throws Exception {
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xmpp.room.lastCommand(type) != null;
            }
        });
        return xmpp.room.lastCommand(type);
    }

    private void until(Callable<Boolean> condition) throws Exception {
        xmpp.waitFor(condition);
    }

    /**
     * The room's server starts a game of this type with the user as its only player; the game's
     * page shows.
     */
    private void startGame(String type, final String pageTag) throws Exception {
        xmpp.room.send(room, type, null, "{\"startUserInfoList\":[{\"uid\":\"1001\",\"position\":\"1\"}]}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page fragment is added only once the start has been handled, so it can still
                // be null while polling.
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag(pageTag);
                return page != null && page.isVisible();
            }
        });
    }

    /**
     * Starts a paint game and a round that another player draws; returns when the answer button shows.
     */
    private void startRoundAsGuesser() throws Exception {
        startGame("GAME_PAINT_START", "paint_game_fragment");
        // drawingUid is 1002, another player, so the user guesses this round; no wordList is sent,
        // unlike the drawer's round in theDrawerPicksAWordAndEachStrokeGoesOut.
        xmpp.room.send(room, "PAINT_START_ROUND", null, "{\"drawingUid\":\"1002\",\"roundId\":\"r1\"}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.btn_answer).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void backToPrepare() throws Exception {
        // START_PREPARE takes the room back to its prepare page, which lets one test start a
        // second game.
        xmpp.room.send(room, "START_PREPARE", null, null, null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("prepare_fragment").isVisible();
            }
        });
    }

    /**
     * The latest dialog may be an earlier one that has closed, so a dialog counts only while it is
     * showing and only if it holds the given view.
     */
    private Dialog dialogWith(final int viewId) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void enteringShowsTheSeatsAndTheRoomsGame() throws Exception {
        // Only seat 1 is taken; an empty seat is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, seat(1).getVisibility());
        assertEquals(View.INVISIBLE, seat(2).getVisibility());
        // The game type text comes from the getRoomInfo answer set in enterRoom, which may land
        // after setup.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "游戏类型：吹牛".equals(((TextView) activity.findViewById(R.id.game_type)).getText().toString());
            }
        });
        assertEquals(room, api.server.lastRequest("/api/getRoomInfo").fields.get("roomId"));
    }

    @Test
    public void readySendsReadyAndTheServersAnswerMarksTheSeat() throws Exception {
        activity.findViewById(R.id.ready).performClick();

        assertEquals("1001", command("ready").uid);
        // The seat's status and the button's label are checked only after the room echoes
        // USER_READY from 1001.
        xmpp.room.send(room, "USER_READY", "1001", null, null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seat(1).findViewById(R.id.user_status).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("已准备", ((TextView) activity.findViewById(R.id.ready)).getText().toString());
    }
    @Test
    public void liarsDiceShakesAndABidBelowTheLastOneIsRefused() throws Exception {
        startGame("GAME_LIAR_START", "liar_game_fragment");
        // Starting liar's dice makes the client send a shake for the user.
        assertEquals("1001", command("shake").uid);

        // the user's turn, the last bid was three fours
        xmpp.room.send(room, "LIAR_START_ROUND", null, "{\"shoutUid\":\"1001\",\"minCount\":3,\"minDice\":4}", null);
        // With the user as the only player, row 0 of the play list is theirs, and its shout button
        // appears on their turn.
        final ListView table = (ListView) activity.findViewById(R.id.play_list);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getAdapter().getView(0, null, table).findViewById(R.id.shout).getVisibility() == View.VISIBLE;
            }
        });
        // Each getView call with a null convertView builds a fresh row; the click goes to that
        // row's shout button.
        table.getAdapter().getView(0, null, table).findViewById(R.id.shout).performClick();
        Dialog bid = dialogWith(R.id.select_count);
        // Face 4 at the count the dialog holds would repeat the last bid of three fours; the
        // command checked below carries count 3 and face 5, not the face that was clicked.
        bid.findViewById(R.id.dice4).performClick();
        bid.findViewById(R.id.confirm).performClick();

        JSONObject shout = command("shout").data;
        assertEquals(3, shout.getInt("count"));
        assertEquals(5, shout.getInt("dice"));
    }

    @Test
    public void theOpenedDiceAreCountedOnTheResultTable() throws Exception {
        startGame("GAME_LIAR_START", "liar_game_fragment");
        // The user's dice 1,4,4,2,6 hold two 4s and one 1. If isOneSuper "1" lets the 1 count as a
        // 4, that makes 3, the same as maxDiceCount, against the bid of 4 in shoutedCount.
        xmpp.room.send(room, "LIAR_GAME_RESULT", null, "{\"winnerUid\":\"1001\",\"loserUid\":\"1002\","
                + "\"allDices\":{\"1001\":\"1,4,4,2,6\"},\"targetDice\":\"4\",\"isOneSuper\":\"1\","
                + "\"maxDiceCount\":3,\"shoutedCount\":4}", null);
        final TextView result = (TextView) activity.findViewById(R.id.liar_result_table);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs main-looper tasks due within the next second, so delayed posts
                // that fill the table get to run.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return result.getText().toString().contains("开出3个");
            }
        });
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("叫4个  开出3个  共3个", result.getText().toString());
    }

    @Test
    public void theDrawerPicksAWordAndEachStrokeGoesOut() throws Exception {
        startGame("GAME_PAINT_START", "paint_game_fragment");
        // This time the drawer is the user, and the round offers four words.
        xmpp.room.send(room, "PAINT_START_ROUND", null, "{\"drawingUid\":\"1001\",\"roundId\":\"r1\","
                + "\"wordList\":[\"苹果\",\"香蕉\",\"西瓜\",\"葡萄\"]}", null);
        // btn2 is the second choice, so the word sent is the second entry of wordList.
        dialogWith(R.id.btn2).findViewById(R.id.btn2).performClick();
        assertEquals("香蕉", command("chooseWord").data.getString("word"));

        PaintView board = (PaintView) activity.findViewById(R.id.pv);
        // Down, move and up give three path points; entry 1 is the move to (50, 50), whose x is
        // checked below.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 90));

        XmppRoomStandIn.Command stroke = command("stroke");
        assertEquals("1001", stroke.data.getString("paintUid"));
        JSONArray path = stroke.data.getJSONObject("stroke").getJSONArray("path");
        assertEquals(3, path.length());
        assertEquals(50.0, path.getJSONArray(1).getDouble(0), 0.01);
    }

    @Test
    public void aGuesserAnswersAndTheDrawersStrokeIsDrawn() throws Exception {
        startRoundAsGuesser();
        activity.findViewById(R.id.btn_answer).performClick();
        Dialog answer = dialogWith(R.id.et);
        ((EditText) answer.findViewById(R.id.et)).setText("苹果");
        answer.findViewById(R.id.ib_ok).performClick();
        assertEquals("苹果", command("answer").data.getString("answer"));

        final PaintView board = (PaintView) activity.findViewById(R.id.pv);
        // The stroke is declared at the board's own width and runs across it at y 20, so the check
        // below reads its midpoint; "#FF0000" is Color.RED at full alpha.
        int width = board.getWidth();
        xmpp.room.send(room, "PAINT_STROKE", "1002", "{\"paintUid\":\"1002\",\"stroke\":{\"linewidth\":\"6\","
                + "\"width\":\"" + width + "\",\"color\":\"#FF0000\",\"path\":[[0,20],[" + width + ",20]]}}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The pause between captures gives the incoming stroke time to reach the board.
                Thread.sleep(100);
                return Tool.captureView(board).getPixel(board.getWidth() / 2, 20) == Color.RED;
            }
        });
    }

    @Test
    public void aGameStartingWhileTheRoomIsInTheBackgroundShowsOnReturn() throws Exception {
        // Saving state and stopping puts the room in the background before the game starts.
        controller.pause().saveInstanceState(new Bundle()).stop();
        xmpp.room.send(room, "GAME_LIAR_START", null, "{\"startUserInfoList\":[{\"uid\":\"1001\",\"position\":\"1\"}]}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // SettingManager.isInGame turns true once the start has been handled, even though
                // the activity is stopped.
                return SettingManager.isInGame;
            }
        });
        // Runs the main-looper tasks due within a second before the activity comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        controller.restart().resume();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper on by 300 ms, letting posted fragment work run
                // after the resume.
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag("liar_game_fragment");
                return page != null && page.isVisible();
            }
        });
    }

    @Test
    public void aGuessersSavedDrawingWhoseUploadFailsIsNeitherSentNorPosted() throws Exception {
        // The upload token is "access:sign:" followed by a URL-safe Base64 without line breaks of
        // a JSON policy that holds a scope and a deadline.
        SettingManager.getInstance().setUploadToken("access:sign:" + Base64.encodeToString(
                "{\"scope\":\"who\",\"deadline\":2000000000}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
        // Requests to /upload fail, so the saved drawing never uploads.
        api.server.fail("/upload");
        // savePaint is answered with a PAINT_ID_RESP carrying the paint id "p1".
        xmpp.room.answer("savePaint", "[{\"type\":\"PAINT_ID_RESP\",\"data\":{\"paintId\":\"p1\"}}]");
        startRoundAsGuesser();
        // A right guess by 1001 makes the save button appear.
        xmpp.room.send(room, "PAINT_GUESS_RESULT", null, "{\"guessUid\":\"1001\",\"isRight\":1,\"addScore\":2}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(R.id.tv_save).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.server.lastRequest("/upload") != null;
            }
        });

        // The absence of a command can only be awaited for a bounded time: the poll stops at the
        // first paintImage or after five seconds. The asserts then require that neither that
        // command nor a feed post was sent.
        final long end = System.currentTimeMillis() + 5000;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xmpp.room.lastCommand("paintImage") != null || System.currentTimeMillis() > end;
            }
        });
        assertNull(xmpp.room.lastCommand("paintImage"));
        assertNull(api.server.lastRequest("/api/feed/publishImage"));
    }

    @Test
    public void aRoseWithoutCoinsIsRefusedOnThePunishmentPage() throws Exception {
        // The reply to sendRose carries the body that is expected as the toast at the end.
        xmpp.room.answer("sendRose", "[{\"type\":\"SEND_ROSE\",\"to\":\"$uid\",\"body\":\"金币不足\"}]");
        // A PUNISH message with text makes the room start PunishActivity.
        xmpp.room.send(room, "PUNISH", null, null, "输的人唱首歌");
        // getNextStartedActivity removes the intent it returns, so the poll keeps it in a
        // one-element array that the anonymous class can write to.
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(PunishActivity.class.getName(), started[0].getComponent().getClassName());
        // The punishment page is built from the same intent the room started.
        PunishActivity punish = Robolectric.buildActivity(PunishActivity.class, started[0]).setup().get();

        // the user card of a player answers "send a rose"
        punish.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("send_rose", true).putExtra("uid", "1002"));
        // Lets the dialog fragment opened by the result be committed before the lookup by the tag
        // "dialog".
        ShadowLooper.idleMainLooper();
        Fragment dialog = punish.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.input)).setText("5");
        dialog.getView().findViewById(R.id.button_accept).performClick();

        // The rose command names player 1002 from the result and the typed count "5", as a string.
        JSONObject rose = command("sendRose").data;
        assertEquals("1002", rose.getString("uid"));
        assertEquals("5", rose.getString("count"));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "金币不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
    @Test
    public void leavingDuringAGameAsksAndQuitsByForce() throws Exception {
        startGame("GAME_LIAR_START", "liar_game_fragment");
        // During a game, the left button asks for confirmation before leaving.
        activity.findViewById(R.id.left_button).performClick();

        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In this dialog, the negative button is the one that quits by force.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.server.lastRequest("/api/forceQuit") != null;
            }
        });
        assertEquals(room, api.server.lastRequest("/api/forceQuit").fields.get("roomId"));
        assertTrue(activity.isFinishing());
        // Quitting clears the room id cached in enterRoom.
        assertNull(SettingManager.getInstance().getCachedRoomId());
    }

    @Test
    public void leavingWithoutAGameClosesTheScreen() throws Exception {
        // With no game running, the exit button closes the screen without asking.
        activity.findViewById(R.id.tv_exit).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertNull(SettingManager.getInstance().getCachedRoomId());
    }

    @Test
    public void aRestoredDrawAndGuessGameShowsItsScores() throws Exception {
        // PAINT_GAME_STATUS restores a drawing game without any start message; the user's score of
        // 7 shows in the first score field.
        xmpp.room.send(room, "PAINT_GAME_STATUS", null, "{\"drawingUid\":\"1002\",\"playerList\":[{\"uid\":\"1001\",\"score\":7}]}", null);
        untilText("paint_game_fragment", R.id.tv_score1, "7");
    }

    @Test
    public void aFriendPickedFromTheInviteDialogIsInvited() throws Exception {
        activity.findViewById(R.id.invite_tv).performClick();
        ShadowLooper.idleMainLooper();
        // The invite dialog is a child fragment of the prepare page, tagged "invite".
        DialogFragment invite = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("prepare_fragment")
                .getChildFragmentManager().findFragmentByTag("invite");
        // Choosing this entry starts CommonSelectUserActivity to pick a friend.
        invite.getDialog().findViewById(R.id.invite_friend_wanba_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CommonSelectUserActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The pick comes back as a SelectUserEvent with code 16 on the default EventBus; posting
        // it here takes the place of the selection screen.
        EventBus.getDefault().post(new SelectUserEvent(16, new Friend("1003", "Cid", "", "", "")));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.server.lastRequest("/api/inviteUser/notifyUser") != null;
            }
        });
        assertEquals("1003", api.server.lastRequest("/api/inviteUser/notifyUser").fields.get("toUid"));
    }

    /**
     * Throws if the tagged fragment or its view is missing; untilText checks for both first.
     */
    private View page(String tag, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Polls until the view's text contains the given text; it does not have to match exactly.
     */
    private void untilText(final String tag, final int id, final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.getView() != null
                        && ((TextView) page(tag, id)).getText().toString().contains(text);
            }
        });
    }

    @Test
    public void theOtherGamesShowWhatTheServerSends() throws Exception {
        startGame("GAME_GUESS_START", "guess_game_fragment");
        // speakingUid 1001 makes the user the speaker, who is shown the word to describe.
        xmpp.room.send(room, "GUESS_START_ROUND", null, "{\"speakingUid\":\"1001\",\"word\":\"月亮\"}", null);
        untilText("guess_game_fragment", R.id.tv_state, "请描述：月亮");

        backToPrepare();
        // GAME_START opens the spy game's page.
        startGame("GAME_START", "spy_game_fragment");
        xmpp.room.send(room, "START_VOTE", null, null, null);
        untilText("spy_game_fragment", R.id.tv_state, "投票");
    }
    /**
     * A dixit game in which the user holds the cards 7 and 9, and the round's describer.
     */
    private void dixitRound(String descUid) throws Exception {
        startGame("GAME_DIXIT_START", "dixit_game_fragment");
        xmpp.room.send(room, "DIXIT_INIT_CARD", null, "{\"myCardList\":[{\"cardId\":\"7\"},{\"cardId\":\"9\"}]}", null);
        // The user's cards are listed in the order they were sent, 7 then 9.
        untilText("dixit_game_fragment", R.id.tv_word, "我的牌：7 9");
        xmpp.room.send(room, "DIXIT_START_ROUND", null, "{\"descUid\":\"" + descUid + "\"}", null);
    }

    /**
     * The dialog in which the game asks for a card, by its title.
     */
    private AlertDialog cardDialog(final String title) throws Exception {
        // Several card dialogs open one after another, so the right one is matched by its title
        // while it is showing.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && title.equals(Shadows.shadowOf(dialog).getTitle().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDixitDescriberDescribesACardAndTheDescriptionShows() throws Exception {
        dixitRound("1001");
        AlertDialog ask = cardDialog("选一张牌描述");
        ((EditText) Shadows.shadowOf(ask).getView()).setText("大海");
        // The dialog's custom view is the text field filled above; item 1 picks card 9 and sends
        // it with that text.
        Shadows.shadowOf(ask).clickOnItem(1);

        JSONObject desc = command("descCard").data;
        assertEquals("9", desc.getString("cardId"));
        assertEquals("大海", desc.getString("desc"));
        // The state line names the describer by the name set in enterRoom.
        xmpp.room.send(room, "DIXIT_DESC_CARD", null, "{\"descUid\":\"1001\",\"desc\":\"大海\"}", null);
        untilText("dixit_game_fragment", R.id.tv_state, "Ann：大海");
    }

    @Test
    public void aDixitPlayerLaysACardThenVotesForOneOnTheTable() throws Exception {
        dixitRound("1002");
        xmpp.room.send(room, "DIXIT_START_SELECT_CARD", null, null, null);
        // Item 0 is card 7, the first of the user's cards.
        Shadows.shadowOf(cardDialog("选一张合适的牌")).clickOnItem(0);
        assertEquals("7", command("selectCard").data.getString("cardId"));
        xmpp.room.send(room, "DIXIT_SELECT_CARD", "1001", null, null);
        untilText("dixit_game_fragment", R.id.tv_state, "Ann 出了牌");

        // tableDict maps each laid card to its owner; clicking item 0 sends card 3, owned by 1002,
        // rather than the user's own card 7.
        xmpp.room.send(room, "DIXIT_START_VOTE", null, "{\"tableDict\":{\"7\":\"1001\",\"3\":\"1002\"}}", null);
        Shadows.shadowOf(cardDialog("投票：哪张是描述的牌")).clickOnItem(0);
        assertEquals("3", command("vote").data.getString("cardId"));
        xmpp.room.send(room, "DIXIT_VOTE", "1001", null, null);
        untilText("dixit_game_fragment", R.id.tv_state, "Ann 投了票");
    }

    @Test
    public void onTheirTurnAMinePlayerOpensACell() throws Exception {
        startGame("GAME_MINE_START", "mine_game_fragment");
        // A board 3 cells wide with 2 mines left, and a jackpot of 100 shown on the page.
        xmpp.room.send(room, "MINE_START", null, "{\"width\":3,\"leftMines\":2,\"jackpot\":100}", null);
        untilText("mine_game_fragment", R.id.tv_word, "奖池 100");
        xmpp.room.send(room, "MINE_ROUND_START", "1001", null, null);
        untilText("mine_game_fragment", R.id.tv_state, "轮到 Ann");
        final GridView board = (GridView) page("mine_game_fragment", R.id.gv_board);
        // Cells are numbered row by row, so position 5 on a board 3 wide is x = 5 % 3 = 2 and y =
        // 5 / 3 = 1.
        board.performItemClick(null, 5, 5);

        JSONObject opt = command("opt").data;
        assertEquals(2, opt.getInt("x"));
        assertEquals(1, opt.getInt("y"));
        // The room's MINE_OPT reply puts the value 2 into cell 5.
        xmpp.room.send(room, "MINE_OPT", "1001", "{\"x\":2,\"y\":1,\"value\":2,\"leftMines\":2}", null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter holds each cell's shown value as a string.
                return "2".equals(board.getAdapter().getItem(5));
            }
        });
    }

    @Test
    public void aVipRoomIsFollowedFromTheSettings() throws Exception {
        api.server.answer("/api/followRoom", "{\"answer\":\"success\",\"desc\":\"关注成功\"}");
        final DialogFragment[] settings = new DialogFragment[1];
        // the room's info (a VIP room, see enterRoom) may still be on its way: open until it shows
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog is closed and reopened on each poll, so it is built again from room
                // info that may have arrived since.
                if (settings[0] != null) {
                    settings[0].dismiss();
                }
                activity.findViewById(R.id.tv_set).performClick();
                ShadowLooper.idleMainLooper();
                settings[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
                return text(settings[0].getView(), R.id.tv_room).startsWith("VIP");
            }
        });
        // The label is "VIP ", then the room id, then a fixed suffix.
        assertEquals("VIP " + room + "房间", text(settings[0].getView(), R.id.tv_room));
        settings[0].getView().findViewById(R.id.follow).performClick();

        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "关注成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("follow", api.server.lastRequest("/api/followRoom").fields.get("type"));
        assertEquals(room, api.server.lastRequest("/api/followRoom").fields.get("roomId"));
    }
}
