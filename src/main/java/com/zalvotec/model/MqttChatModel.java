package com.zalvotec.model;

import android.content.Context;

import com.michael.corelib.coreutils.CustomThreadPool;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.db.dao.MqttChatMessageDao;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.event.MqttMsgEvent;
import com.zalvotec.protocol.mqtt.event.NewMessageEvent;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.mqtt.msg.GzipMqttMessage;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group chat messages over the MQTT "chat" connection, kept in the database. A message goes to
 * the chat server on the user's chat c2s topic, "to" the group's channel id; its body is a JSON
 * object with the sender's nickname and avatar and what its format shows (see the view holders).
 */
public class MqttChatModel implements SingleInstanceManager.SingleInstanceBase {
    public static final int CHAT_TYPE_GROUP = 2;
    public static final int MSG_TYPE_NORMAL = 0;
    public static final int BIZ_TYPE_CHAT = 1;

    private MqttChatMessageDao mqttChatMessageDao;

    public static MqttChatModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(MqttChatModel.class);
    }

    @Override
    public void init(Context context) {
        mqttChatMessageDao = DaoUtil.getDaoSession(context).getMqttChatMessageDao();
    }

    /**
     * Posts a MqttMsgEvent with at most pageSize messages of the channel sent before beforeTime,
     * oldest first.
     */
    public void getGroupChatData(final long chId, final long beforeTime, final int pageSize) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                MqttMsgEvent event = new MqttMsgEvent();
                event.beforeTime = beforeTime;
                synchronized (MqttChatModel.this) {
                    event.messages = mqttChatMessageDao.queryBuilder()
                            .where(MqttChatMessageDao.Properties.To.eq(String.valueOf(chId)), MqttChatMessageDao.Properties.Time.lt(beforeTime))
                            .orderDesc(MqttChatMessageDao.Properties.Time).limit(pageSize).list();
                }
                Collections.reverse(event.messages);
                EventBus.getDefault().post(event);
            }
        });
    }

    public void sendTextMessage(String text, long chId, long groupId, int format) throws JSONException, MqttInitException {
        JSONObject body = new JSONObject();
        body.put("text", text);
        sendMessage(chId, groupId, format, body);
    }

    public void sendImageMessage(String url, long chId, long groupId, int format) throws JSONException, MqttInitException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        sendMessage(chId, groupId, format, body);
    }

    public void sendVoiceMessage(String url, int duration, long chId, long groupId, int format) throws JSONException, MqttInitException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        body.put("duration", duration);
        sendMessage(chId, groupId, format, body);
    }

    public void sendDiceMessage(int num, long chId, long groupId, int format) throws JSONException, MqttInitException {
        JSONObject body = new JSONObject();
        body.put("num", num);
        sendMessage(chId, groupId, format, body);
    }

    public void sendRcmdMessage(UserInfo record, long chId, long groupId, int format) throws JSONException, MqttInitException {
        JSONObject card = new JSONObject();
        card.put("uid", record.uid);
        card.put("name", record.name);
        card.put("icon", record.imgUrlSmall);
        card.put("gender", record.gender);
        card.put("desc", record.desc);
        JSONObject body = new JSONObject();
        body.put("card", card);
        sendMessage(chId, groupId, format, body);
    }

    /**
     * Deletes the messages of a chat: those to or from the id.
     */
    public synchronized void delMessage(int id) {
        String chatId = String.valueOf(id);
        mqttChatMessageDao.queryBuilder()
                .whereOr(MqttChatMessageDao.Properties.To.eq(chatId), MqttChatMessageDao.Properties.From.eq(chatId), new WhereCondition[0])
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private void sendMessage(long chId, long groupId, int format, JSONObject body) throws JSONException, MqttInitException {
        body.put("groupId", groupId);
        body.put("nickname", SettingManager.getInstance().getNickname());
        body.put("avatar", SettingManager.getInstance().getAvatarUrl());
        JSONObject json = MqttUtils.buildOnlineMessageJson(chId, CHAT_TYPE_GROUP, MSG_TYPE_NORMAL, BIZ_TYPE_CHAT, format);
        json.put("body", body);
        String topic = MqttManager.getChatC2sTopic();
        MqttManager.getInstance().getConnectionByName(MqttManager.CHAT_TYPE)
                .publish(topic, new GzipMqttMessage(topic, MqttUtils.CMD_CHAT, json.toString()));
        saveMessage(MqttUtils.parseChatMessage(json.toString()));
    }

    /**
     * Keeps a message, sent or arrived, and tells the screens.
     */
    public void saveMessage(MqttChatMessage message) {
        synchronized (this) {
            mqttChatMessageDao.insert(message);
        }
        NewMessageEvent event = new NewMessageEvent();
        event.message = message;
        EventBus.getDefault().post(event);
    }
}
