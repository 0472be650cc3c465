package com.zalvotec.protocol.mqtt.bean;

import com.google.gson.Gson;
import com.zalvotec.protocol.mqtt.MqttUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message that arrived on a topic, unpacked: its cmd, its result code cd ("0" is success) and
 * its body.
 */
public class MqttRevMessage {
    public String topic;
    public String message;
    public String cmd;
    public String cd;
    private Object body;

    public MqttRevMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
        try {
            JSONObject json = new JSONObject(message);
            cmd = json.optString("cmd");
            cd = json.optString("cd");
            body = json.opt("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body as JSON text, whether it came as an object or as a string.
     */
    public String getBodyString() {
        return body == null ? null : body.toString();
    }

    public <T> T getBody(Class<T> type) {
        return new Gson().fromJson(getBodyString(), type);
    }

    /**
     * The message with its topic, as a Cocos game takes it.
     */
    public String getCocosMessage() {
        return MqttUtils.buildTopicJson(topic, message);
    }
}
