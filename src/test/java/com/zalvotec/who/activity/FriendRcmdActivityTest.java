/*
 * Robolectric tests of FriendRcmdActivity, fed by ServerRule answers; setUp opens it with the
 * recommendation intent from IntentManager, waits for the two canned users and checks the page
 * size requested. The tests open a user, delete users through the long-press action dialog, and
 * add one user or all of them through confirm dialogs. Two of them send two actions before either
 * reply arrives, to check that each reply removes its own user.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.Collections;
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
public class FriendRcmdActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private FriendRcmdActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Each recommendation has its own id ("r1", "r2"), apart from the user's uid; the delete
        // request is later checked for both.
        rule.server.answer("/api/recommendUser", "[{\"id\":\"r1\",\"uid\":\"7\",\"userName\":\"Bo\",\"gender\":\"f\",\"price\":10,\"rcTypeMsg\":\"nearby\"},"
                + "{\"id\":\"r2\",\"uid\":\"8\",\"userName\":\"Cy\",\"gender\":\"m\",\"price\":20,\"rcTypeMsg\":\"same game\"}]");
        activity = Robolectric.buildActivity(FriendRcmdActivity.class,
                IntentManager.getRecommendUsersIntent(RuntimeEnvironment.getApplication())).setup().get();
        list = (ListView) activity.findViewById(R.id.friend_rcmd_view);
        waitForUsers(2);
        // The page size goes out as the string "15".
        assertEquals("15", rule.server.lastRequest("/api/recommendUser").fields.get("limit"));
    }

    @Test
    public void showsRecommendedUsersOpensOneAndDeletesOne() throws Exception {
        View row = row(1);
        assertEquals("Cy", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("same game", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The price 20 is followed by a unit string from the resources.
        assertEquals("20" + activity.getString(R.string.str_duo_hua), ((TextView) row.findViewById(R.id.price)).getText().toString());

        // Clicking position 1 opens Cy's page, whose intent carries uid "8".
        list.performItemClick(row, 1, 1);
        assertEquals("8", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));

        // The answer is queued before the long press, so the delete gets a success reply.
        rule.server.answer("/api/delRecommendUser", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // The listener is called directly for row 0 (Bo); the first entry in the action dialog is
        // the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_list)).getChildAt(0).performClick();
        waitForUsers(1);
        assertEquals("Cy", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        // The request carries the user's uid in "uid" and the recommendation's id in "userId".
        assertEquals("7", rule.server.lastRequest("/api/delRecommendUser").fields.get("uid"));
        assertEquals("r1", rule.server.lastRequest("/api/delRecommendUser").fields.get("userId"));
    }

    @Test
    public void twoDeletesSentBeforeEitherAnswersRemoveBothUsers() throws Exception {
        rule.server.answer("/api/delRecommendUser", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // Both deletes go out before any wait, so when row 1 is fetched Bo is still listed and row
        // 1 is still Cy. Ending with no users shows that each reply removed its own user and not
        // whatever sat at its old position.
        for (int position = 0; position < 2; position++) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_list)).getChildAt(0).performClick();
        }

        waitForUsers(0);
    }

    @Test
    public void addingOneStoresTheFriendAndAddingAllSendsEveryUid() throws Exception {
        // Cy is stored first with relation "0", so the add has an existing friend to update to
        // "1".
        FriendModel.getInstance().insertOrUpdate(Collections.singletonList(new Friend("8", "Cy", "http://img/8.png", "0", null)));
        rule.server.answer("/api/addFriend", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // The price view acts as the add button and opens a confirm dialog.
        row(1).findViewById(R.id.price).performClick();
        confirm();
        waitForUsers(1);
        assertEquals("8", rule.server.lastRequest("/api/addFriend").fields.get("toUid"));
        assertEquals("1", FriendModel.getInstance().getFriend("8").getRelation());

        rule.server.answer("/api/batchAddFriends", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // Only Bo is left after Cy was added, so the add-all request lists just "7", as a JSON
        // array string.
        shadowOf(activity).clickMenuItem(R.id.menu_add_all);
        confirm();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/batchAddFriends") != null;
            }
        });
        assertEquals("[\"7\"]", rule.server.lastRequest("/api/batchAddFriends").fields.get("toUids"));
    }

    @Test
    public void addingTwoBeforeTheRepliesRemovesBoth() throws Exception {
        rule.server.answer("/api/addFriend", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // This answer replaces the one from setUp, so the reload after the list empties returns Di
        // alone.
        rule.server.answer("/api/recommendUser", "[{\"id\":\"r3\",\"uid\":\"9\",\"userName\":\"Di\",\"price\":5,\"rcTypeMsg\":\"nearby\"}]");
        row(0).findViewById(R.id.price).performClick();
        confirm();
        // Row 1 is still Cy, because the first add has not been answered yet.
        row(1).findViewById(R.id.price).performClick();
        confirm();
        // Once both are added the emptied list loads the next recommendation.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && "Di".equals(((TextView) row(0).findViewById(R.id.name)).getText().toString());
            }
        });
    }

    /**
     * Presses accept on the most recently shown dialog, which is the one opened by the step
     * before.
     */
    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_accept).performClick();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void waitForUsers(final int count) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer is the one row past the users.
                return list.getAdapter().getCount() == count + 1;
            }
        });
    }
}
