/*
 * Tests the nearby-user screen under Robolectric against ServerRule's stub server. setUp stores an
 * account, a gender and a last known location in the settings preferences and calls
 * LbsUtils.requestLocation. It then answers the page request with two users and opens the activity
 * through IntentManager, waiting until both rows are listed. The tests check the request fields,
 * the row text, the gender filter and what each row action starts or sends.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.fragment.dialog.OpenLocationDialog;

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

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    /**
     * This is the paged nearby-user request. setUp answers it once, and the filter test polls it
     * again for the reload.
     */
    private static final String PAGE = "/api/lbs/getNearUserPage";

    @Rule
    public ServerRule rule = new ServerRule();

    private NearbyActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The values are committed before requestLocation and before the build, so the first page
        // request carries longitude 116.4 and latitude 39.9.
        app.getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("gender", "m")
                .putString("lbs_longitude", "116.4").putString("lbs_latitude", "39.9").commit();
        LbsUtils.requestLocation(app);
        // Row 0 is user 7, not a friend, at distance 1500. Row 1 is user 8, a friend, in room 321.
        // newOffset 20 is never asserted.
        rule.server.answer(PAGE, "{\"code\":0,\"data\":{\"newOffset\":20,\"suggest\":0,\"stage\":1,\"lbs\":["
                + "{\"uid\":\"7\",\"userName\":\"Bo\",\"gender\":0,\"distance\":1500,\"isFriend\":0,\"priceRose\":5,\"timeDesc\":\"now\"},"
                + "{\"uid\":\"8\",\"userName\":\"Cy\",\"gender\":1,\"distance\":50,\"isFriend\":1,\"roomId\":\"321\",\"gameName\":\"Liar\"}]}}");
        activity = Robolectric.buildActivity(NearbyActivity.class, IntentManager.getNearbyIntent(app)).setup().get();
        waitForUsers(2);
    }

    @Test
    public void listsUsersAroundTheLocationAndKeepsTheGenderFilter() throws Exception {
        // The first page sends offset 0 and oppositeState 0, and distance 1500 displays as 1.5km.
        // Choosing option position 2 reloads with oppositeState 2, stores 2 as the nearby gender
        // filter and changes the label.
        Map<String, String> sent = rule.server.lastRequest(PAGE).fields;
        assertEquals("0", sent.get("offset"));
        assertEquals("0", sent.get("oppositeState"));
        assertEquals("116.4", sent.get("longitude"));
        assertEquals("39.9", sent.get("latitude"));
        assertEquals("Bo", text(row(0), R.id.nickname_tv));
        assertEquals("1.5km", text(row(0), R.id.distance_tv));
        assertEquals("只看女", ((TextView) activity.findViewById(R.id.filter_tv)).getText().toString());
        // The location prompt is the latest dialog even though preferences already hold
        // coordinates.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenLocationDialog);

        activity.findViewById(R.id.filter_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("option_dialog")
                .getView().findViewById(R.id.option_list);
        layout(options);
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(rule.server.lastRequest(PAGE).fields.get("oppositeState"));
            }
        });
        assertEquals(2, SettingManager.getInstance().getNearbyGenderFilter());
        assertEquals("查看全部", ((TextView) activity.findViewById(R.id.filter_tv)).getText().toString());
    }

    @Test
    public void aUserIsOpenedChattedWithAddedAndJoined() throws Exception {
        // Tapping row 0 starts a screen with uid 7.
        row(0).performClick();
        assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));

        // The friend's action button opens a chat with user 8.
        row(1).findViewById(R.id.action_btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("8", chat.getStringExtra("user_id"));

        rule.server.answer("/api/addFriend", "{\"code\":0}");
        // The non-friend's action button asks for confirmation first. Its positive button posts
        // addFriend with toUid 7, and the wait ends when the button text changes.
        row(0).findViewById(R.id.action_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "发消息".equals(text(row(0), R.id.action_btn));
            }
        });
        assertEquals("7", rule.server.lastRequest("/api/addFriend").fields.get("toUid"));

        // The null check proves getGameType is sent only by the tap on row 1's game status, which
        // then carries room 321.
        assertNull(rule.server.lastRequest("/api/game/getGameType"));
        row(1).findViewById(R.id.game_status_layout).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/game/getGameType") != null;
            }
        });
        assertEquals("321", rule.server.lastRequest("/api/game/getGameType").fields.get("roomId"));
    }

    private static void layout(View view) {
        // An exact 480 by 2400 measure and layout binds both rows, so view holders exist for them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
    }

    private View row(int position) {
        // Lays the list out again on each call so the returned row reflects the adapter's current
        // data, such as the changed button text after adding a friend.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_list);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void waitForUsers(final int count) throws Exception {
        // Polls the adapter's row count until it matches count, which the stub server's answer
        // decides.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_list);
                return list.getAdapter().getItemCount() == count;
            }
        });
    }
}
