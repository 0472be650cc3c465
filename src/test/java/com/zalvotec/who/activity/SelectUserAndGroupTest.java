/*
 * Exercises the user pickers opened through IntentManager and the group invitation screen. Picks
 * is registered on the default EventBus around each test, so every SelectUserEvent posted by a
 * picker is collected in order and read back by index. The picker test goes from a host
 * AboutActivity to the intent it started, builds CommonSelectUserActivity from that intent, waits
 * for the list to fill from the fake server, and clicks a row. The group test builds
 * EnterGroupActivity from a hand-made invitation intent and follows it to the group chat intent it
 * starts.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.event.SelectUserEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectUserAndGroupTest {
    @Rule
    public ServerRule rule = new ServerRule();

    public static class Picks {
        /**
         * Events are stored in the order they are posted; the first test relies on this, reading
         * the friend pick at index 0 and the follower pick at index 1.
         */
        public final List<SelectUserEvent> events = new ArrayList<>();

        /**
         * EventBus finds this handler by its onEvent name and its parameter type.
         */
        public void onEvent(SelectUserEvent event) {
            events.add(event);
        }
    }

    private final Picks picks = new Picks();

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", "1").commit();
        EventBus.getDefault().register(picks);
    }

    @After
    public void tearDown() {
        // The default bus outlives each test, so leaving picks registered would let later tests'
        // events reach this instance's list.
        EventBus.getDefault().unregister(picks);
    }

    @Test
    public void aPickedFriendOrRoomFollowerIsHandedBack() throws Exception {
        // The friend list arrives as an object keyed by names rather than as an array, and the
        // picker still shows one row for the single entry.
        rule.server.answer("/api/getFriendList", "{\"a\":{\"uid\":\"7\",\"username\":\"Bo\",\"iconImg\":\"http://img/7.png\"}}");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        IntentManager.startInviteFriendActivity(host);
        // getNextStartedActivity takes the intent that the invite call started, so the picker is
        // launched with exactly what the app passed.
        CommonSelectUserActivity friends = start(shadowOf(host).getNextStartedActivity(), 1);
        assertEquals("Bo", ((TextView) row(friends, 0).findViewById(R.id.name)).getText().toString());
        row(friends, 0).performClick();
        // Choosing a friend closes the picker and posts an event of type 16, with the pick in its
        // friend field.
        assertTrue(friends.isFinishing());
        assertEquals(16, picks.events.get(0).type);
        assertEquals("7", picks.events.get(0).friend.getUserId());

        rule.server.answer("/api/getFollowerList", "[{\"uid\":\"9\",\"username\":\"Di\",\"iconImg\":\"http://img/9.png\"}]");
        // The room id given here is passed on to the follower list request as "roomId".
        IntentManager.startInviteRoomMemberActivity(host, "321");
        CommonSelectUserActivity followers = start(shadowOf(host).getNextStartedActivity(), 1);
        assertEquals("321", rule.server.lastRequest("/api/getFollowerList").fields.get("roomId"));
        // Follower rows show the name in nickname_tv rather than name, and the pick posts type 17
        // with the user field set instead of friend.
        assertEquals("Di", ((TextView) row(followers, 0).findViewById(R.id.nickname_tv)).getText().toString());
        row(followers, 0).performClick();
        assertEquals(17, picks.events.get(1).type);
        assertEquals("9", picks.events.get(1).user.uid);
    }

    @Test
    public void aGroupIsJoinedOnlyAfterAgreeingToItsDeclaration() throws Exception {
        // The group id and channel id are long extras; the join request sends the group id as the
        // text "5", while the chat intent keeps ch_id as a long.
        Intent invitation = new Intent(RuntimeEnvironment.getApplication(), EnterGroupActivity.class)
                .putExtra("ch_id", 12L).putExtra("group_id", 5L).putExtra("group_name", "Dice club")
                .putExtra("invite_user_name", "Bo").putExtra("invite_uid", "7")
                .putExtra("group_avatars", new ArrayList<>(Arrays.asList("http://img/7.png", "http://img/8.png")));
        final EnterGroupActivity activity = Robolectric.buildActivity(EnterGroupActivity.class, invitation).setup().get();
        assertEquals("Dice club", ((TextView) activity.findViewById(R.id.group_name)).getText().toString());
        assertEquals("Bo邀请你加入群聊", ((TextView) activity.findViewById(R.id.invite_desc)).getText().toString());
        View join = activity.findViewById(R.id.join_group_btn);
        // Join stays disabled until the declaration checkbox is ticked.
        assertFalse(join.isEnabled());

        activity.findViewById(R.id.declaration_tv).performClick();
        // Tapping the declaration opens a page with groupProtocolUrl as its "jmpUrl"; taking that
        // intent off the queue here keeps it out of the started-activity checks after joining.
        assertEquals(EnterGroupActivity.groupProtocolUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("jmpUrl"));

        rule.server.answer("/api/groupChat/agreeInvite", "{\"code\":0}");
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(join.isEnabled());
        join.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("5", rule.server.lastRequest("/api/groupChat/agreeInvite").fields.get("groupId"));
        assertEquals("7", rule.server.lastRequest("/api/groupChat/agreeInvite").fields.get("inviteUid"));
        Intent groupChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(12L, groupChat.getLongExtra("ch_id", 0));
        assertEquals("Dice club", groupChat.getStringExtra("group_name"));
        // Only the group chat was started after joining, so no further intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static CommonSelectUserActivity start(Intent intent, final int rows) throws Exception {
        final CommonSelectUserActivity activity = Robolectric.buildActivity(CommonSelectUserActivity.class, intent).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.common_rv);
                // The list is filled only after the server answer arrives, so this polls until the
                // adapter holds the expected number of rows.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return activity;
    }

    private static View row(CommonSelectUserActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.common_rv);
        // The list has no size under Robolectric until it is measured and laid out; without this
        // pass it creates no child views, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
