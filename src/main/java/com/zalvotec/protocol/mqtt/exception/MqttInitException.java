package com.zalvotec.protocol.mqtt.exception;

/**
 * The MQTT config is missing, so no connection can be made.
 */
public class MqttInitException extends Exception {
    public MqttInitException(String message) {
        super(message);
    }
}
