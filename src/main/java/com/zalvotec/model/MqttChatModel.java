/*
 * Keeps chat messages in a greenDAO table and announces each stored one on EventBus so that open
 * screens can update. Outgoing group messages start in one of the send helpers, which fills a body
 * with its own keys; sendMessage then adds the group id and the sender's profile, publishes the
 * gzip-wrapped JSON on the chat connection, and stores a copy parsed from that same JSON. Incoming
 * one-to-one lines arrive through saveChatMessage, which turns the XMPP packet into the same
 * stored form. Every DAO access locks this instance, and init has to run before any other call
 * because the DAO is unset until then.
 */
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
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat history, kept in the database: group chats, which go over the MQTT "chat" connection,
 * and the one-to-one chats that go over XMPP. A group message goes to the chat server on the user's
 * chat c2s topic, "to" the group's channel id. A message's body is a JSON object with the sender's
 * nickname and avatar and what its format shows (see the view holders).
 */
public class MqttChatModel implements SingleInstanceManager.SingleInstanceBase {
    /**
     * The values stored in the chatType column; the queries below filter on CHAT_TYPE_SINGLE, and
     * sendMessage always sends as CHAT_TYPE_GROUP.
     */
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    /**
     * Every message this class builds, sent or received, gets this msgType.
     */
    public static final int MSG_TYPE_NORMAL = 0;
    /**
     * The business type passed to buildOnlineMessageJson for every group send.
     */
    public static final int BIZ_TYPE_CHAT = 1;

    /**
     * Stays null until init runs, so any call made before init fails.
     */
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
        // The query runs on a pool thread, so the page comes back through the event rather than as
        // a return value.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                MqttMsgEvent event = new MqttMsgEvent();
                // The event carries the cutoff, so whoever receives it can tell which page request
                // it answers.
                event.beforeTime = beforeTime;
                // Inside the anonymous Runnable, this would be the Runnable, so the lock is taken
                // on MqttChatModel.this to share one monitor with the synchronized methods.
                synchronized (MqttChatModel.this) {
                    // Descending order with a limit picks the newest pageSize messages before the
                    // cutoff; with times 10, 20, 30, 40, beforeTime 35 and pageSize 2, the result
                    // is 30, 20.
                    event.messages = mqttChatMessageDao.queryBuilder()
                            .where(MqttChatMessageDao.Properties.To.eq(String.valueOf(chId)), MqttChatMessageDao.Properties.Time.lt(beforeTime))
                            .orderDesc(MqttChatMessageDao.Properties.Time).limit(pageSize).list();
                }
                // Reversing gives the oldest-first order (20, 30 in that example), and it happens
                // outside the lock since only the local list is touched.
                Collections.reverse(event.messages);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The one-to-one chat with uid, oldest first.
     */
    public synchronized List<MqttChatMessage> getChatMessages(String uid) {
        QueryBuilder<MqttChatMessage> query = mqttChatMessageDao.queryBuilder();
        // The uid may be either sender or receiver, but group messages are left out even when
        // their From equals the uid.
        return query.where(MqttChatMessageDao.Properties.ChatType.eq(CHAT_TYPE_SINGLE),
                query.or(MqttChatMessageDao.Properties.From.eq(uid), MqttChatMessageDao.Properties.To.eq(uid)))
                .orderAsc(MqttChatMessageDao.Properties.Time).list();
    }

    /**
     * Keeps a line of a one-to-one chat, sent or received, as a message of the format its chat type
     * tells: "0" text, "1" voice, "2" picture, "3" dice, "8" a recommended user's card; any other
     * keeps its number. Tells the screens, as saveMessage does.
     */
    public void saveChatMessage(String from, String to, ChatPacketExtension chat, String nickname, String avatar)
            throws JSONException {
        // A type that is not a number throws NumberFormatException here, before anything is
        // stored.
        int type = Integer.parseInt(chat.type);
        JSONObject body = new JSONObject();
        body.put("nickname", nickname);
        body.put("avatar", avatar);
        // The text key is filled for every type, so voice, picture and dice lines also keep the
        // raw content.
        body.put("text", chat.content);
        int format = type;
        if (type == 1) {
            format = 2;
            body.put("url", chat.soundUrl);
            // For voice, duration must parse as an integer, just as content must for dice below.
            body.put("duration", Integer.parseInt(chat.duration));
        } else if (type == 2) {
            format = 1;
            body.put("url", chat.imageUrlRaw);
        } else if (type == 3) {
            format = 6;
            body.put("num", Integer.parseInt(chat.content));
        } else if (type == 8) {
            JSONObject card = new JSONObject();
            // These are the same card keys sendRcmdMessage writes, so a card shows the same
            // whether it was sent or received.
            card.put("uid", chat.pc.rcmUid);
            card.put("name", chat.pc.rcmName);
            card.put("icon", chat.pc.rcmIcon);
            card.put("gender", chat.pc.rcmGender);
            card.put("desc", chat.pc.rcmDesc);
            body.put("card", card);
        }
        MqttChatMessage message = new MqttChatMessage();
        message.setChatType(CHAT_TYPE_SINGLE);
        message.setMsgType(MSG_TYPE_NORMAL);
        message.setFormat(format);
        message.setFrom(from);
        message.setTo(to);
        // The stored time is the local clock when the line is saved, not a time taken from the
        // packet.
        message.setTime(System.currentTimeMillis());
        message.setBody(body.toString());
        saveMessage(message);
    }

    /**
     * Like the other send helpers, this only fills its own body key; the format is passed through
     * as the caller gives it.
     */
    public void sendTextMessage(String text, long chId, long groupId, int format) throws JSONException, MqttInitException, MqttException {
        JSONObject body = new JSONObject();
        body.put("text", text);
        sendMessage(chId, groupId, format, body);
    }

    public void sendImageMessage(String url, long chId, long groupId, int format) throws JSONException, MqttInitException, MqttException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        sendMessage(chId, groupId, format, body);
    }

    public void sendVoiceMessage(String url, int duration, long chId, long groupId, int format) throws JSONException, MqttInitException, MqttException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        body.put("duration", duration);
        sendMessage(chId, groupId, format, body);
    }

    public void sendDiceMessage(int num, long chId, long groupId, int format) throws JSONException, MqttInitException, MqttException {
        JSONObject body = new JSONObject();
        body.put("num", num);
        sendMessage(chId, groupId, format, body);
    }

    public void sendRcmdMessage(UserInfo record, long chId, long groupId, int format) throws JSONException, MqttInitException, MqttException {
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
        // From and To columns hold strings, so the id is turned into text to match both a channel
        // id and a user uid.
        String chatId = String.valueOf(id);
        // This deletes in SQL without detaching entities from greenDAO's identity scope, so
        // entities loaded earlier can still be held in that cache.
        mqttChatMessageDao.queryBuilder()
                .whereOr(MqttChatMessageDao.Properties.To.eq(chatId), MqttChatMessageDao.Properties.From.eq(chatId), new WhereCondition[0])
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private void sendMessage(long chId, long groupId, int format, JSONObject body) throws JSONException, MqttInitException, MqttException {
        // Every outgoing body gets the group id and the current user's nickname and avatar on top
        // of its own keys.
        body.put("groupId", groupId);
        body.put("nickname", SettingManager.getInstance().getNickname());
        body.put("avatar", SettingManager.getInstance().getAvatarUrl());
        JSONObject json = MqttUtils.buildOnlineMessageJson(chId, CHAT_TYPE_GROUP, MSG_TYPE_NORMAL, BIZ_TYPE_CHAT, format);
        json.put("body", body);
        String topic = MqttManager.getChatC2sTopic();
        // If publishing throws, the store below is never reached, so a send that fails leaves no
        // local copy.
        MqttManager.getInstance().getConnectionByName(MqttManager.CHAT_TYPE)
                .publish(topic, new GzipMqttMessage(topic, MqttUtils.CMD_CHAT, json.toString()));
        // The copy is parsed from the exact string that was published, so the stored row matches
        // what went out.
        saveMessage(MqttUtils.parseChatMessage(json.toString()));
    }

    /**
     * Keeps a message, sent or arrived, and tells the screens.
     */
    public void saveMessage(MqttChatMessage message) {
        // Only the insert holds the lock; the event is posted after it is released.
        synchronized (this) {
            mqttChatMessageDao.insert(message);
        }
        NewMessageEvent event = new NewMessageEvent();
        event.message = message;
        EventBus.getDefault().post(event);
    }
}
