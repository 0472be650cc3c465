package com.beldavia.bean;

import org.json.JSONObject;

/**
 * A room the server recommends on the play tab: its number, game, owner's avatar and how many play
 * in it.
 */
public class RecommendRoom {
    public String roomId;
    public String gameName;
    public String iconUrl;
    public int count;

    public RecommendRoom(JSONObject json) {
        roomId = json.optString("roomId");
        gameName = json.optString("gameName");
        iconUrl = json.optString("iconUrl");
        count = json.optInt("count");
    }
}
