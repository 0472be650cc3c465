/*
 * Tests of the game room screen, in which the test connects its own MQTT client as the game's
 * server. setUp connects that client, subscribes to the client-to-server topic for uid 1001 and
 * game ball, and stores each gzip-decompressed JSON message in atServer. It then connects the
 * app's ball connection, waits until it is up, and builds RoomContainerActivity for room 8001 with
 * CONFIG. Each test first waits for the app's join command. It then pushes server-to-client
 * commands with send and checks both the UI and the commands recorded with waitForCommand. rows
 * lays RecyclerViews out until the wanted row exists.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvotec.common.util.CocosFileUtils;
import com.zalvotec.model.ChatModel;
import com.zalvotec.model.RecentMusicModel;
import com.zalvotec.protocol.manager.KTVService;
import com.zalvotec.protocol.mqtt.ConnectStatusEvent;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.message.sendpanel.SendPanel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The MQTT game-room lobby against the local broker; the test plays the game's server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomContainerActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("chat", "ball");

    /**
     * gameName "ball" matches both the connection name and the topic segment used by setUp and
     * send.
     */
    static final String CONFIG = "{\"gameName\":\"ball\",\"inputBoxConfig\":{\"chatItems\":[6]},\"roomPrepareState\":"
            + "{\"viewStyle\":\"PrepareStandardFragment\",\"viewConfig\":{\"backGroundColor\":\"#202020\"}}}";

    /**
     * messageArrived adds to this list on the MQTT client's thread while the test thread iterates
     * it, hence a copy-on-write list.
     */
    private final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
    private MqttClient server;
    private ActivityController<RoomContainerActivity> controller;
    private RoomContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/getRoomInfo", "{\"room_id\":\"8001\",\"owner_id\":\"9\"}");
        // broker.port comes from BrokerRule. MemoryPersistence keeps the client's state in memory
        // only.
        server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) throws Exception {
                atServer.add(new JSONObject(MqttUtils.gzipDecompress(message.getPayload())));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        // The subscription is made before the activity is built, so the join command sent when the
        // room opens is recorded.
        server.subscribe("/PT/1001/ball/c2s");
        // the join chain connects the game's channel before it opens the room
        MqttManager.getInstance().getConnectionByName("ball").connect();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MqttManager.getInstance().getConnectionByName("ball").isConnected();
            }
        });
        controller = Robolectric.buildActivity(RoomContainerActivity.class,
                IntentManager.getGameRoomIntent(RuntimeEnvironment.getApplication(), "8001", CONFIG)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The home-screen test destroys the controller itself and sets it to null, so it is
        // skipped here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.disconnect();
    }

    /**
     * Polls until any recorded message has the given cmd, then returns the earliest such message.
     * atServer only grows, so the null return is reached only if the wait itself returns without a
     * match.
     */
    private JSONObject waitForCommand(final String cmd) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JSONObject message : atServer) {
                    if (cmd.equals(message.getString("cmd"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        for (JSONObject message : atServer) {
            if (cmd.equals(message.getString("cmd"))) {
                return message;
            }
        }
        return null;
    }

    private void send(String cmd, String body) throws Exception {
        // The body is inserted verbatim, not quoted, so callers must pass JSON text. cd is always
        // "0". The envelope is gzip-compressed, matching what setUp decompresses.
        String message = "{\"cmd\":\"" + cmd + "\",\"cd\":\"0\",\"body\":" + body + "}";
        server.publish("/PT/1001/ball/s2c", new MqttMessage(MqttUtils.gzipCompress(message)));
    }

    /**
     * The list, laid out once it holds this many rows.
     */
    private RecyclerView rows(int id, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll measures and lays out again, so rows that arrived since the last poll
                // get view holders. The wait ends only when the count matches and the last row's
                // holder exists.
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null;
            }
        });
        return list;
    }

    private String chatLine(int position) throws Exception {
        // Waits for position + 1 rows, so position 0 needs one chat row.
        return ((TextView) rows(R.id.chat_view, position + 1).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.chat_content)).getText().toString();
    }

    @Test
    public void seatsComeFromTheRoomInfoAndAnEmptySeatIsTaken() throws Exception {
        assertEquals("{\"roomId\":\"8001\"}", waitForCommand("join").getString("body"));
        // Seat p1 holds Bob (uid 9) and p2 is empty. observerNum 1 drives the observer count text.
        send("roominfo", "{\"roomId\":\"8001\",\"observerNum\":1,\"seats\":[{\"positionId\":\"p1\",\"prepared\":true,"
                + "\"userInfo\":{\"uid\":\"9\",\"name\":\"Bob\"}},{\"positionId\":\"p2\"}],\"observers\":[{\"uid\":\"1001\",\"name\":\"me\"}]}");
        RecyclerView seats = rows(R.id.seat_view, 2);
        assertEquals("Bob", ((TextView) seats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals(activity.getString(R.string.str_observer_num, 1), ((TextView) activity.findViewById(R.id.num_observer)).getText().toString());

        // Clicking the empty seat p2 should send selectPosition for p2, with the room id 8001 as
        // requestId.
        seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seat_view).performClick();

        JSONObject select = waitForCommand("selectPosition");
        assertEquals("p2", new JSONObject(select.getString("body")).getString("positionId"));
        assertEquals("8001", select.getString("requestId"));
    }

    @Test
    public void chatFlowerSongAndKickArriveFromTheRoom() throws Exception {
        // accountInfo reports money 88. After a flower sent to the user's own uid, the stored
        // money must become that value.
        rule.server.answer("/api/accountInfo", "{\"score\":\"12\",\"money\":\"88\",\"level\":\"3\"}");
        // The bytes for the song, which the song command's URL points to on the rule's host.
        rule.server.answer("/song/m1.mp3", new byte[]{1, 2, 3});
        waitForCommand("join");

        send("gChat", "{\"uid\":\"9\",\"name\":\"Bob\",\"content\":\"hello\"}");
        assertEquals("hello", chatLine(0));

        send("flower", "{\"uid\":\"1001\"}");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "88".equals(SettingManager.getInstance().getMoney());
            }
        });

        send("song", "{\"url\":\"http://" + rule.server.getHost() + "/song/m1.mp3\"}");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the Intent queued, so the getNextStartedService call that follows
                // still reads it.
                return shadowOf(activity).peekNextStartedService() != null;
            }
        });
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(KTVService.class.getName(), play.getComponent().getClassName());
        // The file named by musicPath exists, so the song was saved before KTVService was started.
        assertTrue(new File(play.getStringExtra("musicPath")).exists());

        send("kick", "{\"desc\":\"你被踢出了房间\"}");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("你被踢出了房间", ShadowToast.getTextOfLatestToast());
        // After the kick, the desc is shown as a toast and the last room id is cleared.
        assertNull(SettingManager.getInstance().getLastRoomId());
    }

    @Test
    public void aTypedLineIsPublishedAndShown() throws Exception {
        waitForCommand("join");
        ((EditText) activity.findViewById(R.id.edit_chat)).setText("大家好, 开局吧");
        activity.findViewById(R.id.send).performClick();

        JSONObject chat = waitForCommand("gChat");
        // The typed line goes out as gChat with the room id as requestId. The test then echoes its
        // body back as the server would.
        assertEquals("8001", chat.getString("requestId"));
        send("gChat", chat.getString("body"));
        assertEquals("大家好, 开局吧", chatLine(0));
    }

    @Test
    public void aSongOrderedFromTheMusicPluginIsTheRoomsSong() throws Exception {
        SettingManager.getInstance().setMoney("50");
        // The music list comes from KTVActivityTest, and the order it places is paid from the
        // money of 50 set just above.
        rule.server.answer("/api/getMusicList", KTVActivityTest.SONGS);
        waitForCommand("join");
        activity.findViewById(R.id.open_plugins).performClick();
        // Item 0 of the send panel's plugin grid starts KTVActivity, which is built from the
        // Intent it started.
        GridView plugins = (GridView) ((SendPanel) activity.findViewById(R.id.send_panel)).getExtra().getView();
        plugins.performItemClick(null, 0, 0);
        KTVActivity ktv = KTVActivityTest.open(shadowOf(activity).getNextStartedActivity());

        KTVActivityTest.order(ktv, 0);

        // Ordering song m1 sends it to the room as the song command, records it among recent music
        // and finishes KTVActivity.
        assertEquals("m1", new JSONObject(waitForCommand("song").getString("body")).getString("musicId"));
        assertTrue(RecentMusicModel.getInstance().isContainsMusic("m1"));
        assertTrue(ktv.isFinishing());
    }

    @Test
    public void aSeatsCardActsOnTheRoomAndLeavingGoesToTheRoom() throws Exception {
        rule.server.answer("/api/userInfo", "{\"uid\":\"9\",\"username\":\"Bob\",\"price\":\"25\",\"rose_count\":\"0\"}");
        waitForCommand("join");
        // The user sits at p1 and Bob at p2. Each card is opened from Bob's seat, and the exit
        // later reports p1.
        send("roominfo", "{\"seats\":[{\"positionId\":\"p1\",\"userInfo\":{\"uid\":\"1001\",\"name\":\"me\"}},"
                + "{\"positionId\":\"p2\",\"userInfo\":{\"uid\":\"9\",\"name\":\"Bob\"}}]}");
        RecyclerView seats = rows(R.id.seat_view, 2);
        for (int button : new int[]{R.id.select_ta, R.id.kick_somebody, R.id.add_friend, R.id.send_rose}) {
            // Each action gets a fresh card: the seat click starts UserDetailActivity for a
            // result, which is built here from that Intent.
            seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seat_view).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<UserDetailActivity> card = Robolectric.buildActivity(UserDetailActivity.class, intent).setup();
            final View action = card.get().findViewById(button);
            ServerRule.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The action buttons become visible only once the card has loaded, so each
                    // click waits for that.
                    return action.getVisibility() == View.VISIBLE;
                }
            });
            action.performClick();
            if (button == R.id.kick_somebody || button == R.id.add_friend) {
                // Kicking and adding a friend show a confirming dialog that must be accepted.
                ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
            }
            // Returns the card's result to the room screen by hand, since Robolectric does not
            // pass it back.
            shadowOf(activity).receiveResult(intent, shadowOf(card.get()).getResultCode(), shadowOf(card.get()).getResultIntent());
            card.pause().stop().destroy();
            // Lets the room screen finish handling the result before the next card is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The send_rose result leaves a "dialog" fragment asking how many roses, here 3.
        Dialog roses = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) roses.findViewById(R.id.input)).setText("3");
        roses.findViewById(R.id.button_accept).performClick();

        // The select_ta result writes "@Bob " into the chat input. The other three results are
        // expected as commands carrying uid 9.
        assertEquals("@Bob ", ((EditText) activity.findViewById(R.id.edit_chat)).getText().toString());
        assertEquals("9", new JSONObject(waitForCommand("kick").getString("body")).getString("uid"));
        assertEquals("9", new JSONObject(waitForCommand("addfriend").getString("body")).getString("uid"));
        assertEquals("9", new JSONObject(waitForCommand("flower").getString("body")).getString("uid"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which should lead to the exit command.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        JSONObject exit = new JSONObject(waitForCommand("exit").getString("body"));
        assertEquals("p1", exit.getString("position"));
        assertTrue(activity.isFinishing());
        assertNull(SettingManager.getInstance().getLastRoomId());
    }

    @Test
    public void theHomeScreenStartedAgainOffersTheLobbyOnceAndOpensIt() throws Exception {
        waitForCommand("join");
        // the game is installed; the app closes in the lobby and starts again
        controller.pause().stop().destroy();
        // Set to null so tearDown does not destroy it a second time.
        controller = null;
        File game = new File(CocosFileUtils.cocosBaseDir, "ball");
        game.mkdirs();
        // The installed ball game is at version 2, matching the getGameType answer below.
        Files.write(new File(game, "version.json").toPath(), "{\"version\":\"2\"}".getBytes("utf-8"));
        rule.server.answer("/api/game/getGameType", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"9\",\"cocosGameName\":\"ball\",\"version\":\"2\"}}");
        rule.server.answer("/api/game/gameConfig", "{\"code\":0,\"msg\":\"\",\"data\":" + CONFIG + "}");
        rule.server.answer("/api/game/wantJoin", "{\"code\":0,\"msg\":\"\",\"data\":{\"roomId\":\"8001\"}}");
        // Sets the user as signed in before MainActivity is built.
        SettingManager.getInstance().setLoggedIn(true);
        final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        Dialog offer = ShadowDialog.getLatestDialog();
        // Exactly one dialog is shown, and its message names room 8001.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(((TextView) offer.findViewById(R.id.message)).getText().toString().contains("8001"));
        offer.findViewById(R.id.button_accept).performClick();
        Intent lobby = ServerRule.nextStarted(home.get());
        assertEquals(RoomContainerActivity.class.getName(), lobby.getComponent().getClassName());
        assertEquals("8001", lobby.getStringExtra(RoomContainerActivity.KEY_ROOM_ID));
        // Only the room screen was started from the home screen, nothing after it.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
        // the conversations stop listening to the events of later tests
        EventBus.getDefault().unregister(ChatModel.getInstance());
    }

    @Test
    public void gameStartOpensTheGameAndReconnectAnnouncesThePlayerAgain() throws Exception {
        waitForCommand("join");
        // gameStart opens CocosGameActivity for game ball and room 8001.
        send("gameStart", "{}");
        Intent game = ServerRule.nextStarted(activity);
        assertEquals(CocosGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ball", game.getStringExtra("gameName"));
        assertEquals("8001", game.getStringExtra(RoomContainerActivity.KEY_ROOM_ID));

        String key = MqttManager.getInstance().getConnectionKey("ball");
        // Posts a RECONNECTED status for the ball connection's key. The room should then send
        // enter with its room id again.
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.RECONNECTED, "a.1001", key));
        assertEquals("{\"roomId\":\"8001\"}", waitForCommand("enter").getString("body"));
    }
}
