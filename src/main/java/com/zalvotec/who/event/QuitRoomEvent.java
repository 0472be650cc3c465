package com.zalvotec.who.event;

/**
 * Closes the open game room.
 */
public class QuitRoomEvent {
}
