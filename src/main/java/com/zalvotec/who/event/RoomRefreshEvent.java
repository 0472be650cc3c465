package com.zalvotec.who.event;

/**
 * A room changed; lists of rooms load again.
 */
public class RoomRefreshEvent {
}
