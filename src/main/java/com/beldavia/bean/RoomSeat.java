package com.beldavia.bean;

/**
 * One seat of an MQTT game room. userInfo is null while the seat is empty; campId is "0" or "1" in
 * team rooms.
 */
public class RoomSeat {
    public String positionId;
    public String campId;
    public boolean prepared;
    public RoomUser userInfo;
}
