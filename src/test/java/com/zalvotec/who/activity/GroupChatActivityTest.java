package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.Connection;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.handler.ChatMessageReceiver;
import com.zalvotec.protocol.mqtt.msg.GzipMqttMessage;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.message.PluginsFragment;
import com.zalvotec.who.message.interfaces.PluginInteract;

import java.util.ArrayList;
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

/**
 * The group chat of channel 7 (group 3) over the local MQTT broker; the test plays the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    @Rule
    public BrokerRule broker = new BrokerRule("chat");

    private MqttClient server;
    private final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
    private GroupChatActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("42");
        server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) throws Exception {
                JSONObject sent = new JSONObject(MqttUtils.gzipDecompress(message.getPayload()));
                atServer.add(new JSONObject(sent.getString("body")).put("cmd", sent.getString("cmd")));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        server.subscribe("/PT/42/wChat/c2s");
        // what the main screen does once the chat connection is up
        final Connection chat = MqttManager.getInstance().getConnectionByName("chat");
        chat.addMessageReceiver(new ChatMessageReceiver());
        chat.connect();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.isConnected();
            }
        });
        chat.subscribe(MqttManager.getChatS2cTopic(), 0);

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AppRuntimeUtils.openGroupChat(launcher, 7, 3, "Fans");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.disconnect();
    }

    @Test
    public void textGoesToTheChatServerAndShows() throws Exception {
        send(" hey ");
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals("chat", message.getString("cmd"));
        assertEquals(7, message.getLong("to"));
        assertEquals(2, message.getInt("chatType"));
        assertEquals(0, message.getInt("format"));
        assertEquals("hey", message.getJSONObject("body").getString("text"));
        assertEquals(3, message.getJSONObject("body").getLong("groupId"));
        assertEquals("hey", text(0));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        send("   ");
        Thread.sleep(600); // the send button takes one tap in 500 ms
        send("x");
        waitFor(1, 1);

        assertEquals("x", atServer.get(0).getJSONObject("body").getString("text"));
    }

    @Test
    public void messageOfTheGroupArrivingOnTheUsersTopicShowsAndIsKept() throws Exception {
        arrive(8, "other group");
        arrive(7, "yo");
        waitFor(0, 1);

        assertEquals("yo", text(0));
        assertEquals(1000, list().getAdapter().getItemViewType(0));
        // the history, when the chat opens again
        activity = Robolectric.buildActivity(GroupChatActivity.class, activity.getIntent()).setup().get();
        waitFor(0, 1);
        assertEquals("yo", text(0));
    }

    @Test
    public void pluginPanelOffersTheGroupPluginsAndTheDiceIsRolled() throws Exception {
        activity.findViewById(R.id.open_plugins).performClick();
        PluginsFragment panel = (PluginsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel);
        GridView grid = (GridView) panel.getView();
        List<String> titles = new ArrayList<>();
        int dice = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((PluginInteract) grid.getAdapter().getItem(i)).getTitle());
            if ("骰子".equals(titles.get(i))) {
                dice = i;
            }
        }
        assertEquals("[相册, 拍照, 骰子]", titles.toString());

        grid.performItemClick(null, dice, dice);
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals(6, message.getInt("format"));
        int num = message.getJSONObject("body").getInt("num");
        assertTrue(num >= 1 && num <= 6);
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.edit_chat)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    private void arrive(long channel, String text) throws Exception {
        JSONObject message = MqttUtils.buildOnlineMessageJson(channel, 2, 0, 1, 0);
        message.put("from", "43");
        message.put("body", new JSONObject().put("text", text).put("nickname", "Cy"));
        String topic = "/PT/42/wChat/s2c";
        server.publish(topic, new GzipMqttMessage(topic, "chat", message.toString()));
    }

    private void waitFor(final int sent, final int rows) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atServer.size() == sent && list().getAdapter().getItemCount() == rows;
            }
        });
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.message_list);
    }

    private String text(int position) {
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }
}
