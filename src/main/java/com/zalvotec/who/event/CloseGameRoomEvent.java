package com.zalvotec.who.event;

/**
 * Posted when the game room closes, so that screens opened from it close too.
 */
public class CloseGameRoomEvent {
}
