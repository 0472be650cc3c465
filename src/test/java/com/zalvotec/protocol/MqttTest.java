/*
 * Runs the MQTT layer against a local broker started by BrokerRule. The first test plays the game
 * server with a plain Paho client to check the full round trip. It covers the connect,
 * gzip-compressed JSON going out on the c2s topic under the user's uid, and a compressed reply
 * coming back parsed. The other tests cover a connect to an unused port and the lookup of
 * connections by channel name. Connection outcomes from two buses are collected into one list,
 * which the tests poll and search by type.
 */
package com.zalvotec.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.ActionHandler;
import com.zalvotec.protocol.mqtt.ConnectStatusEvent;
import com.zalvotec.protocol.mqtt.Connection;
import com.zalvotec.protocol.mqtt.IMqttMessageReceiver;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;
import com.zalvotec.protocol.mqtt.event.MqttEvent;
import com.zalvotec.protocol.mqtt.event.MqttStateEvent;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.ServerRule;

import de.greenrobot.event.EventBus;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    @Rule
    public BrokerRule broker = new BrokerRule("chat", "ball");

    /**
     * This is copy-on-write because bus subscribers add to it while the test thread polls and
     * iterates it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Uid 42 appears in the expected client id a.42 and in the /PT/42 topics the stub server
        // uses.
        SettingManager.getInstance().setUid("42");
        // Connection status arrives on EventBus and action results arrive on RxBus, so the test
        // registers on both.
        EventBus.getDefault().register(this);
        RxBus.get().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RxBus.get().unregister(this);
    }

    public void onEvent(ConnectStatusEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onMqttState(MqttStateEvent event) {
        events.add(event);
    }

    @Test
    public void roomMessagesGoThroughTheBrokerBothWays() throws Exception {
        // the game server's side
        final List<MqttMessage> atServer = new CopyOnWriteArrayList<>();
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                atServer.add(message);
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        // sendMqttData below is given /ball/c2s, and the message arrives here under the /PT/ plus
        // uid prefix.
        server.subscribe("/PT/42/ball/c2s");

        final Connection connection = MqttManager.getInstance().getConnectionByName("ball");
        final List<MqttRevMessage> received = new CopyOnWriteArrayList<>();
        connection.addMessageReceiver(new IMqttMessageReceiver() {
            @Override
            public void onMessageReceived(String topic, MqttRevMessage revMessage) {
                received.add(revMessage);
            }
        });
        connection.connect();
        // Two events are expected, one ConnectStatusEvent and one MqttStateEvent. Their order is
        // not relied on, so find picks each one by type.
        waitForEvents(2);
        ConnectStatusEvent connected = (ConnectStatusEvent) find(ConnectStatusEvent.class);
        assertEquals(ConnectStatusEvent.ConnectStatus.CONNECTED, connected.getStatus());
        assertEquals(MqttManager.getInstance().getConnectionKey("ball"), connected.getKey());
        assertEquals("a.42", connected.getClientId());
        MqttStateEvent state = (MqttStateEvent) find(MqttStateEvent.class);
        assertEquals(ActionHandler.Action.CONNECT, state.getAction());
        assertEquals(MqttEvent.RESULT.SUCCESS, state.getResult());

        // Subscribing to the s2c topic before sending means the reply published below is not
        // missed.
        connection.subscribe(new String[]{MqttUtils.getS2cTopic("ball")}, new int[]{0});
        MqttUtils.sendMqttData("/ball/c2s", "join", "{\"roomId\":\"7\"}", "7", "ball");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atServer.size() == 1;
            }
        });
        // The outgoing payload is gzip-compressed JSON whose cmd, requestId and body are the
        // values passed to sendMqttData.
        JSONObject sent = new JSONObject(MqttUtils.gzipDecompress(atServer.get(0).getPayload()));
        assertEquals("join", sent.getString("cmd"));
        assertEquals("7", sent.getString("requestId"));
        assertEquals("{\"roomId\":\"7\"}", sent.getString("body"));

        String reply = "{\"cmd\":\"join\",\"cd\":\"0\",\"body\":{\"roomId\":\"7\"}}";
        // The reply must be gzip-compressed too; the connection decompresses it and parses it into
        // cmd, cd and body.
        server.publish("/PT/42/ball/s2c", new MqttMessage(MqttUtils.gzipCompress(reply)));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1;
            }
        });
        assertEquals("join", received.get(0).cmd);
        assertEquals("0", received.get(0).cd);
        assertEquals("{\"roomId\":\"7\"}", received.get(0).getBodyString());
        server.disconnect();
    }

    @Test
    public void connectFailureIsPostedForTheWaitingScreen() throws Exception {
        // Pointing the ball channel at the port from freePort makes the connect fail.
        setConfig("{\"ball\":{\"host\":\"127.0.0.1\",\"port\":" + BrokerRule.freePort() + "}}");

        MqttManager.getInstance().getConnectionByName("ball").connect();
        waitForEvents(1);
        // On failure, the first event collected is the MqttStateEvent carrying CONNECT and
        // FAILURE.
        MqttStateEvent state = (MqttStateEvent) events.get(0);
        assertEquals(ActionHandler.Action.CONNECT, state.getAction());
        assertEquals(MqttEvent.RESULT.FAILURE, state.getResult());
    }

    @Test
    public void channelOutsideTheConfigHasNoConnectionAndNoConfigThrows() throws Exception {
        assertNull(MqttManager.getInstance().getConnectionByName("texas"));

        // With an empty config, even a channel the rule configured throws MqttInitException
        // instead of returning null.
        setConfig("");
        try {
            MqttManager.getInstance().getConnectionByName("chat");
            fail();
        } catch (MqttInitException e) {
            assertEquals("Mqtt conf is null", e.getMessage());
        }
    }

    private void setConfig(String json) {
        // commit writes synchronously, so the new config is already stored when the next lookup
        // runs.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("mqtt_config", json).commit();
    }

    private void waitForEvents(final int count) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Using >= rather than == means extra events arriving late do not stall the wait.
                return events.size() >= count;
            }
        });
    }

    /**
     * Returns the first collected event of the type, or null if none has arrived.
     */
    private Object find(Class<?> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return event;
            }
        }
        return null;
    }
}
