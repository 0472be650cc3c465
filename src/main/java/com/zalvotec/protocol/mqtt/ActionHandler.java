/*
 * Reports how an asynchronous MQTT action ended. Paho calls onSuccess or onFailure on the listener
 * passed to connect, and each of these posts a MqttStateEvent that carries the action given at
 * construction.
 */
package com.zalvotec.protocol.mqtt;

import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.zalvotec.protocol.mqtt.event.MqttEvent;
import com.zalvotec.protocol.mqtt.event.MqttStateEvent;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Tells the app on RxBus how an action of a connection ended, as a MqttStateEvent.
 */
public class ActionHandler implements IMqttActionListener {
    public enum Action {
        CONNECT
    }

    private static final String TAG = ActionHandler.class.getSimpleName();

    private Action action;

    public ActionHandler(Action action) {
        this.action = action;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        RxBus.get().post(new MqttStateEvent(action, MqttEvent.RESULT.SUCCESS));
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Only a failure is logged, with its cause. Neither callback reads the token.
        Log.w(TAG, action + " failed", exception);
        RxBus.get().post(new MqttStateEvent(action, MqttEvent.RESULT.FAILURE));
    }
}
