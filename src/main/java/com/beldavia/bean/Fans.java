package com.beldavia.bean;

import org.json.JSONObject;

/**
 * A follower of a room, as one entry of the follower list gives it.
 */
public class Fans {
    private String uid;
    private String name;
    private String imgUrlSmall;

    public Fans(JSONObject json) {
        uid = json.optString("uid");
        name = json.optString("name");
        imgUrlSmall = json.optString("imgUrlSmall");
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImgUrlSmall() {
        return imgUrlSmall;
    }
}
