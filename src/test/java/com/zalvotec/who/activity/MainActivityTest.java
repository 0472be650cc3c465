/*
 * Robolectric tests drive the home screen with three rules: ServerRule answers HTTP paths,
 * BrokerRule runs an MQTT broker and XmppRule signs user 1001 in to an XMPP room service. signIn
 * marks the user logged in before each test and open builds MainActivity through setup. close
 * tears down the home screen and any game room and clears the room user lists that UserInfoModel
 * shares, so the next test starts empty. The tests cover the startup calls, tab switching,
 * check-in errors, an update offer, reopening the room the app closed in, joining rooms from
 * lists, the double back press and push badges.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.badge.BadgeView;
import com.zalvotec.config.BaseConfig;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.db.dao.Conversation;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.who.App;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.login.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("chat");
    @Rule
    public XmppRule xmpp = new XmppRule();

    /**
     * A game of the app's own rooms (not a Cocos game).
     */
    private static final String GAME = "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"1\"}}";

    /**
     * Left null until a test opens a screen; close only tears down what was built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActivityController<PlayGameFragmentActivity> room;

    @Before
    public void signIn() throws Exception {
        xmpp.user("1001");
        SettingManager.getInstance().setLoggedIn(true);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (room != null) {
            room.pause().stop().destroy();
            // These lists are singletons that outlive the activity, so a room's seats would
            // otherwise carry over into the next test.
            UserInfoModel.getInstance().getRoomUserMap().clear();
            UserInfoModel.getInstance().getRoomUserIdList().clear();
        }
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        activity = controller.get();
    }

    private boolean shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && !fragment.isHidden();
    }

    @Test
    public void homeScreenStartsItsServicesAndChecksIn() throws Exception {
        final List<String> status = Collections.synchronizedList(new ArrayList<String>());
        // A separate MQTT client joins the broker as "server" and subscribes to the user's c2s
        // topic, so any status the app publishes there adds its topic to status.
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                status.add(topic);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        server.subscribe("/PT/1001/wChat/c2s");
        // AliPayEnabled 1 is expected to become pay status 1, and checkOnline's timestamp is
        // expected in App.timestamp.
        rule.server.answer("/api/remoteConfig", "{\"AliPayEnabled\":1,\"faqAddress\":\"http://localhost/faq\"}");
        rule.server.answer("/api/checkOnline", "{\"timestamp\":\"1600000000\",\"version\":\"8.5.0\",\"flag\":\"0\"}");

        open();
        // The four startup effects arrive on different threads, so one wait covers them all:
        // timestamp stored, pay status set, an MQTT status received and an XMPP "login" command
        // sent.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1600000000".equals(App.timestamp) && SettingManager.getInstance().getPayStatus() == 1
                        && !status.isEmpty() && xmpp.room.lastCommand("login") != null;
            }
        });

        // The check-in request carries version 8.5.0, and startup must also log "loginTime"
        // through clientLog, fetch userInfo and start XMPPService.
        assertEquals("8.5.0", rule.server.lastRequest("/api/checkOnline").fields.get("version"));
        assertEquals("loginTime", rule.server.lastRequest("/api/clientLog").fields.get("type"));
        assertNotNull(rule.server.lastRequest("/api/userInfo"));
        assertTrue(XMPPService.getInstance() != null);
        server.disconnect();
    }

    @Test
    public void tabsAreShownOneAtATime() throws Exception {
        open();
        // The entry tab is the one shown on opening.
        assertTrue(shown("entry_fragment"));

        activity.findViewById(R.id.message_tab_btn).performClick();
        // Idling the main looper lets the fragment transaction commit before shown reads the
        // hidden flags.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown("message_fragment"));
        assertFalse(shown("entry_fragment"));

        activity.findViewById(R.id.feed_tab_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown("feed_fragment"));

        activity.findViewById(R.id.profile_tab_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown("profile_fragment"));
        assertFalse(shown("feed_fragment"));
    }

    @Test
    public void aTicketErrorSendsTheUserBackToTheLoginForm() throws Exception {
        // errorType 1 makes the screen finish, clear the uid to "" and start SplashActivity.
        rule.server.answer("/api/checkOnline", "{\"errorType\":1}");

        open();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("", SettingManager.getInstance().getUid());
        // Builds the splash from that intent to prove it shows the login form and does not just
        // pass through.
        SplashActivity login = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login));
    }

    @Test
    public void aFatalLoginAnswerSendsBackToTheLauncherWithWhy() throws Exception {
        // A "fatal" clientLog answer sends the user to the splash with retry_login 1 and the
        // server's desc, and clears the logged-in flag.
        rule.server.answer("/api/clientLog", "{\"answer\":\"fatal\",\"desc\":\"账号在别处登录\"}");

        open();
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, splash.getIntExtra("retry_login", 0));
        assertEquals("账号在别处登录", splash.getStringExtra("retry_login_desc"));
        assertFalse(SettingManager.getInstance().isLoggedIn());
    }

    @Test
    public void signErrorsRetryTheCheckThenShowTheDialog() throws Exception {
        // With errorType 2 the check-in is repeated; exactly five checkOnline requests must
        // precede the error dialog.
        rule.server.answer("/api/checkOnline", "{\"errorType\":2}");

        open();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });

        int checks = 0;
        for (standin.ApiStandIn.Request request : rule.server.getRequests()) {
            checks += request.path.equals("/api/checkOnline") ? 1 : 0;
        }
        assertEquals(5, checks);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpdateOfferDownloadsTheApk() throws Exception {
        JoinChainTest.giveDownloadService(new File(BaseConfig.BASE_DIR).getParentFile());
        rule.server.answer("/app.apk", new byte[]{1, 2, 3});
        // addr points at the test server's own host, so accepting the offer downloads /app.apk
        // from it.
        rule.server.answer("/api/checkOnline", "{\"timestamp\":\"1\",\"version\":\"9.0\",\"flag\":\"1\",\"msg\":\"v9\","
                + "\"addr\":\"http://" + rule.server.getHost() + "/app.apk\"}");

        open();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The offer is a framework DialogFragment tagged "update" whose message is the
                // answer's msg.
                return activity.getFragmentManager().findFragmentByTag("update") != null;
            }
        });
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("update")).getDialog();
        assertEquals("v9", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        JoinChainTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/app.apk") != null;
            }
        });
    }

    /**
     * Opens the game room that the home screen was asked to open, and waits for the user's seat.
     */
    private void enterRoom() throws Exception {
        // The intent the home screen started for the room; waiting for seat 1 to show "Ann"
        // confirms the join reached the room and the seats filled.
        room = Robolectric.buildActivity(PlayGameFragmentActivity.class, xmpp.roomScreen(activity)).setup();
        final TextView seat = (TextView) room.get().findViewById(R.id.user_region1).findViewById(R.id.username);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ann".equals(seat.getText().toString());
            }
        });
    }

    /**
     * Counts the commands of one type that the XMPP room received.
     */
    private int count(String command) {
        int count = 0;
        for (standin.XmppRoomStandIn.Command sent : xmpp.room.commands()) {
            count += sent.type.equals(command) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theRoomTheAppClosedInIsOfferedOnceAndOpensWithItsSeats() throws Exception {
        SettingManager.getInstance().setName("Ann");
        // openRoom returns the number the app will be asked to join.
        final String number = xmpp.room.openRoom();
        rule.server.answer("/api/game/getGameType", GAME);
        open();
        // Asks getGameType, which GAME answers, then opens the room screen.
        activity.fetchGameAndJoin(activity, number);
        enterRoom();

        // the app closes in the room (its XMPP session and memory end) and starts again
        room.pause().stop().destroy();
        // Ends the home screen too and clears the seat lists, then waits for the XMPP session to
        // drop, as a full app exit would.
        controller.pause().stop().destroy();
        UserInfoModel.getInstance().getRoomUserMap().clear();
        UserInfoModel.getInstance().getRoomUserIdList().clear();
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppRuntimeUtils.isXmppConnected;
            }
        });
        open();
        // Waits until the new session's login has been handled, which is when the rejoin offer
        // appears.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRuntimeUtils.loginHandled;
            }
        });
        android.app.Dialog offer = null;
        int offers = 0;
        // Scans every dialog shown so far; exactly one may name the room, so the offer must not be
        // repeated.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (message != null && message.getText().toString().contains(number)) {
                offer = dialog;
                offers++;
            }
        }
        assertEquals(1, offers);
        // Counting joins before accepting shows that accepting adds exactly one join.
        int joins = count("join");
        offer.findViewById(R.id.button_accept).performClick();
        enterRoom();

        assertEquals(number, room.get().getIntent().getStringExtra("roomId"));
        assertEquals(joins + 1, count("join"));

        // a kick leaves the room for good: no room is offered any more
        xmpp.room.kick(number, "1001", "踢出");
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room.get().isFinishing();
            }
        });
        // After the kick no room id stays cached, so the next start has nothing to offer.
        assertNull(SettingManager.getInstance().getCachedRoomId());
    }

    @Test
    public void aFriendsRoomInTheMessagesTabOpens() throws Exception {
        String number = xmpp.room.openRoom();
        // Friend 1002 is reported in the room, and the stored conversation with 1002 puts that
        // friend in the messages list.
        rule.server.answer("/api/getFriendsCurrentRoom", "{\"1002\":\"" + number + "\"}");
        rule.server.answer("/api/game/getGameType", GAME);
        DaoUtil.getDaoSession(RuntimeEnvironment.getApplication()).getConversationDao().insert(
                new Conversation(null, "1002", 1, 0L, "小鹿", "", "晚上一起玩", 2000L, true));

        open();
        activity.findViewById(R.id.message_tab_btn).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The conversation sits at position 1, and its tv_room shows only after the
                // friend's room has been looked up.
                return list.getCount() == 2 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_room).getVisibility() == View.VISIBLE;
            }
        });
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_room).performClick();

        assertEquals(number, xmpp.roomScreen(activity).getStringExtra("roomId"));
    }

    @Test
    public void aRoomTappedInTheRoomListOpens() throws Exception {
        String number = xmpp.room.openRoom();
        // One public room; the list then has two rows, with the room at position 1.
        rule.server.answer("/api/getRoomList", "{\"pub\":{\"desc\":\"公共房间\",\"roomList\":[{\"room_id\":\"" + number + "\"}]}}");
        rule.server.answer("/api/game/getGameType", GAME);
        open();

        // as the play tab opens it
        ActivityController<RoomActivity> rooms = Robolectric.buildActivity(RoomActivity.class).setup();
        final ListView list = (ListView) rooms.get().findViewById(R.id.lv);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        shadowOf(list).performItemClick(1);

        assertEquals(number, xmpp.roomScreen(activity).getStringExtra("roomId"));
        rooms.pause().stop().destroy();
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        open();

        // The first back press only shows the exit toast, and the second finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_wodi), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Delivers a push whose content is the key, then idles the main looper so the badge update
     * posted to it runs.
     */
    private void push(String key) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(key);
        MiPushClient.deliver(activity, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedDotsShowAtOnceUntilTheirEntriesAreOpened() throws Exception {
        open();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first entry row must be bound before a push can mark it.
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });

        // Key "1005" lights the mission badge in the entry adapter, and tapping rl_sign in the
        // first row hides it.
        push("1005");
        BadgeView mission = ReflectionHelpers.getField(list.getAdapter(), "badgeView");
        assertEquals(View.VISIBLE, mission.getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_sign).performClick();
        assertEquals(View.GONE, mission.getVisibility());

        // Key "3" lights the friend suggestion badge and the message tab dot, and opening
        // notification_layout clears both.
        push("3");
        BadgeView friends = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("message_fragment"), "rcmdFriendBadge");
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertNotNull(activity.ivReddotMsg.getDrawable());
        activity.findViewById(R.id.notification_layout).performClick();
        assertEquals(View.GONE, friends.getVisibility());
        assertEquals(null, activity.ivReddotMsg.getDrawable());
    }
}
