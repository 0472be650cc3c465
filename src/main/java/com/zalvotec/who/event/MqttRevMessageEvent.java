package com.zalvotec.who.event;

import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;

/**
 * A room message handed on from the room screen to the views that show it.
 */
public class MqttRevMessageEvent {
    private MqttRevMessage message;

    public MqttRevMessageEvent(MqttRevMessage message) {
        this.message = message;
    }

    public MqttRevMessage getMessage() {
        return message;
    }
}
