package com.zalvotec.who.event.rx;

/**
 * Posted on RxBus when a red-dot badge shows or is cleared; the tag is the badge's key.
 */
public class BadgeEvent {
    public boolean visible;
}
