/*
 * Drives the room access settings screen under Robolectric against the local stub server that
 * ServerRule provides. Each test opens the screen with fixed extras and flips one switch. It then
 * saves through the options menu and checks one of two outcomes: the fields of the recorded
 * request and the result code, or the toast shown when input is incomplete.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccessSettingActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * All three flags travel as the strings "0" or "1". Password may be null, as in the second
     * test, to open with no stored password. The room id is always 8001, which the first test
     * reads back from the request.
     */
    private AccessSettingActivity open(String quickJoin, String passwordEnable, String password) {
        // as VipRoomActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessSettingActivity.class)
                .putExtra("roomId", "8001")
                .putExtra("allow_quick_join", quickJoin)
                .putExtra("password_enable", passwordEnable)
                .putExtra("password", password);
        return Robolectric.buildActivity(AccessSettingActivity.class, intent).setup().get();
    }

    @Test
    public void quickJoinTurnsPasswordOffAndSaves() throws Exception {
        // Code 0 in the stubbed reply lets the save succeed, so the activity sets RESULT_OK and
        // finishes.
        rule.server.answer("/api/changeRoomInfo", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
        final AccessSettingActivity activity = open("0", "1", "abc");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_password_layout).getVisibility());

        // The screen opens with password on, so the password layout starts visible. Turning quick
        // join on hides it, and the saved request then carries password_enable "0" and no password
        // field at all.
        activity.findViewById(R.id.quick_join_toggle).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.input_password_layout).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The save request completes off the main thread, so the test polls isFinishing before
        // reading lastRequest. Without the wait, the request might not be recorded yet.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        Map<String, String> fields = rule.server.lastRequest("/api/changeRoomInfo").fields;
        assertEquals("8001", fields.get("roomId"));
        assertEquals("1", fields.get("allow_quick_join"));
        assertEquals("0", fields.get("password_enable"));
        assertNull(fields.get("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void passwordAccessNeedsAPassword() {
        AccessSettingActivity activity = open("0", "0", null);

        // Password access is switched on while no password was ever given. The screen must reject
        // this itself: it shows the toast, stays open and sends no request.
        activity.findViewById(R.id.password_toggle).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertEquals(activity.getString(R.string.str_password_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(rule.server.getRequests().isEmpty());
    }
}
