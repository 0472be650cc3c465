/*
 * Static helpers around the MQTT client that read user id, password, config and mode from the
 * SettingManager singleton. They build a TLS socket factory that trusts one CA certificate shipped
 * in the app assets and fold it into connect options together with the user's credentials. They
 * gzip and gunzip payload strings, and they build or parse the JSON envelope used for chat
 * messages. sendMqttData links to MqttManager: it turns a named channel into a cached Connection
 * and publishes a GzipMqttMessage under the user topic prefix. The default server map and JSON
 * have the same name-to-host-and-port shape that MqttManager reads from settings.
 */
package com.zalvotec.protocol.mqtt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldavia.bean.IPConfig;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.mqtt.msg.GzipMqttMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttUtils {
    /**
     * Used as the connect keep-alive interval, which Paho reads in seconds.
     */
    public static final int DEFAULT_TIMEOUT = 5;//五秒
    public static final String CMD_JOIN = "join";//加入房间
    public static final String CMD_COUNT_DOWN = "countDown"; //倒计时
    public static final String CMD_ROOM_INFO = "roominfo"; //房间信息
    public static final String CMD_SELECT_CAMP = "selectCamp";//选择阵营
    public static final String CMD_SELECT_POSITION = "selectPosition"; //选择位置
    public static final String CMD_GET_OBSERVER_NUM = "getObserverNum"; //观察者数目
    public static final String CMD_GAME_START = "gameStart";//游戏开始
    public static final String CMD_PREPARE = "prepare";//准备
    public static final String CMD_TIP = "tip";//tip
    public static final String CMD_G_CHAT = "gChat";//房间聊天
    public static final String CMD_FLOWER = "flower"; //送花
    public static final String CMD_ADD_FRIEND = "addfriend"; //加好友
    public static final String CMD_KICK = "kick"; //踢出
    public static final String CMD_SONG = "song"; //点歌
    public static final String CMD_EXIT = "exit"; // OK 离开房间
    public static final String CMD_ENTER = "enter"; //OK 进入房间
    public static final String CMD_ROOM_CHANNEL_ID = "roomChannelId"; //房间频道id
    public static final String CMD_CHAT = "chat"; //聊天
    public static final String CMD_NOTIFY = "notify"; //通知

    private static final String TAG = MqttUtils.class.getSimpleName();


    // init root certificate
    public static SocketFactory createSocketFactory(Context context) {
        // 取得证书文件的格式
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            // 获取证书的输入流,本地assets文件夹的mqttonline.cer文件
            InputStream caInput = new BufferedInputStream(context.getAssets().open("mqttonline.cer"));
            final Certificate ca;
            try {
                // 通过输入流获取证书
                ca = certificateFactory.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The stream is closed in finally, so it is released even when the certificate
                // fails to parse.
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // 创建默认的密钥存储
            keyStore.load(null, null);
            // 向证书存储中添加证书
            keyStore.setCertificateEntry("ca", ca);

            // 管理服务器的证书授权，android中系统基于此来判断是不是安全的证书
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers built from this store accept only server chains that lead to the
            // one stored CA.
            trustManagerFactory.init(keyStore);

            // 创建SSLContext对象,且使用我们指定的证书管理器来初始化
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are passed, so no client certificate is offered; the null random
            // source selects the default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            return sslContext.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 压缩流
     *
     * @param str
     * @return
     * @throws IOException
     */
    public static byte[] gzipCompress(String str) throws IOException {
        // The string length only sets the starting buffer size; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(
                str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes uses the platform default charset, the same one gzipDecompress uses to rebuild
        // the string.
        gzip.write(str.getBytes());
        // Closing finishes the gzip trailer; reading the bytes before close would give a truncated
        // stream.
        gzip.close();
        byte[] b = out.toByteArray();
        out.close();
        return b;
    }

    /**
     * 解压流
     *
     * @param info
     * @return
     */

    public static String gzipDecompress(byte[] info) {
        String decompressed = null;
        try {

            ByteArrayInputStream in = new ByteArrayInputStream(info);
            // The constructor reads the gzip header, so input that is not gzip throws here and the
            // method returns null.
            GZIPInputStream ginzip = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[32];
            int offset = -1;
            try {
                // Reads in 32-byte chunks until the stream reports -1 and appends each chunk to
                // the output.
                while ((offset = ginzip.read(buffer)) != -1) {
                    out.write(buffer, 0, offset);
                }
            } catch (EOFException e) {
                ginzip.close();
            } finally {
                in.close();
                ginzip.close();
                out.close();
            }
            // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
            // the finally block.
            decompressed = new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decompressed;
    }

    public static String buildTopicJson(String topic, String jsonStr) {
        JSONObject json = new JSONObject();
        try {
            json.put("topic", topic);
            // The message goes in as a string value, so a JSON payload is nested as escaped text:
            // {"topic":"t","message":"{\"a\":1}"}.
            json.put("message", jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public static MqttConnectOptions createConnectOptions(Context context) {
        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setAutomaticReconnect(true);
        connOpts.setCleanSession(true);
        // Version 4 is Paho's value for MQTT 3.1.1.
        connOpts.setMqttVersion(4);
        // The broker login is the user id and the MQTT password held in settings.
        connOpts.setUserName(SettingManager.getInstance().getUserId());
        connOpts.setPassword(SettingManager.getInstance().getMqttPassword().toCharArray());
        //这里放上CA证书
        connOpts.setSocketFactory(MqttUtils.createSocketFactory(context));

        connOpts.setKeepAliveInterval(DEFAULT_TIMEOUT);
        return connOpts;
    }


    public static String getS2cTopic(String type) {
        // Gives the same string as MqttManager.getS2cTopic, for example "/PT/42/ball/s2c".
        return "/PT/" + SettingManager.getInstance().getUserId() + "/" + type + "/s2c";
    }

    /**
     * The topic gets the user prefix: "/ball/c2s" for user 42 is published to "/PT/42/ball/c2s".
     * The channel picks the connection by config key. A missing config or a failed publish is only
     * logged and the message is not sent.
     */
    public static void sendMqttData(String topic, String cmd, String data, String requestId, String channel) {
        Log.d(TAG, "onMqttDataSend:" + "topic:"+ topic + "\ncmd:" + cmd + "\nmessage:" + data);

        SettingManager.getInstance().getUserId();
        // The message stores the topic without the user prefix, while publishing below prepends
        // it.
        GzipMqttMessage msgObj = new GzipMqttMessage(topic, cmd, data, requestId);
        try {
            MqttManager.getInstance().getConnectionByName(channel).publish(MqttManager.getUserTopicPrefix() + topic, msgObj);
        } catch (MqttInitException | MqttException e) {
            e.printStackTrace();
        }
    }

    public static Map<String, IPConfig> getDefaultIpConfigs() {
        Map<String, IPConfig> servers = new HashMap<>();
        // Config.debug picks the host for each entry; in debug every entry uses port 7884, and in
        // release ball and melee use 7884, pacman 7887 and chat 7886.
        servers.put(MqttManager.BALL_TYPE, new IPConfig(Config.debug ? "203.0.113.10" : "203.0.113.20", Config.debug ? 7884 : 7884));
        servers.put(MqttManager.MELEE_TYPE, new IPConfig(Config.debug ? "203.0.113.10" : "203.0.113.20", Config.debug ? 7884 : 7884));
        servers.put("pacman", new IPConfig(Config.debug ? "203.0.113.10" : "203.0.113.20", Config.debug ? 7884 : 7887));
        servers.put("chat", new IPConfig(Config.debug ? "203.0.113.10" : "203.0.113.20", Config.debug ? 7884 : 7886));
        return servers;
    }

    //离线消息
    public static JSONObject buildOnlineMessageJson(long to, int chatType, int msgType, int bizType, int format) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("v", 1);
        // A random UUID gives each envelope its own sid.
        json.put("sid", UUID.randomUUID().toString());//消息ID
        json.put("bizType", bizType);// bizType:业务类型
        json.put("format", format);
        json.put("chatType", chatType);
        json.put("msgType", msgType);
        // This builder sets offlineFlg 1, pushFlg 2 and ackFlg 2, and buildOfflineMessageJson sets
        // all three to 0; the other fields are the same in both.
        json.put("offlineFlg", 1);// offlineFlg:离线消息
        json.put("pushFlg", 2);
        json.put("ackFlg", 2);
        json.put("from", SettingManager.getInstance().getUserId());
        json.put("to", to);
        // The time is the send time in epoch milliseconds; the keys written here are the ones
        // parseChatMessage reads back.
        json.put("time", System.currentTimeMillis());//本身消息发送时间
        return json;
    }

    //非离线消息
    public static JSONObject buildOfflineMessageJson(long to, int chatType, int msgType, int bizType, int format) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("v", 1);
        json.put("sid", UUID.randomUUID().toString());//消息ID
        json.put("bizType", bizType);// bizType:业务类型
        json.put("format", format);
        json.put("chatType", chatType);
        json.put("msgType", msgType);
        json.put("offlineFlg", 0);
        json.put("pushFlg", 0);
        json.put("ackFlg", 0);
        json.put("from", SettingManager.getInstance().getUserId());
        json.put("to", to);
        json.put("time", System.currentTimeMillis());//本身消息发送时间
        return json;
    }

    //发送状态
    public static MqttMessage buildStatusMessage(int status) throws JSONException {
        // The envelope is addressed to 0 with chatType 1, msgType 1, bizType 1 and format 0, and
        // the status goes into a nested body.
        JSONObject json = buildOnlineMessageJson(0, 1, 1, 1, 0);
        JSONObject body = new JSONObject();
        body.put("uid", SettingManager.getInstance().getUserId());
        body.put("cmd", 101);
        body.put("status", status);
        json.put("body", body);
        // Status goes out on the user's chat upstream topic, for example "/PT/42/wChat/c2s".
        String topic = MqttManager.getChatC2sTopic();
        // The message is built with cmd "chat" and the envelope's JSON text as its data.
        return new GzipMqttMessage(topic, "chat", json.toString());
    }


    public static String replacePlaceholders(JSONObject receiptors, String data) throws JSONException {
        Iterator<String> iterator = receiptors.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String name = null;
            // The current user's own id is shown as "你"; every other id is shown by the name
            // mapped to it in receiptors.
            if (TextUtils.equals(key, SettingManager.getInstance().getUserId())) {
                name = "你";
            } else {
                name = receiptors.getString(key);
            }
            if (data.contains(key)) {
                // When a key occurs in the text, every "$", "{" and "}" is first removed from the
                // whole string, and then each occurrence of the key is replaced with its name; for
                // example "${7} joined" with {"7":"guest"} becomes "guest joined". Once the first
                // matching key has stripped the braces, later keys match bare ids.
                data = data.replaceAll("\\$", "").replaceAll("\\{", "").replace("}", "").replace(key, name);
            }
        }
        return data;
    }

    public static boolean isFeatureEnabled() {
        int mode = SettingManager.getInstance().getMqttMode();
        // Returns true only for mode 1; any other stored mode gives false.
        return mode == 1;
    }

    /**
     * Always returns an object. On a JSONException, fields set before the failing key keep their
     * values and later ones stay at their defaults. v, format, sid and body are optional, and
     * bizType through time are required.
     */
    public static MqttChatMessage parseChatMessage(String message) {
        MqttChatMessage mqttChatMessage = new MqttChatMessage();
        try {
            JSONObject json = new JSONObject(message);
            mqttChatMessage.setV(json.optInt("v"));
            mqttChatMessage.setFormat(json.optInt("format"));
            mqttChatMessage.setSid(json.optString("sid"));
            mqttChatMessage.setBizType(json.getInt("bizType"));
            mqttChatMessage.setChatType(json.getInt("chatType"));
            mqttChatMessage.setMsgType(json.getInt("msgType"));
            mqttChatMessage.setOfflineFlg(json.getInt("offlineFlg"));
            mqttChatMessage.setPushFlg(json.getInt("pushFlg"));
            mqttChatMessage.setAckFlg(json.getInt("ackFlg"));
            mqttChatMessage.setFrom(json.getString("from"));
            mqttChatMessage.setTo(json.getString("to"));
            mqttChatMessage.setTime(json.getLong("time"));
            // optString turns an object body into its JSON text, and a missing body becomes an
            // empty string.
            mqttChatMessage.setBody(json.optString("body"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mqttChatMessage;
    }

    public static String getDefaultServerJson() {
        // Same name-to-{host, port} shape that MqttManager parses from settings; unlike
        // getDefaultIpConfigs it also has "texas" and does not depend on Config.debug.
        return "{\"ball\":{\"host\":\"203.0.113.20\",\"port\":7884},\"melee\":{\"host\":\"203.0.113.20\",\"port\":7884},\"texas\":{\"host\":\"203.0.113.20\",\"port\":7884},\"pacman\":{\"host\":\"203.0.113.20\",\"port\":7887},\"chat\":{\"host\":\"203.0.113.20\",\"port\":7886}}";
    }
}
