package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvotec.protocol.manager.KTVService;
import com.zalvotec.protocol.mqtt.ConnectStatusEvent;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import de.greenrobot.event.EventBus;

import java.io.File;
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

    static final String CONFIG = "{\"gameName\":\"ball\",\"roomPrepareState\":{\"viewStyle\":\"PrepareStandardFragment\","
            + "\"viewConfig\":{\"backGroundColor\":\"#202020\"}}}";

    private final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
    private MqttClient server;
    private ActivityController<RoomContainerActivity> controller;
    private RoomContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/getRoomInfo", "{\"room_id\":\"8001\",\"owner_id\":\"9\"}");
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
        controller.pause().stop().destroy();
        server.disconnect();
    }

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
        String message = "{\"cmd\":\"" + cmd + "\",\"cd\":\"0\",\"body\":" + body + "}";
        server.publish("/PT/1001/ball/s2c", new MqttMessage(MqttUtils.gzipCompress(message)));
    }

    @Test
    public void seatsComeFromTheRoomInfoAndAnEmptySeatIsTaken() throws Exception {
        assertEquals("{\"roomId\":\"8001\"}", waitForCommand("join").getString("body"));
        send("roominfo", "{\"roomId\":\"8001\",\"observerNum\":1,\"seats\":[{\"positionId\":\"p1\",\"prepared\":true,"
                + "\"userInfo\":{\"uid\":\"9\",\"name\":\"Bob\"}},{\"positionId\":\"p2\"}],\"observers\":[{\"uid\":\"1001\",\"name\":\"me\"}]}");
        final RecyclerView seats = (RecyclerView) activity.findViewById(R.id.seat_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                seats.measure(0, 0);
                seats.layout(0, 0, 480, 800);
                return seats.getAdapter().getItemCount() == 2 && seats.findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals("Bob", ((TextView) seats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals(activity.getString(R.string.str_observer_num, 1), ((TextView) activity.findViewById(R.id.num_observer)).getText().toString());

        seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seat_view).performClick();

        JSONObject select = waitForCommand("selectPosition");
        assertEquals("p2", new JSONObject(select.getString("body")).getString("positionId"));
        assertEquals("8001", select.getString("requestId"));
    }

    @Test
    public void chatFlowerSongAndKickArriveFromTheRoom() throws Exception {
        rule.server.answer("/api/accountInfo", "{\"score\":\"12\",\"money\":\"88\",\"level\":\"3\"}");
        rule.server.answer("/song/m1.mp3", new byte[]{1, 2, 3});
        waitForCommand("join");

        send("gChat", "{\"uid\":\"9\",\"name\":\"Bob\",\"content\":\"hello\"}");
        final RecyclerView chat = (RecyclerView) activity.findViewById(R.id.chat_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chat.measure(0, 0);
                chat.layout(0, 0, 480, 800);
                return chat.getAdapter().getItemCount() == 1 && chat.findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals("hello", ((TextView) chat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_content)).getText().toString());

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
                return shadowOf(activity).peekNextStartedService() != null;
            }
        });
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(KTVService.class.getName(), play.getComponent().getClassName());
        assertTrue(new File(play.getStringExtra("musicPath")).exists());

        send("kick", "{\"desc\":\"你被踢出了房间\"}");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("你被踢出了房间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerCardActionsAndLeavingGoToTheRoom() throws Exception {
        waitForCommand("join");
        send("roominfo", "{\"seats\":[{\"positionId\":\"p1\",\"userInfo\":{\"uid\":\"1001\",\"name\":\"me\"}},"
                + "{\"positionId\":\"p2\",\"userInfo\":{\"uid\":\"9\",\"name\":\"Bob\"}}]}");
        final RecyclerView seats = (RecyclerView) activity.findViewById(R.id.seat_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                seats.measure(0, 0);
                seats.layout(0, 0, 480, 800);
                return seats.getAdapter().getItemCount() == 2 && seats.findViewHolderForAdapterPosition(1) != null;
            }
        });
        for (String action : new String[]{"add_friend", "kick"}) {
            seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seat_view).performClick();
            Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("9", card.getStringExtra("uid"));
            shadowOf(activity).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra(action, true).putExtra("uid", "9"));
        }
        assertEquals("9", new JSONObject(waitForCommand("addfriend").getString("body")).getString("uid"));
        assertEquals("9", new JSONObject(waitForCommand("kick").getString("body")).getString("uid"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        JSONObject exit = new JSONObject(waitForCommand("exit").getString("body"));
        assertEquals("p1", exit.getString("position"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameStartOpensTheGameAndReconnectAnnouncesThePlayerAgain() throws Exception {
        waitForCommand("join");
        send("gameStart", "{}");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(CocosGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ball", game.getStringExtra("gameName"));
        assertEquals("8001", game.getStringExtra(RoomContainerActivity.KEY_ROOM_ID));

        String key = MqttManager.getInstance().getConnectionKey("ball");
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.RECONNECTED, "a.1001", key));
        assertEquals("{\"roomId\":\"8001\"}", waitForCommand("enter").getString("body"));
    }
}
