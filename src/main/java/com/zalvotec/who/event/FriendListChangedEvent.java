package com.zalvotec.who.event;

/**
 * The friend list changed: the screens that show it load it again.
 */
public class FriendListChangedEvent {
}
