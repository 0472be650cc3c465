package com.zalvotec.protocol.mqtt.event;

import com.zalvotec.protocol.db.dao.MqttChatMessage;

/**
 * A chat message that was just sent or received, and stored.
 */
public class NewMessageEvent {
    public MqttChatMessage message;
}
