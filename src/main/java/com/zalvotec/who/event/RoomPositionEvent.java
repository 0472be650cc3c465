package com.zalvotec.who.event;

/**
 * Asks the seat grid for the current user's seat before leaving the room; the answer is a
 * ReceivePositionEvent.
 */
public class RoomPositionEvent {
}
