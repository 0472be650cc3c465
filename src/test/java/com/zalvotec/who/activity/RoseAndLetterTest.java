/*
 * Drives the rose-sending screen (RomanticActivity) and the anonymous letter screen
 * (AnonymousMailActivity) under Robolectric, with ServerRule's fake server answering each API path
 * the test registers. Each test starts a screen for recipient "7" and registers the answer for the
 * send path before the click that triggers it. It then waits for the screen to finish or for a
 * toast before reading the recorded request fields. Shared preferences seeded in setUp supply the
 * logged-in uid, the hint text and the letter price that the screens are checked to display.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoseAndLetterTest {
    /**
     * Each path is kept as a constant because it is both registered with an answer and later
     * looked up with lastRequest.
     */
    private static final String SEND_ROSE = "/api/sendRoseToUser";
    private static final String LETTER = "/api/sendAnonymousMail";

    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The rose hint and the price "10" stored here are read back on screen later: the hint in
        // gift_tips and the price inside the letter's cost dialog.
        app.getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("send_rose_hint", "Roses make friends")
                .putString("anonymous_mail_price", "10").commit();
        // The second rose has an empty id, and startRoses waits for exactly one grid entry, so
        // that entry is expected to be left out of the grid.
        rule.server.answer("/api/getRoseList", "[{\"id\":\"1\",\"icon\":\"http://img/rose.png\",\"quantity\":\"9\",\"desc\":\"a bunch\",\"count\":9},"
                + "{\"id\":\"\",\"count\":1}]");
    }

    @Test
    public void aPresetRoseIsSentAndThenAnnouncedInTheChat() throws Exception {
        final RomanticActivity activity = startRoses();
        assertEquals("Roses make friends", ((TextView) activity.findViewById(R.id.gift_tips)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.rose_grid_view);
        // getView builds a row straight from the adapter because the grid is never laid out; the
        // clicks that follow are made on this detached row.
        View rose = grid.getAdapter().getView(0, null, grid);
        assertEquals("a bunch", ((TextView) rose.findViewById(R.id.rose_desc)).getText().toString());
        // Picking a preset copies its quantity into the input, so "9" here comes from the
        // "quantity" field of the first rose.
        grid.performItemClick(rose, 0, 0);
        assertEquals("9", ((EditText) activity.findViewById(R.id.input_rose)).getText().toString());

        // The answer is registered before the click so the send request finds it; its "tId" is
        // what later appears in the chat packet.
        rule.server.answer(SEND_ROSE, "{\"tId\":\"t5\",\"roseCount\":\"9\",\"leaveMessage\":\"hi\"}");
        rose.findViewById(R.id.rose_present).performClick();
        waitForFinish(activity);
        Map<String, String> sent = rule.server.lastRequest(SEND_ROSE).fields;
        // toUid comes from the "toUid" extra that startRoses put on the launch intent.
        assertEquals("7", sent.get("toUid"));
        assertEquals("9", sent.get("roseCount"));
        assertEquals("1", sent.get("roseId"));
        // After a successful send, a service is started carrying the chat announcement. Its "to"
        // is the recipient, and its packet takes tId from the server reply, with type "5" and
        // hadAccept "0".
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("7", command.getStringExtra("to"));
        ChatPacketExtension chat = (ChatPacketExtension) command.getSerializableExtra("chat");
        assertEquals("5", chat.type);
        assertEquals("t5", chat.pc.tId);
        assertEquals("0", chat.pc.hadAccept);
    }

    @Test
    public void aTypedCountMustBeGivenAndARefusalIsShown() throws Exception {
        final RomanticActivity activity = startRoses();
        View ok = ((WanbaActionBar) activity.findViewById(R.id.action_bar)).getRightAction();
        // With the input still empty, the OK action only toasts a prompt and makes no request.
        ok.performClick();
        assertEquals(activity.getString(R.string.str_input_rose_count), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest(SEND_ROSE));

        rule.server.answer(SEND_ROSE, "{\"answer\":\"fail\",\"desc\":\"Not enough roses\"}");
        ((EditText) activity.findViewById(R.id.input_rose)).setText("007");
        ok.performClick();
        // Even the refused send ends with the screen finishing; the server's "desc" becomes the
        // toast, and no chat service is started.
        waitForFinish(activity);
        assertEquals("7", rule.server.lastRequest(SEND_ROSE).fields.get("roseCount"));
        assertFalse(rule.server.lastRequest(SEND_ROSE).fields.containsKey("roseId"));
        assertEquals("Not enough roses", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLetterIsSentAfterItsCostIsConfirmed() throws Exception {
        final AnonymousMailActivity activity = startLetter();
        ((EditText) activity.findViewById(R.id.edit_anony_mail)).setText("I like your dice");
        rule.server.answer(LETTER, "{\"answer\":\"success\",\"desc\":\"Sent\"}");
        // The letter screen asks for the cost to be confirmed before sending; confirmSend checks
        // that dialog and accepts it.
        confirmSend(activity);
        waitForFinish(activity);
        assertEquals("7", rule.server.lastRequest(LETTER).fields.get("toUid"));
        assertEquals("I like your dice", rule.server.lastRequest(LETTER).fields.get("content"));
        // The toast repeats the "desc" from the success answer.
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyLetterIsNotSentAndARefusedOneStays() throws Exception {
        final AnonymousMailActivity activity = startLetter();
        // The cost dialog appears even for an empty letter; the empty check runs only after the
        // dialog is accepted, which is when the prompt toast shows.
        confirmSend(activity);
        assertEquals(activity.getString(R.string.please_input_love_letter), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest(LETTER));

        rule.server.answer(LETTER, "{\"answer\":\"fail\",\"desc\":\"Not enough coins\"}");
        ((EditText) activity.findViewById(R.id.edit_anony_mail)).setText("I like your dice");
        confirmSend(activity);
        // A refused letter is reported only by its toast, so the wait is on the toast text rather
        // than on finishing, and the screen is then expected to stay open.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Not enough coins".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
    }

    /**
     * The adapter may still be null right after setup, so both its presence and its count of one
     * are checked while waiting for the rose list answer.
     */
    private RomanticActivity startRoses() throws Exception {
        final RomanticActivity activity = Robolectric.buildActivity(RomanticActivity.class,
                new Intent(app, RomanticActivity.class).putExtra("toUid", "7")).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) activity.findViewById(R.id.rose_grid_view);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });
        return activity;
    }

    private AnonymousMailActivity startLetter() {
        return Robolectric.buildActivity(AnonymousMailActivity.class,
                new Intent(app, AnonymousMailActivity.class).putExtra("toUid", "7")).setup().get();
    }

    private static void confirmSend(AnonymousMailActivity activity) {
        // The forward menu item opens a dialog whose message joins need_cost, the price from
        // preferences and str_jinbi; with the seeded price, that is need_cost + "10" + str_jinbi.
        shadowOf(activity).clickMenuItem(R.id.item_forward);
        assertEquals(activity.getString(R.string.need_cost) + "10" + activity.getString(R.string.str_jinbi),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    /**
     * The assert after the wait makes the test fail here if the wait returns without the activity
     * finishing.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
    }
}
