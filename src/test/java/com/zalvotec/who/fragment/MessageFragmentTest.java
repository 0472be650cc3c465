/*
 * Covers the message tab: stored conversations with unread dots and friends' current rooms,
 * opening chats, the header entries, deleting a conversation by long press, and adding a user by
 * id. start() inserts two conversations into the database and stores the friends-room reply before
 * building the tab host. It then waits for three list rows and for the room label on the first
 * conversation. row() asks the adapter for a new view on each call, so each assertion reads the
 * adapter's current data. stop() destroys the controller and unregisters ChatModel from EventBus,
 * so later tests do not get these events.
 */
package com.zalvotec.who.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.model.ChatModel;
import com.zalvotec.protocol.db.dao.Conversation;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.ChatActivity;
import com.zalvotec.who.activity.FriendListActivity;
import com.zalvotec.who.activity.FriendRcmdActivity;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.activity.NearbyActivity;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<TabHostActivity> controller;
    private TabHostActivity activity;
    private MessageFragment fragment;
    private ListView list;

    @Before
    public void start() throws Exception {
        SettingManager.getInstance().setUid("1001");
        // The tests expect this chat with user 1002 at position 1 with its red dot shown, and the
        // group chat, with group id 9, at position 2 with no dot.
        DaoUtil.getDaoSession(RuntimeEnvironment.getApplication()).getConversationDao().insert(
                new Conversation(null, "1002", 1, 0L, "小鹿", "", "晚上一起玩", 2000L, true));
        DaoUtil.getDaoSession(RuntimeEnvironment.getApplication()).getConversationDao().insert(
                new Conversation(null, "77", 2, 9L, "周末局", "[]", "[图片]", 1000L, false));
        // Friend 1002 is reported in room 8001, which the first conversation's row shows as
        // "8001房".
        rule.server.answer("/api/getFriendsCurrentRoom", "{\"1002\":\"8001\"}");
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        activity = controller.get();
        fragment = MessageFragment.newInstance();
        activity.show(fragment);
        list = (ListView) fragment.getView().findViewById(R.id.list_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows: the two inserted conversations are at positions 1 and 2.
                return list.getAdapter().getCount() == 3;
            }
        });
        fragment.setUserVisibleHint(false);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The friends' rooms arrive after the list is filled, so the room label is waited
                // for separately.
                return row(1).findViewById(R.id.tv_room).getVisibility() == View.VISIBLE;
            }
        });
    }

    @After
    public void stop() {
        // the tab and the conversations stop listening to the events of later tests
        controller.destroy();
        EventBus.getDefault().unregister(ChatModel.getInstance());
    }

    private View row(int position) {
        // A new view is built from the adapter each time, so read-state or deletion changes show
        // without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheConversationsWithUnreadDotsAndFriendsRooms() throws Exception {
        assertEquals("小鹿", ((TextView) row(1).findViewById(R.id.name)).getText().toString());
        assertEquals("晚上一起玩", ((TextView) row(1).findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.red_dot).getVisibility());
        assertEquals("8001房", ((TextView) row(1).findViewById(R.id.tv_room)).getText().toString());
        assertEquals("周末局", ((TextView) row(2).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, row(2).findViewById(R.id.red_dot).getVisibility());
        // The nearby-user area is filled by its own request, so the test waits until it holds two
        // children.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((FrameLayout) fragment.getView().findViewById(R.id.nearby_user_layout)).getChildCount() == 2;
            }
        });
        // The recommended-user request must ask for one user.
        assertEquals("1", rule.server.lastRequest("/api/recommendUser").fields.get("limit"));
    }

    @Test
    public void conversationsOpenTheirChatsAndAreThenRead() {
        // Both the position and the id passed are 1, matching the first conversation's row.
        list.performItemClick(row(1), 1, 1);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("user_id"));
        // Opening the chat clears the unread state in ChatModel and hides the row's dot, so an
        // opened chat counts as read.
        assertFalse(ChatModel.getInstance().hasUnRead());
        assertEquals(View.GONE, row(1).findViewById(R.id.red_dot).getVisibility());

        list.performItemClick(row(2), 2, 2);
        Intent group = next();
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        // The group intent carries the group id 9 from the inserted conversation, as a long.
        assertEquals(9L, group.getLongExtra("group_id", 0));
    }

    @Test
    public void headerEntriesOpenTheirScreens() {
        fragment.getView().findViewById(R.id.notification_layout).performClick();
        assertEquals(FriendRcmdActivity.class.getName(), next().getComponent().getClassName());
        fragment.getView().findViewById(R.id.nearby_layout).performClick();
        assertEquals(NearbyActivity.class.getName(), next().getComponent().getClassName());
        ((WanbaActionBar) fragment.getView().findViewById(R.id.action_bar)).getRightAction().performClick();
        assertEquals(FriendListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aLongPressDeletesTheConversation() {
        // The long-click listener is called directly, and the dialog it opens lists the actions as
        // children of action_list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        LinearLayout actions = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.action_list);
        assertEquals("删除会话", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();

        // The list drops from three rows to two, the group moves up to position 1, and the
        // database keeps one conversation. So the deletion reaches storage, not just the adapter.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("周末局", ((TextView) row(1).findViewById(R.id.name)).getText().toString());
        assertEquals(1, DaoUtil.getDaoSession(activity).getConversationDao().count());
    }

    @Test
    public void aUserIsAddedByHisId() throws Exception {
        ((WanbaActionBar) fragment.getView().findViewById(R.id.action_bar)).getNavIcon().performClick();
        // Idling the looper lets the dialog fragment transaction commit, so it can be found by the
        // tag "dialog".
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        rule.server.answer("/api/userInfo", "{\"uid\":\"2001\",\"username\":\"小鹿\"}");
        // Confirming with id 2001 fetches that user and starts a screen for the uid. The request
        // sends the id in the field uidStr.
        fragment.onDialogConfirm("2001", "dialog", null);
        assertEquals("2001", ServerRule.nextStarted(activity).getStringExtra("uid"));
        assertEquals("2001", rule.server.lastRequest("/api/userInfo").fields.get("uidStr"));
    }
}
