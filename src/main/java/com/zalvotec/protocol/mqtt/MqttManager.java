/*
 * Keeps one registry of MQTT connections keyed by "host:port" and builds topic strings for the
 * current user. Server endpoints come from a JSON map in settings that Gson parses into named
 * IPConfig entries. connectAll walks that map and connects each entry, while lookups by name turn
 * a config entry into its cached Connection and create it on first use. Connections stay in a
 * concurrent map until disconnectAll disconnects, closes and removes them. Topic helpers join the
 * user prefix "/PT/<userId>" or the shared "/CM" prefix with a type and a direction suffix.
 */
package com.zalvotec.protocol.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldavia.bean.IPConfig;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttManager {

    /**
     * The holder class is initialised on the first getInstance call, so the singleton is built
     * lazily and thread-safely by the JVM; AppRuntimeManager must already have its context by
     * then.
     */
    private static class SingletonHolder {
        private static MqttManager instance = new MqttManager(AppRuntimeManager.getInstance().getAppContext());

    }

    public static MqttManager getInstance() {
        return SingletonHolder.instance;
    }

    public static final String CHAT_TYPE = "chat";

    public static final String MELEE_TYPE = "melee";
    public static final String BALL_TYPE = "ball";
    public static final String TEXAS_TYPE = "texas";
    public static final String WOLF_TYPE = "wolf";
    public static final String TEST_TOPIC = "/CM/melee/test/test1";
    public static final String CM_PREFIX = "/CM";

    public static final String TAG = MqttManager.class.getSimpleName();
    public static final String HOST;

    //存放着所有的mqtt连接的缓存池
    private Map<String, Connection> connections = new ConcurrentHashMap<>();
    /**
     * The application context is kept so that this long-lived object holds no shorter-lived
     * context.
     */
    private Context appContext;

    public MqttManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void connectAll() throws MqttException, MqttInitException {
        Map<String, IPConfig> serverMap = getIpConfigs();
        // getIpConfigs already throws on an empty settings string; this also rejects JSON that
        // parses to null or to an empty map.
        if (serverMap == null || serverMap.size() == 0) {
            throw new MqttInitException("Mqtt conf is null");
        }
        //连接所有的服务器
        for (IPConfig config : getIpConfigs().values()) {
            // Every server gets the same client id, "a." plus the user id, with a clean session.
            connect(config.host, config.port, "a." + SettingManager.getInstance().getUserId(), true);
        }
    }

    /**
     *
     * @param clientId 客户端id
     * @param cleanSession 是否clean session
     */
    public void connect(String host, int port, String clientId, boolean cleanSession ) throws MqttException, MqttInitException {
        // An existing Connection for this host and port is reused as it is, so clientId and
        // cleanSession only take effect when the connection is first created.
        Connection connection = getOrCreateConnection(host, port, clientId, cleanSession);
        connection.connect();
    }


    /**
     * 获取一个连接对象，如果缓存池里面没有先保存一个再get
     */
    public Connection getConnection(String host, int port) {
        // Uses the same default client id and clean session as connectAll, so a connection created
        // here matches one created there.
        return getOrCreateConnection(host, port, "a." + SettingManager.getInstance().getUserId(), true);
    }

    public Connection getOrCreateConnection(String host, int port, String clientId, boolean cleanSession) {
        String connectionKey = buildConnectionKey(host, port);

        // The first caller for a key decides its client id and session flag; later callers get
        // that stored object back whatever they pass.
        if (!connections.containsKey(connectionKey)) {
            Connection conn = Connection.create(clientId, host, port, appContext, cleanSession);
            connections.put(connectionKey, conn);
        }

        return connections.get(connectionKey);
    }

    public void disconnectAll(){
        for (Connection connection : connections.values()) {
            try {
                // Only connected entries are disconnected; a NullPointerException or
                // IllegalArgumentException from that step is printed and the loop goes on, and
                // close runs either way.
                if (connection.isConnected()) {
                    connection.disconnect();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            connection.close();
        }
        // Clearing the map makes the next lookup create fresh Connection objects instead of
        // returning closed ones.
        connections.clear();
    }

    /**
     * 创建连接池的key
     */
    public static String buildConnectionKey(String host, int port) {
        // Two config names that share host and port map to one key and so share one Connection.
        return host + ":" + port;
    }

    //TODO 以下是操作连接池以及topic相关的方法

    public IPConfig getIpConfig(String key) throws MqttInitException {
        Map<String, IPConfig> map = getIpConfigs();
        // The settings JSON is parsed again on every call; an unknown name gives null.
        return map.get(key);
    }


    public Connection getConnectionByName(String name) throws MqttInitException {
        IPConfig config = getIpConfig(name);
        // An unknown name gives null here instead of an exception.
        if (config == null) return null;
        return getConnection(config.host, config.port);
    }

    public String getClientId(String name) throws MqttInitException {
        // Looking up the id creates the connection for that name if none is cached yet.
        return getConnectionByName(name).getClientId();
    }

    public  String getConnectionKey(String name) throws MqttInitException {
        IPConfig config = getIpConfig(name);
        return buildConnectionKey(config.host,config.port);
    }


    public static String getUserTopicPrefix() {
        // For user id 42 this gives "/PT/42".
        return "/PT/" + SettingManager.getInstance().getUserId();
    }

    public static String getS2cTopic(String type) {
        // getS2cTopic("ball") for user 42 gives "/PT/42/ball/s2c"; getC2sTopic gives the same with
        // "/c2s".
        return getUserTopicPrefix() + "/" + type + "/s2c";
    }

    public static String getC2sTopic(String type) {
        //C:client
        //S:server
        return getUserTopicPrefix() + "/" + type + "/c2s";
    }

    //普通弹幕推送的topic
    public static String getBarrageTopic(String gameType) {
        // Barrage topics are not per user: getBarrageTopic("melee") gives "/CM/melee/barrage".
        return CM_PREFIX + "/" + gameType + "/barrage";
    }

    public static String getChatS2cTopic() {
        // The chat topics use the segment "wChat", not CHAT_TYPE, giving "/PT/42/wChat/s2c" for
        // user 42.
        return getUserTopicPrefix() + "/" + "wChat/s2c";
    }

    public static String getChatC2sTopic() {
        return getUserTopicPrefix() + "/" + "wChat/c2s";
    }


    /**
     * 从配置获取服务器列表
     */
    private Map<String, IPConfig> getIpConfigs() throws MqttInitException {
        // A null or empty settings string counts as missing config and stops here before Gson is
        // used.
        if (TextUtils.isEmpty(SettingManager.getInstance().getMqttConfigJson())) {
            throw new MqttInitException("Mqtt conf is null");
        }
        Gson gson = ApplicationComponent.Instance.get().getGson();
        // The TypeToken keeps the generic Map<String, IPConfig> type so Gson builds IPConfig
        // values and not plain maps.
        return gson.fromJson(SettingManager.getInstance().getMqttConfigJson(), new TypeToken<Map<String, IPConfig>>() {
        }.getType());
    }


    static {

        HOST = "game.example";
    }

}
