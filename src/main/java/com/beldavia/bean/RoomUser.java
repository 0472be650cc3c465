package com.beldavia.bean;

/**
 * A user in an MQTT game room, seated or watching.
 */
public class RoomUser {
    public String uid;
    public String name;
    public String avatarUrl;
}
