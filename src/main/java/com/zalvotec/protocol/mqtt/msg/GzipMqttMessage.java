/*
 * Builds an outgoing message by putting four values into a JSON object and storing the gzip of its
 * text as the payload, the form that Connection.messageArrived unpacks.
 */
package com.zalvotec.protocol.mqtt.msg;

import com.zalvotec.protocol.mqtt.MqttUtils;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message whose payload is the gzip of {"topic":..,"cmd":..,"requestId":..,"body":..}; the body
 * is the data string as given.
 */
public class GzipMqttMessage extends MqttMessage {

    public GzipMqttMessage(String topic, String cmd, String data) {
        // requestId stays null here, and org.json's put removes a key given null, so this payload
        // has no requestId key.
        this(topic, cmd, data, null);
    }

    public GzipMqttMessage(String topic, String cmd, String data, String requestId) {
        JSONObject json = new JSONObject();
        try {
            json.put("topic", topic);
            json.put("cmd", cmd);
            json.put("requestId", requestId);
            json.put("body", data);
            // If the JSON or the compression fails, the message keeps the empty payload that
            // MqttMessage starts with.
            setPayload(MqttUtils.gzipCompress(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
