/*
 * Holds a recommended user read from a JSONObject, exposed only through getters.
 */
package com.beldavia.bean;

import org.json.JSONObject;

/**
 * A recommended user as the server lists it: the record id, the user and the rose price of
 * adding them.
 */
public class RecommendUser {
    private String id;
    private String uid;
    private String userName;
    private String gender;
    private String headUrl;
    private int price;
    private String rcTypeMsg;

    /**
     * Leaves every field at its default: the strings null and price 0.
     */
    public RecommendUser() {
    }

    /**
     * optString gives "" for a missing key, and optInt gives 0 for a missing or non-numeric one. A
     * partial object therefore never throws.
     */
    public RecommendUser(JSONObject json) {
        id = json.optString("id");
        uid = json.optString("uid");
        userName = json.optString("userName");
        gender = json.optString("gender");
        headUrl = json.optString("headUrl");
        price = json.optInt("price");
        rcTypeMsg = json.optString("rcTypeMsg");
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getPrice() {
        return price;
    }

    public String getRcTypeMsg() {
        return rcTypeMsg;
    }
}
