package com.zalvotec.protocol.mqtt;

import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;

/**
 * Receives the messages that arrive on a connection's subscribed topics.
 */
public interface IMqttMessageReceiver {
    void onMessageReceived(String topic, MqttRevMessage message);
}
