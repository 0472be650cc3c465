package com.zalvotec.protocol.mqtt.event;

import com.zalvotec.protocol.db.dao.MqttChatMessage;

import java.util.List;

/**
 * A page of stored chat history, oldest first, of the messages sent before beforeTime.
 */
public class MqttMsgEvent {
    public List<MqttChatMessage> messages;
    public long beforeTime;
}
