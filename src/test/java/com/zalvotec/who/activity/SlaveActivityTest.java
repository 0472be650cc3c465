/*
 * Drives SlaveActivity for the owner's own page and for a visitor, against a fake
 * "/api/slave/home" answer built by open. open fixes the logged-in uid at "1001", so passing
 * "1001" as the page owner gives the owner view, and any other uid gives the visitor view. Row
 * actions open either a DialogFragment tagged "SlaveDialogFragment" or plain dialogs, and each
 * action's request is answered by a path registered before the click. The helpers wait for the
 * request or the toast, and waitForRequest then drains the main looper so the reply has been
 * applied before the asserts. The last test follows the help menu through two more screens to the
 * loaded FAQ page.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlaveActivityTest {
    /**
     * There are two slaves: the first has an empty nickname, a bonus of "30" and is not protected;
     * the second has a nickname and a task and has is_protected "1". Tests address them as row 0
     * and row 1.
     */
    private static final String SLAVES = "\"slaves\":["
            + "{\"slave_uid\":\"2001\",\"username\":\"Bob\",\"nickname\":\"\",\"iconImg\":\"\",\"work_desc\":\"\",\"bonus\":\"30\","
            + "\"is_apprentice\":0,\"status\":\"1\",\"is_protected\":\"0\",\"slave_price\":\"100\"},"
            + "{\"slave_uid\":\"2002\",\"username\":\"Cat\",\"nickname\":\"小猫\",\"iconImg\":\"\",\"work_desc\":\"扫地\",\"bonus\":\"0\","
            + "\"is_apprentice\":0,\"status\":\"1\",\"is_protected\":\"1\",\"slave_price\":\"300\"}]";

    @Rule
    public ServerRule rule = new ServerRule();

    private SlaveActivity activity;
    private GridView grid;

    /**
     * The master fragment is spliced between the owner object and SLAVES, so a non-empty one must
     * end with a comma, as the visitor tests' arguments do.
     */
    private void open(String ownerUid, String master) throws Exception {
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/slave/home", "{\"owner\":{\"username\":\"Ann\",\"iconImg\":\"\"}," + master + SLAVES + "}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlaveActivity.class)
                .putExtra(SlaveActivity.OWNER_UID_KEY, ownerUid);
        activity = Robolectric.buildActivity(SlaveActivity.class, intent).setup().get();
        grid = (GridView) activity.findViewById(R.id.slave_gridview);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter's presence is awaited; its rows come from the same answer.
                return grid.getAdapter() != null;
            }
        });
    }

    /**
     * A new row view is built from the adapter on each call instead of reading one on screen, so
     * it always reflects the adapter's current data, which the rename test relies on.
     */
    private View row(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private View dialogView() {
        // Idling first lets a pending fragment transaction run, so a dialog just shown is found
        // and a dismissed one is gone; null means no dialog is showing.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlaveDialogFragment");
        return dialog == null ? null : dialog.getView();
    }

    private void waitForRequest(final String path) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest(path) != null;
            }
        });
        // The idle afterwards runs main-looper work queued while the request was answered, such as
        // a toast or a list update.
        ShadowLooper.idleMainLooper();
    }

    private void waitForToast(final String toast) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerPageShowsTheSlaves() throws Exception {
        open("1001", "");

        assertEquals("1001", rule.server.lastRequest("/api/slave/home").fields.get("ownerUid"));
        // The title is the owner's username followed by fixed text.
        assertEquals("Ann的后宫", activity.getTitle().toString());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Bob", text(row(0), R.id.slave_name));
        // The second row shows its nickname in place of the username; the first, with an empty
        // nickname, shows the username.
        assertEquals("小猫", text(row(1), R.id.slave_name));
        assertEquals("扫地", text(row(1), R.id.slave_task));
        // The fight_for_lover button is hidden when the viewer owns the page.
        assertEquals(View.GONE, activity.findViewById(R.id.fight_for_lover).getVisibility());
    }

    @Test
    public void ownerAssignsATypedOrRandomTask() throws Exception {
        open("1001", "");
        rule.server.answer("/api/slave/recommendTask", "{\"answer\":\"success\",\"desc\":\"去洗碗\"}");
        rule.server.answer("/api/slave/assign", "{\"answer\":\"success\",\"desc\":\"\"}");

        // Tapping a row's task opens the input dialog for that slave; random_task then fills the
        // input with the "desc" of the recommendTask answer.
        row(0).findViewById(R.id.slave_task).performClick();
        final View dialog = dialogView();
        dialog.findViewById(R.id.random_task).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "去洗碗".equals(text(dialog, R.id.dialog_input));
            }
        });
        // Confirming sends the input as workDesc for slave "2001" and dismisses the dialog.
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitForRequest("/api/slave/assign");

        assertEquals("2001", rule.server.lastRequest("/api/slave/assign").fields.get("slaveUid"));
        assertEquals("去洗碗", rule.server.lastRequest("/api/slave/assign").fields.get("workDesc"));
        assertNull(dialogView());
    }

    @Test
    public void emptyTaskSendsNothing() throws Exception {
        open("1001", "");

        row(0).findViewById(R.id.slave_task).performClick();
        // Confirming an empty input closes the dialog without a request; both are checked at once,
        // with no wait.
        dialogView().findViewById(R.id.dialog_ok).performClick();

        assertNull(dialogView());
        assertNull(rule.server.lastRequest("/api/slave/assign"));
    }

    @Test
    public void ownerNamesASlave() throws Exception {
        open("1001", "");
        rule.server.answer("/api/slave/setNickname", "{\"answer\":\"success\",\"desc\":\"\"}");

        row(0).findViewById(R.id.slave_name).performClick();
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("小B");
        // After a successful rename the adapter data holds the new nickname, so a freshly built
        // row shows it.
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitForRequest("/api/slave/setNickname");

        assertEquals("小B", rule.server.lastRequest("/api/slave/setNickname").fields.get("nickname"));
        assertEquals("小B", text(row(0), R.id.slave_name));
    }

    @Test
    public void collectedBonusDropsTheCoins() throws Exception {
        open("1001", "");
        rule.server.answer("/api/slave/collectBonus", "{\"answer\":\"success\",\"desc\":\"\",\"leftBonus\":\"0\",\"bonus\":\"30\"}");

        row(0).findViewById(R.id.slave_bonus).performClick();
        // The coin popup appears only after the reply is handled, so it is awaited; its text is
        // the reply's "bonus" with a plus sign, giving "+30".
        waitForRequest("/api/slave/collectBonus");

        assertEquals("2001", rule.server.lastRequest("/api/slave/collectBonus").fields.get("slaveUid"));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("+30", text(popup.getContentView(), R.id.coin_num));
    }

    @Test
    public void visitorRobsTheOwner() throws Exception {
        // The master object gives the page a master named "Dan"; owner "3003" differs from the
        // logged-in "1001", so this is a visitor.
        open("3003", "\"master\":{\"uid\":\"4004\",\"username\":\"Dan\",\"iconImg\":\"\",\"slave_price\":\"200\"},");
        rule.server.answer("/api/slave/robSlave", "{\"answer\":\"success\",\"desc\":\"抢到了\"}");
        assertEquals("Dan", text(activity.getWindow().getDecorView(), R.id.master_name));

        // The button opens a confirm dialog; accepting sends robSlave with the page owner's uid
        // "3003" as slaveUid, toasts the reply's "desc", and then hides the button.
        activity.findViewById(R.id.fight_for_lover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        waitForRequest("/api/slave/robSlave");

        assertEquals("3003", rule.server.lastRequest("/api/slave/robSlave").fields.get("slaveUid"));
        waitForToast("抢到了");
        assertEquals(View.GONE, activity.findViewById(R.id.fight_for_lover).getVisibility());
    }

    @Test
    public void visitorSeesAPageWithoutAMaster() throws Exception {
        // With no master in the answer the master area is hidden, while a visitor still gets the
        // fight_for_lover button.
        open("3003", "");

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.master_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fight_for_lover).getVisibility());
    }

    @Test
    public void ownerReleasesASlave() throws Exception {
        open("1001", "");
        rule.server.answer("/api/slave/removeSlave", "{\"answer\":\"success\",\"desc\":\"已解除\"}");

        // The more menu's first entry, tv1, is the release action; it sends removeSlave for the
        // row's slave and toasts the reply's "desc".
        row(0).findViewById(R.id.slave_more).performClick();
        TextView release = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1);
        assertEquals("解除关系", release.getText().toString());
        release.performClick();
        waitForRequest("/api/slave/removeSlave");

        assertEquals("2001", rule.server.lastRequest("/api/slave/removeSlave").fields.get("slaveUid"));
        waitForToast("已解除");
    }

    @Test
    public void ownerMutesAProtectedSlave() throws Exception {
        open("1001", "");
        rule.server.answer("/api/slave/setProtectedMute2", "{\"answer\":\"success\",\"desc\":\"\"}");

        // Row 1 is the protected slave; its more menu's second entry, tv2, opens an alert whose
        // negative button sends setProtectedMute2 with mute "1".
        row(1).findViewById(R.id.slave_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRequest("/api/slave/setProtectedMute2");

        assertEquals("2002", rule.server.lastRequest("/api/slave/setProtectedMute2").fields.get("slaveUid"));
        assertEquals("1", rule.server.lastRequest("/api/slave/setProtectedMute2").fields.get("mute"));
        // The reply's "desc" is empty, so the expected toast is not taken from the reply.
        waitForToast("设置成功");
    }

    @Test
    public void helpPageOpensTheMorePageAtTheSlaveFaq() throws Exception {
        open("1001", "");
        // The address is set after the slave page is already open, and the more page at the end of
        // the menu chain loads it.
        SettingManager.getInstance().setFaqSlave("http://127.0.0.1/faq/slave");

        shadowOf(activity).clickMenuItem(R.id.item_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities on its own, so each started intent is
        // built into its activity by hand.
        SlaveHelperActivity helper = Robolectric.buildActivity(SlaveHelperActivity.class, help).setup().get();
        shadowOf(helper).clickMenuItem(R.id.item_more);
        Intent more = shadowOf(helper).getNextStartedActivity();
        SlaveMoreActivity page = Robolectric.buildActivity(SlaveMoreActivity.class, more).setup().get();

        // webView is read directly from the page, and its shadow records the last URL loaded.
        assertEquals("http://127.0.0.1/faq/slave", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("更多", page.getTitle().toString());
    }

    @Test
    public void wangcaisPageOnlyShowsItsNotice() throws Exception {
        // For this owner uid the page shows a notice dialog whose accept button finishes the
        // activity, with no slave action taken.
        open("10000002", "\"master\":{},");

        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();

        assertTrue(activity.isFinishing());
    }
}
