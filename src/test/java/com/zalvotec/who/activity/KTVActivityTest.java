package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvotec.model.RecentMusicModel;
import com.zalvotec.protocol.db.dao.Music;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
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
public class KTVActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("ball");

    private static final String CONFIG = "{\"gameName\":\"ball\"}";
    private static final String SONGS = "[{\"id\":\"m1\",\"name\":\"Moon\",\"price\":\"30\",\"artist\":\"Ann\"},"
            + "{\"id\":\"m2\",\"name\":\"Sun\",\"price\":\"80\",\"artist\":\"Bob\"}]";

    @Before
    public void setUp() {
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setMoney("50");
        rule.server.answer("/api/getMusicList", SONGS);
    }

    /**
     * As the music plugin of a game room's send panel opens it.
     */
    private KTVActivity openInRoom() throws Exception {
        String metaData = new JSONObject().put("type", 1).put("roomId", "8001")
                .put("config", CONFIG).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KTVActivity.class).putExtra("metaData", metaData);
        KTVActivity activity = Robolectric.buildActivity(KTVActivity.class, intent).setup().get();
        final ListView songs = (ListView) activity.findViewById(R.id.music_list);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return songs.getAdapter() != null && songs.getAdapter().getCount() == 2;
            }
        });
        return activity;
    }

    private void order(KTVActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.music_list)).performItemClick(position);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void songOrderedInARoomIsPublishedAndKeptAsRecent() throws Exception {
        final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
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
        MqttManager.getInstance().getConnectionByName("ball").connect();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MqttManager.getInstance().getConnectionByName("ball").isConnected();
            }
        });
        KTVActivity activity = openInRoom();

        order(activity, 0);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atServer.size() == 1;
            }
        });
        server.disconnect();

        assertEquals("song", atServer.get(0).getString("cmd"));
        assertEquals("m1", new JSONObject(atServer.get(0).getString("body")).getString("musicId"));
        assertTrue(RecentMusicModel.getInstance().isContainsMusic("m1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void songOrderedOutsideAnMqttRoomGoesOverXmpp() throws Exception {
        KTVActivity activity = Robolectric.buildActivity(KTVActivity.class).setup().get();
        final ListView songs = (ListView) activity.findViewById(R.id.music_list);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return songs.getAdapter() != null && songs.getAdapter().getCount() == 2;
            }
        });

        order(activity, 0);

        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("orderMusic", command.getStringExtra("type"));
        assertEquals("m1", new JSONObject(command.getStringExtra("data")).getString("musicId"));
    }

    @Test
    public void songAboveTheUsersCoinsIsRefused() throws Exception {
        KTVActivity activity = openInRoom();

        order(activity, 1);

        assertEquals(activity.getString(R.string.str_tip_diange_no_money), ShadowToast.getTextOfLatestToast());
        assertFalse(RecentMusicModel.getInstance().isContainsMusic("m2"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void songListIsCachedAndSearched() throws Exception {
        openInRoom();
        KTVActivity again = openInRoom();
        assertEquals(1, count("/api/getMusicList"));

        ((WanbaActionBar) again.findViewById(R.id.action_bar)).getRightAction().performClick();
        ((EditText) again.findViewById(R.id.search_text)).setText("moo");

        ListView results = (ListView) again.findViewById(R.id.search_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("m1", ((Music) results.getAdapter().getItem(0)).getMusicId());
    }

    private int count(String path) {
        int n = 0;
        for (standin.ApiStandIn.Request request : rule.server.getRequests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
