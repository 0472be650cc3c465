package com.zalvotec.who.event;

/**
 * Clears a notice of the given type, e.g. "newFeed".
 */
public class ClearNoticeEvent {
    public String type;
}
