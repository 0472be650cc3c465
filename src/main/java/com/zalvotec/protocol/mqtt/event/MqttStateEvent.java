package com.zalvotec.protocol.mqtt.event;

import com.zalvotec.protocol.mqtt.ActionHandler;

/**
 * Posted on RxBus when an action of a connection (e.g. CONNECT) succeeds or fails.
 */
public class MqttStateEvent extends MqttEvent {
    private ActionHandler.Action action;

    public MqttStateEvent(ActionHandler.Action action, RESULT result) {
        super(result);
        this.action = action;
    }

    public ActionHandler.Action getAction() {
        return action;
    }
}
