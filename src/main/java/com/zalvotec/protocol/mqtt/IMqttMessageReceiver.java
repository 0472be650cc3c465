package com.zalvotec.protocol.mqtt;

import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;

/**
 * Gets the messages that arrive on a connection, on the main thread.
 */
public interface IMqttMessageReceiver {
    void onMessageReceived(String topic, MqttRevMessage revMessage);
}
