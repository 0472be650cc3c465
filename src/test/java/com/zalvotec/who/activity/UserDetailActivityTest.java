/*
 * Drives the user profile screen under Robolectric against the scripted server that ServerRule
 * provides. Before each test the signed-in uid is set to 1001 and /api/userInfo is scripted to
 * return Bob's profile. open() then builds the activity and polls until the username view reads
 * "Bob", because the profile arrives off the main thread. Tests click views and check the intents
 * started, the dialogs, toasts and service commands, and the fields recorded on the last request
 * per path. Room state lives in shared singletons (SettingManager's room id, XMPPCmdHelper's enter
 * and leave commands, UserInfoModel's room user map), so an @After clears the map and another runs
 * the main looper.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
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
public class UserDetailActivityTest {
    /**
     * Other tests build variants of this profile with String.replace, for example dropping the
     * rose_count pair or swapping uid 2002 for 1001, so those substrings must stay exactly as
     * written; if one drifts, the replace leaves the JSON unchanged and the variant test quietly
     * checks the default profile.
     */
    private static final String BOB = "{\"uid\":\"2002\",\"username\":\"Bob\",\"gender\":\"m\",\"desc\":\"上海\","
            + "\"rose_count\":\"9\",\"price\":\"25\",\"kickMoney\":\"100\",\"slaveCount\":\"3\",\"image_count\":\"2\","
            + "\"signature\":\"hi all\",\"albumImages\":[\"http://img.test/1\",\"http://img.test/2\"],"
            + "\"honors\":[{\"lightImg\":\"http://img.test/h1\"},{\"lightImg\":\"http://img.test/h2\"}],"
            + "\"titleList\":[{\"title\":\"花王\",\"roseColor\":\"1\"}],"
            + "\"protect\":{\"uid\":\"2003\",\"iconImg\":\"http://img.test/p\",\"roseText\":\"99朵\"}}";

    /**
     * rule.server records each request's form fields, which lastRequest(path) returns.
     * answer(path, body) scripts the reply for a path.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private UserDetailActivity activity;

    @Before
    public void account() {
        // 1001 is the viewer and Bob is 2002, so the default card is someone else's;
        // inARoomOnesOwnCardOffersNoKick relies on this uid matching the card it opens.
        SettingManager.getInstance().setUid("1001");
        // This is the default reply; tests that need a different profile script /api/userInfo
        // again before opening.
        rule.server.answer("/api/userInfo", BOB);
    }

    /**
     * ButterKnife's click listeners take no second click until the main looper runs again.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void emptyTheRoom() {
        // UserInfoModel is a singleton, so room users put in by one test would otherwise decide
        // kick visibility in the next.
        UserInfoModel.getInstance().getRoomUserMap().clear();
    }

    private void open(Intent intent) throws Exception {
        // setup() drives the activity through create, start and resume before the views are read.
        activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        // The views keep layout defaults until the profile reply lands, so every assertion waits
        // for the username first; any profile variant must therefore keep username "Bob".
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Bob".equals(text(R.id.username));
            }
        });
    }

    private void openBob() throws Exception {
        open(new Intent(App.getContext(), UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_UID, "2002"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String started() {
        // getNextStartedActivity takes the next queued intent off the shadow's list, so successive
        // calls see successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private Dialog confirmDialog() {
        // The latest dialog must be showing, which proves the click opened a confirmation instead
        // of acting at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsAnotherUsersProfile() throws Exception {
        openBob();

        assertEquals("hi all", text(R.id.signature));
        assertEquals("上海", text(R.id.content));
        // The slave count label is the resource string with slaveCount appended and no separator,
        // so "3" comes straight from BOB.
        assertEquals(activity.getString(R.string.str_hougong) + "3", text(R.id.tv_slave_count));
        assertEquals("相册", text(R.id.album));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.honors_list_layout)).getChildCount());
        assertEquals("花王", ((TextView) ((ViewGroup) activity.findViewById(R.id.title_layout)).getChildAt(0)).getText().toString());
        assertEquals("99朵", text(R.id.flower_count));
        assertEquals(activity.getString(R.string.add_friend), text(R.id.add_friend));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.kick_somebody).getVisibility());
        // The profile request sends the uid from EXTRA_UID under the field name uidStr.
        assertEquals("2002", rule.server.lastRequest("/api/userInfo").fields.get("uidStr"));
    }

    @Test
    public void aProfileWithoutRoseCountStillShows() throws Exception {
        // Removing the whole "rose_count":"9", pair checks that parsing copes with the missing
        // key; open() still has to see "Bob" rendered.
        rule.server.answer("/api/userInfo", BOB.replace("\"rose_count\":\"9\",", ""));
        openBob();

        assertEquals("hi all", text(R.id.signature));
    }

    @Test
    public void addingAFriendShowsTheCostThenAsksTheServer() throws Exception {
        rule.server.answer("/api/addFriend", "{\"answer\":\"success\",\"desc\":\"\"}");
        openBob();

        activity.findViewById(R.id.add_friend).performClick();
        Dialog confirm = confirmDialog();
        // The cost in the message is the literal 5 set between the two tip strings; neither price
        // 25 nor kickMoney 100 from BOB appears in it.
        assertEquals(activity.getString(R.string.add_friend_front_tip) + " Bob 5" + activity.getString(R.string.add_friend_back_tip),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.button_accept).performClick();
        // Accepting sends /api/addFriend off the main thread; with the scripted success answer the
        // activity finishes, so the test polls for that.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("2002", rule.server.lastRequest("/api/addFriend").fields.get("toUid"));
    }

    @Test
    public void aFriendIsMessagedAndItsAlbumOpened() throws Exception {
        // With Bob stored as a friend, the add_friend button becomes a send-message button and the
        // album opens instead of being refused.
        FriendModel.getInstance().insertOrUpdate(Collections.singletonList(new Friend("2002", "Bob", "", "1", null)));
        openBob();

        assertEquals(activity.getString(R.string.send_message), text(R.id.add_friend));
        activity.findViewById(R.id.add_friend).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("user_id"));
        // Same reason as idle(): without this run of the looper the album click would be dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.album).performClick();
        assertEquals(FeedActivity.class.getName(), started());
    }

    @Test
    public void strangersAlbumIsClosed() throws Exception {
        openBob();

        activity.findViewById(R.id.album).performClick();

        // A non-friend gets this toast, and no activity is started.
        assertEquals("只能查看好友的相册，请先加好友", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuHonoursAndSlavesOpenTheirScreens() throws Exception {
        openBob();

        activity.findViewById(R.id.menu_btn).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("2002", menu.getStringExtra("userId"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.honors_layout).performClick();
        Intent badges = shadowOf(activity).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("2002", badges.getStringExtra(BadgeActivity.USER_ID_EXTRA));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_slave_count).performClick();
        assertEquals(SlaveActivity.class.getName(), started());
    }

    @Test
    public void inARoomTheUserIsKickedForItsCost() throws Exception {
        SettingManager.getInstance().setRoomId("1");
        // Entering needs the room id set first; the command goes out as a started service.
        XMPPCmdHelper.enterRoom(App.getContext());
        // This assertion also pops the enter intent off the service queue, so the later
        // getNextStartedService returns the kick command.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction().endsWith("enter"));
        // Bob sits in the room
        UserInfoModel.getInstance().getRoomUserMap().put("2002", new UserInfo());
        openBob();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kick_somebody).getVisibility());

        activity.findViewById(R.id.kick_somebody).performClick();
        Dialog confirm = confirmDialog();
        // The kick cost comes from kickMoney 100 in BOB and sits between spaces in the message.
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains(" 100 "));
        confirm.findViewById(R.id.button_accept).performClick();

        // The kick goes out as a service intent with type "kick" and a JSON data string carrying
        // the target uid.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("kick", command.getStringExtra("type"));
        assertEquals("2002", new JSONObject(command.getStringExtra("data")).getString("uid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inARoomOnesOwnCardOffersNoKick() throws Exception {
        // Profile, extra and room map all use the viewer's own uid 1001, so the own-card check is
        // the only thing that can hide the kick button.
        rule.server.answer("/api/userInfo", BOB.replace("\"uid\":\"2002\"", "\"uid\":\"1001\""));
        SettingManager.getInstance().setRoomId("1");
        XMPPCmdHelper.enterRoom(App.getContext());
        UserInfoModel.getInstance().getRoomUserMap().put("1001", new UserInfo());
        open(new Intent(App.getContext(), UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_UID, "1001"));

        assertEquals(View.GONE, activity.findViewById(R.id.kick_somebody).getVisibility());
    }

    @Test
    public void anAlbumOfFourStillShowsTheRestOfTheProfile() throws Exception {
        // The album list grows from two images to four; the flower count from protect.roseText
        // proves the rest of the profile still rendered.
        rule.server.answer("/api/userInfo", BOB.replace("\"http://img.test/2\"]",
                "\"http://img.test/2\",\"http://img.test/3\",\"http://img.test/4\"]"));
        openBob();

        assertEquals("99朵", text(R.id.flower_count));
    }

    @Test
    public void afterLeavingTheRoomTheCardOffersNoRoomActions() throws Exception {
        SettingManager.getInstance().setRoomId("1");
        // Leaving after entering, with the room id still set, must leave the card without the kick
        // action.
        XMPPCmdHelper.enterRoom(App.getContext());
        XMPPCmdHelper.leaveRoom(App.getContext());
        openBob();

        assertEquals(View.GONE, activity.findViewById(R.id.kick_somebody).getVisibility());
    }
}
