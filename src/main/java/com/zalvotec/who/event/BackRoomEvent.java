package com.zalvotec.who.event;

/**
 * Moves the open game room to another room id.
 */
public class BackRoomEvent {
    private String roomId;

    public BackRoomEvent(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
