package com.zalvotec.who.event;

/**
 * When the XMPP login started, so that its duration can be logged once it succeeds.
 */
public class LoginTimeEvent {
    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
