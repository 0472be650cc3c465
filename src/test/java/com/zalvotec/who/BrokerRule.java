/*
 * For one test, runs a Moquette broker in process with websockets off and anonymous clients
 * allowed. It writes one mqtt_config JSON string to the app's preferences. After the test, the
 * app's MQTT connections are closed before the broker stops.
 */
package com.zalvotec.who;

import android.content.Context;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts an MQTT broker (Moquette, in-process) on 127.0.0.1 at a free port and points the app's
 * MQTT config setting at it: each channel given (e.g. "chat", a game name) maps to this broker.
 */
public class BrokerRule extends ExternalResource {
    public static final String HOST = "127.0.0.1";

    public int port;
    private final String[] channels;
    private Server broker;

    public BrokerRule(String... channels) {
        this.channels = channels;
    }

    @Override
    protected void before() throws Throwable {
        // Runs before anything else, so events this test posts on the main thread are delivered
        // and are not held up by a poster left active by an earlier test.
        ServerRule.restartMainThreadEvents();
        port = freePort();
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, HOST);
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(BrokerConstants.PERSISTENT_STORE_PROPERTY_NAME, "");
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        JSONObject config = new JSONObject();
        for (String channel : channels) {
            config.put(channel, new JSONObject().put("host", HOST).put("port", port));
        }
        // commit() writes synchronously, so the setting is stored before the test starts the app's
        // code.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("mqtt_config", config.toString())
                .commit();
    }

    @Override
    protected void after() {
        // The app's clients disconnect first, and only then does the broker shut down.
        MqttManager.getInstance().disconnectAll();
        broker.stopServer();
    }

    /**
     * Port 0 lets the system choose a free port. The socket is closed right away so the broker can
     * bind that port.
     */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
