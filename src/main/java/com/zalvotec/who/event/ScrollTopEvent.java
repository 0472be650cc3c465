package com.zalvotec.who.event;

/**
 * Asks the feed list to scroll to the top.
 */
public class ScrollTopEvent {
}
