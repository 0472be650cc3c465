package com.zalvotec.who.event;

/**
 * The current user's seat in the room, null when the user holds none.
 */
public class ReceivePositionEvent {
    private String position;

    public ReceivePositionEvent(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
