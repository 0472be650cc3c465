package com.zalvotec.who.event;

/**
 * Asks the timeline to scroll to the top and reload.
 */
public class RefreshTimelineEvent {
}
