package com.zalvotec.who.event;

/**
 * The room's countdown: running with remainTime seconds left, or stopped.
 */
public class TimeLimitEvent {
    public boolean isRunning;
    public int remainTime;
}
