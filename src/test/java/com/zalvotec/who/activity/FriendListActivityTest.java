/*
 * Robolectric tests drive FriendListActivity against canned HTTP answers from ServerRule: a list
 * of two friends and a list of one group, with the signed-in uid "1" stored beforehand. They cover
 * pick mode, where a search hit is handed back as the activity result, and the default mode, where
 * tapping a row starts a chat or a group chat. They also cover group creation, with its
 * name-length check and the encoding of the name. The helpers find a tab's RecyclerView through
 * the fragment manager, lay it out so view holders exist, and poll until its adapter holds the
 * expected number of rows.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        // The uid goes into the preferences file named by SettingManager.PREFS_NAME, and commit()
        // writes it before the activity is built; the group-list and create-group requests are
        // later expected to carry this "1".
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", "1").commit();
        // The friend list comes back as an object keyed by "a" and "b", not as an array; the tests
        // expect Bo (uid 7) on row 0 and Cy (uid 8) on row 1.
        rule.server.answer("/api/getFriendList", "{\"a\":{\"uid\":\"7\",\"username\":\"Bo\",\"iconImg\":\"http://img/7.png\"},"
                + "\"b\":{\"uid\":\"8\",\"username\":\"Cy\",\"iconImg\":\"http://img/8.png\"}}");
        // The group's chId is the string "12", yet the group chat intent is later expected to hold
        // it as the long 12.
        rule.server.answer("/api/groupChat/getGroupList", "{\"code\":0,\"data\":[{\"id\":5,\"name\":\"Dice club\",\"chId\":\"12\",\"avatars\":[]}]}");
    }

    @Test
    public void pickModeSearchesFriendsAndReturnsThePickedOne() throws Exception {
        Bundle extra = new Bundle();
        // This bundle goes in under "extra" and must come back in the result intent, where "to" is
        // checked for "9".
        extra.putString("to", "9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class)
                .putExtra(FriendListActivity.EXTRA_TYPE_NAME, FriendListActivity.TYPE_PICK).putExtra("extra", extra);
        final FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
        waitForRows(activity, 0, 2);
        assertEquals("Bo", rowText(activity, 0, 0));
        assertEquals("Cy", rowText(activity, 0, 1));

        ((WanbaActionBar) activity.findViewById(R.id.action_bar)).getRightAction().performClick();
        ((EditText) activity.findViewById(R.id.search_text)).setText("c");
        // The query is a lowercase "c" and the one expected hit is "Cy", so the single result
        // depends on the search ignoring case; Bo has no c at all.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.suggestion_list)).getAdapter().getCount() == 1;
            }
        });
        ListView results = (ListView) activity.findViewById(R.id.suggestion_list);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Cy", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The picked Friend comes back as a Serializable under "rcmd_card"; uid "8" is Cy's, from
        // the setup answer.
        assertEquals("8", ((Friend) result.getSerializableExtra("rcmd_card")).getUserId());
        assertEquals("9", result.getBundleExtra("extra").getString("to"));
    }

    @Test
    public void tappingAFriendOpensTheChatAndAGroupItsGroupChat() throws Exception {
        // No type extra is set, so the activity runs in its default mode, where a tap opens a
        // conversation instead of returning a result.
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        waitForRows(activity, 0, 2);
        row(activity, 0, 1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("8", chat.getStringExtra("user_id"));
        assertEquals("Cy", chat.getStringExtra("user_name"));

        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("1", rule.server.lastRequest("/api/groupChat/getGroupList").fields.get("uid"));
        // The group tab has two rows for the one group the server sent: row 0 opens the
        // create-group dialog (see the next test), so the group itself is row 1.
        waitForRows(activity, 1, 2);
        assertEquals("Dice club", rowText(activity, 1, 1));
        row(activity, 1, 1).performClick();
        Intent groupChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalvotec.who.activity.GroupChatActivity", groupChat.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra, or one of another type, shows up as a
        // mismatch against 0.
        assertEquals(5L, groupChat.getLongExtra("group_id", 0));
        assertEquals(12L, groupChat.getLongExtra("ch_id", 0));
    }

    @Test
    public void aGroupIsCreatedOnlyWithANameOfTwoToEightLetters() throws Exception {
        final FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        waitForRows(activity, 1, 2);
        row(activity, 1, 0).performClick();
        // The dialog is shown through a fragment transaction; running pending transactions
        // attaches it so the lookup by tag can find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(FriendListActivity.TAG_CREATE_GROUP);

        ((EditText) dialog.getView().findViewById(R.id.input)).setText("a");
        // One letter is below the two-letter minimum, so accepting shows the limit toast and sends
        // no request.
        dialog.getView().findViewById(R.id.button_accept).performClick();
        assertEquals(activity.getString(R.string.group_name_limit_desc), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/groupChat/createGroup"));

        // Calling the activity's confirm callback directly with the four-letter "Dice" tests the
        // valid path without going through the dialog's views.
        activity.onDialogConfirm("Dice", FriendListActivity.TAG_CREATE_GROUP, new Bundle());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/groupChat/createGroup") != null;
            }
        });
        assertEquals("Dice", rule.server.lastRequest("/api/groupChat/createGroup").fields.get("groupName"));
        assertEquals("1", rule.server.lastRequest("/api/groupChat/createGroup").fields.get("uid"));
    }

    @Test
    public void aGroupNameWithAnAmpersandReachesTheServerWhole() throws Exception {
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        // The name must arrive as a single "groupName" value, so the "&" has to be encoded in the
        // request body rather than splitting it into a second field.
        activity.onDialogConfirm("R&D", FriendListActivity.TAG_CREATE_GROUP, new Bundle());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/groupChat/createGroup") != null;
            }
        });
        assertEquals("R&D", rule.server.lastRequest("/api/groupChat/createGroup").fields.get("groupName"));
    }

    /**
     * Indexing the fragment list by tab assumes the fragment manager holds the pager's pages in
     * tab order. The list is measured and laid out at 480 by 1600 pixels because a RecyclerView
     * binds view holders only during layout; without this step no rows can be looked up.
     */
    private static RecyclerView page(FriendListActivity activity, int tab) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.common_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(FriendListActivity activity, int tab, int position) {
        return page(activity, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(FriendListActivity activity, int tab, int position) {
        return ((TextView) row(activity, tab, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Polls through ServerRule.waitFor until the given tab's adapter holds exactly count rows; an
     * adapter not yet set counts as not ready.
     */
    private static void waitForRows(final FriendListActivity activity, final int tab, final int count) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the pager has created this tab's fragment, measuring the pager makes it
                // populate its pages, and the poll tries again.
                if (activity.getSupportFragmentManager().getFragments().size() <= tab) {
                    activity.findViewById(R.id.content_vp).measure(0, 0);
                    return false;
                }
                RecyclerView.Adapter adapter = page(activity, tab).getAdapter();
                return adapter != null && adapter.getItemCount() == count;
            }
        });
    }
}
