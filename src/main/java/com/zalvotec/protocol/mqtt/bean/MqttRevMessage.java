package com.zalvotec.protocol.mqtt.bean;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message that arrived on a room topic: its JSON text {"cmd":..,"cd":..,"body":..}, where cd "0"
 * marks a successful answer and body is an object or a string.
 */
public class MqttRevMessage {
    public String cmd;
    public String cd;
    private String bodyString;
    private final String message;

    public MqttRevMessage(String message) {
        this.message = message;
        try {
            JSONObject json = new JSONObject(message);
            cmd = json.optString("cmd", null);
            cd = json.optString("cd", null);
            bodyString = json.optString("body", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBodyString() {
        return bodyString;
    }

    public <T> T getBody(Class<T> type) {
        return new Gson().fromJson(bodyString, type);
    }

    /**
     * The whole message, as the game engine takes it.
     */
    public String getCocosMessage() {
        return message;
    }
}
