package com.zalvotec.protocol.mqtt.event;

/**
 * The result of an MQTT action.
 */
public class MqttEvent {
    public enum RESULT {
        SUCCESS, FAILURE
    }

    private RESULT result;

    public MqttEvent(RESULT result) {
        this.result = result;
    }

    public RESULT getResult() {
        return result;
    }
}
