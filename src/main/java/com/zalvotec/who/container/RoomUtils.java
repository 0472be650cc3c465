package com.zalvotec.who.container;

import com.beldavia.bean.RoomGameConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The topic and the bodies of the messages a game room sends through MqttUtils.sendMqttData.
 */
public class RoomUtils {

    /**
     * The room's client-to-server topic without the user prefix, e.g. "/ball/c2s";
     * sendMqttData makes it "/PT/<uid>/ball/c2s".
     */
    public static String getPublishTopic(RoomGameConfig config) {
        return "/" + config.getGameName() + "/c2s";
    }

    public static String buildRoomBody(String roomId) {
        return buildBody("roomId", roomId);
    }

    public static String buildExitBody(String roomId, String position) {
        return buildBody("roomId", roomId, "position", position);
    }

    public static String buildPositionBody(String roomId) {
        return buildBody("roomId", roomId);
    }

    public static String buildPositionBody(String positionId, String roomId) {
        return buildBody("roomId", roomId, "positionId", positionId);
    }

    public static String buildAddFriendBody(String uid, String gameName) {
        return buildBody("uid", uid, "gameName", gameName);
    }

    public static String buildKickBody(String uid, String gameName) {
        return buildBody("uid", uid, "gameName", gameName);
    }

    public static String buildFlowerBody(String uid, String roomId, String gameName) {
        return buildBody("uid", uid, "roomId", roomId, "gameName", gameName);
    }

    /**
     * A room chat text; format 0 as in the chat messages (2 is voice).
     */
    public static String buildTextMessage(String gameName, String text) {
        return buildBody("gameName", gameName, "format", 0, "content", text);
    }

    public static String buildImageMessage(String gameName, String url) {
        return buildBody("gameName", gameName, "format", 1, "content", url);
    }

    public static String buildVoiceMessage(String gameName, String url, long duration) {
        return buildBody("gameName", gameName, "format", 2, "content", url, "duration", duration);
    }

    public static String buildSongMessage(String musicId, String gameName) {
        return buildBody("musicId", musicId, "gameName", gameName);
    }

    /**
     * A JSON object of the given name, value pairs.
     */
    private static String buildBody(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
