package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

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

/**
 * The MQTT game-room lobby against the local broker; the test plays the game's server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomContainerActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("ball");

    static final String CONFIG = "{\"gameName\":\"ball\",\"roomPrepareState\":{\"viewStyle\":\"PrepareStandardFragment\","
            + "\"viewConfig\":{\"backGroundColor\":\"#202020\"}}}";

    private final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
    private MqttClient server;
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
        activity = Robolectric.buildActivity(RoomContainerActivity.class,
                IntentManager.getGameRoomIntent(RuntimeEnvironment.getApplication(), "8001", CONFIG)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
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
}
