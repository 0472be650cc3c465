package com.zalvotec.who.event;

/**
 * Asks the play tab to join the room with this number.
 */
public class RoomDialogEvent {
    private String roomId;

    public RoomDialogEvent(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
