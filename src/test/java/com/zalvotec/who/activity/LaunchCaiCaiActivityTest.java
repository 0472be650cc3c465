/*
 * Robolectric tests drive the screen that publishes a guessing lottery, with ServerRule answering
 * its requests. Each test starts the activity as user 1001. option writes into the text field of
 * one row of the llAdd option container. The tests check three things: the create request carries
 * the question, end time and filled options; adding options stops at letter Z; and fewer than two
 * filled options sends nothing.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchCaiCaiActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private LaunchCaiCaiActivity activity;

    @Before
    public void start() {
        SettingManager.getInstance().setUid("1001");
        activity = Robolectric.buildActivity(LaunchCaiCaiActivity.class).setup().get();
    }

    /**
     * Each row in llAdd is a ViewGroup whose child 0 is the letter label and child 1 the EditText,
     * and index counts rows from the top.
     */
    private void option(int index, String text) {
        ((EditText) ((ViewGroup) activity.llAdd.getChildAt(index)).getChildAt(1)).setText(text);
    }

    @Test
    public void launchSendsTheQuestionEndTimeAndOptions() throws Exception {
        rule.server.answer("/api/lottery/create", "{\"answer\":\"success\",\"desc\":\"发布成功\"}");
        activity.etContent.setText("谁会赢？");
        // Tapping the time field opens a picker; accepting its default fills the end time, and
        // idling the main looper runs the work that posts.
        activity.etTime.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_add).performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 is left blank, and the expected options below show that blank rows are dropped and
        // row order is kept.
        option(0, "红队");
        option(2, "蓝队");

        activity.findViewById(R.id.right_button).performClick();
        // Publishing first asks for confirmation in a second alert dialog. Accepting it sends the
        // request, and the screen finishes once the answer arrives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("谁会赢？", rule.server.lastRequest("/api/lottery/create").fields.get("content"));
        assertEquals("[\"红队\",\"蓝队\"]", rule.server.lastRequest("/api/lottery/create").fields.get("options"));
        // endTime goes out as "yyyy-MM-dd HH:mm:00", with the minutes from the picker and the
        // seconds fixed at zero.
        assertTrue(rule.server.lastRequest("/api/lottery/create").fields.get("endTime")
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00"));
        // The toast repeats the server's desc.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsStopAtZ() throws Exception {
        // ButterKnife's click guard is static: a test that ended before its re-enable ran leaves it off
        Field clickGuard = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clickGuard.setAccessible(true);
        // Forcing the static flag to true lets each of the following clicks through, whatever an
        // earlier test left behind.
        clickGuard.setBoolean(null, true);
        // After these 25 taps the container must hold exactly 26 rows, the last labelled "Z、": one
        // row per letter, with no row past Z.
        for (int i = 0; i < 25; i++) {
            activity.findViewById(R.id.tv_add).performClick();
            ShadowLooper.idleMainLooper();
        }

        assertEquals(26, activity.llAdd.getChildCount());
        assertEquals("Z、", ((TextView) ((ViewGroup) activity.llAdd.getChildAt(25)).getChildAt(0)).getText().toString());
    }

    @Test
    public void fewerThanTwoOptionsSendsNothing() {
        activity.etContent.setText("谁会赢？");
        // Sets the end time directly, in its display format, instead of going through the picker.
        activity.etTime.setText("2030年01月02日 20:30");
        option(0, "红队");

        // Validation runs before any dialog. With one filled option it gives a toast, shows no
        // confirm dialog and sends no request.
        activity.findViewById(R.id.right_button).performClick();

        assertEquals("请输入两个或两个以上的有效选项", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(rule.server.lastRequest("/api/lottery/create"));
    }
}
