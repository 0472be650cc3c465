package com.zalvotec.who.event;

/**
 * The common type of the app's events, for a subscriber that takes any of them.
 */
public class BaseEvent {
}
