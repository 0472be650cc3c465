/*
 * Wraps one Paho MqttAsyncClient. create builds the client with this object as its callback.
 * connect starts an asynchronous connect whose outcome an ActionHandler reports, and
 * connectComplete then posts the connection status. The topics map records each subscription made
 * through subscribe and drops those passed to unsubscribe, so resubscribe can replay them.
 * Arriving payloads are unpacked on the client's callback thread and handed to the receivers on
 * the main looper. The connection methods all go through the client that create builds.
 */
package com.zalvotec.protocol.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One client connection to one MQTT server (host:port). It keeps the topics it subscribed to,
 * hands the messages that arrive to its receivers on the main thread, and posts a
 * ConnectStatusEvent on EventBus each time it is connected.
 */
public class Connection implements MqttCallbackExtended {
    private static final String TAG = Connection.class.getSimpleName();

    private String clientId;
    private String host;
    private int port;
    private MqttConnectOptions options;
    private MqttAsyncClient client;
    /**
     * Maps each topic to its QoS. ConcurrentHashMap rejects a null topic with a
     * NullPointerException, and a topic subscribed twice keeps only its last QoS.
     */
    private Map<String, Integer> topics = new ConcurrentHashMap<>();
    /**
     * This is a copy-on-write list, so adding or removing a receiver while the main-thread loop in
     * messageArrived runs does not alter the snapshot being walked.
     */
    private List<IMqttMessageReceiver> receivers = new CopyOnWriteArrayList<>();
    /**
     * The handler is bound to the main looper, so posted work runs on the main thread whichever
     * thread built the Connection.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The connect options come from MqttUtils.createConnectOptions: with the bundled CA
     * certificate they carry its TLS socket factory and the server is reached over ssl://;
     * without it over tcp://.
     */
    public static Connection create(String clientId, String host, int port, Context context, boolean cleanSession) {
        Connection connection = new Connection();
        connection.clientId = clientId;
        connection.host = host;
        connection.port = port;
        connection.options = MqttUtils.createConnectOptions(context);
        // This is set after createConnectOptions, so the caller's cleanSession wins over whatever
        // those options held.
        connection.options.setCleanSession(cleanSession);
        String scheme = connection.options.getSocketFactory() != null ? "ssl://" : "tcp://";
        try {
            // MemoryPersistence keeps in-flight QoS 1 and 2 state only in memory, so that state is
            // lost with the process.
            connection.client = new MqttAsyncClient(scheme + host + ":" + port, clientId, new MemoryPersistence());
            // Routes connectComplete, connectionLost and messageArrived to this object.
            connection.client.setCallback(connection);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return connection;
    }

    public void connect() throws MqttException, MqttInitException {
        // Returns at once. The outcome reaches ActionHandler, which posts a MqttStateEvent on
        // RxBus, and a success also brings connectComplete with its ConnectStatusEvent on
        // EventBus.
        client.connect(options, null, new ActionHandler(ActionHandler.Action.CONNECT));
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void disconnect() {
        try {
            // Blocks the calling thread until the disconnect finishes. A failure is only printed.
            client.disconnect().waitForCompletion();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            // Paho refuses to close a client that is still connected, so disconnect first. The
            // refusal is only printed.
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getKey() {
        return MqttManager.buildConnectionKey(host, port);
    }

    public void subscribe(String topic, int qos) {
        subscribe(new String[]{topic}, new int[]{qos});
    }

    public void subscribe(String[] topics, int[] qoss) {
        // qoss must be at least as long as topics, or this loop throws
        // ArrayIndexOutOfBoundsException after recording only some of them.
        for (int i = 0; i < topics.length; i++) {
            // Topics are recorded before the client call, so a topic whose subscribe throws is
            // still kept and resubscribe tries it again.
            this.topics.put(topics[i], qoss[i]);
        }
        try {
            client.subscribe(topics, qoss);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribe(String[] topics) {
        for (String topic : topics) {
            // Topics are dropped before the client call, so resubscribe will not bring one back
            // even if the unsubscribe throws.
            this.topics.remove(topic);
        }
        try {
            client.unsubscribe(topics);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes again to every topic kept, e.g. after a reconnect with a clean session.
     */
    public void resubscribe() {
        // With no topics kept there is nothing to replay, so the client is not called.
        if (topics.isEmpty()) {
            return;
        }
        String[] topicArray = new String[topics.size()];
        int[] qoss = new int[topics.size()];
        int i = 0;
        // The shared index i keeps each topic beside its QoS. For example, {a=1, b=0} gives [a, b]
        // and [1, 0] in the map's iteration order.
        for (Map.Entry<String, Integer> entry : topics.entrySet()) {
            topicArray[i] = entry.getKey();
            qoss[i] = entry.getValue();
            i++;
        }
        try {
            client.subscribe(topicArray, qoss);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws when the message can't be handed to the client, e.g. while it is disconnected.
     */
    public void publish(String topic, MqttMessage message) throws MqttException {
        client.publish(topic, message);
    }

    public void addMessageReceiver(IMqttMessageReceiver receiver) {
        receivers.add(receiver);
    }

    public void removeMessageReceiver(IMqttMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // reconnect is true when the client reconnected by itself after a loss, which maps to
        // RECONNECTED. A first connect maps to CONNECTED.
        ConnectStatusEvent.ConnectStatus status = reconnect ? ConnectStatusEvent.ConnectStatus.RECONNECTED : ConnectStatusEvent.ConnectStatus.CONNECTED;
        EventBus.getDefault().post(new ConnectStatusEvent(status, clientId, getKey()));
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logs. The topics map is left as it is, so resubscribe can replay it after the next
        // connect.
        Log.w(TAG, "connection lost: " + getKey(), cause);
    }

    /**
     * The payload is gzip (see GzipMqttMessage); one that does not unpack is dropped.
     */
    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        // Unpacking runs on the client's callback thread, before any main-thread work.
        String json = MqttUtils.gzipDecompress(message.getPayload());
        // A payload that does not unpack gives null and reaches no receiver.
        if (json == null) {
            Log.w(TAG, "not a gzip message on " + topic);
            return;
        }
        // One object is built and shared by every receiver, so a receiver that changes its public
        // fields changes them for the receivers after it.
        final MqttRevMessage revMessage = new MqttRevMessage(topic, json);
        // messageArrived returns before the receivers run. Each receiver is called in list order
        // with the same topic and message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IMqttMessageReceiver receiver : receivers) {
                    receiver.onMessageReceived(topic, revMessage);
                }
            }
        });
    }

    /**
     * Nothing is done when a publish completes.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
