package com.zalvotec.who.event;

/**
 * A notice of the given type, e.g. "newFeed".
 */
public class NoticeEvent {
    public String type;
}
