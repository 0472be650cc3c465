package com.zalvotec.who.event;

/**
 * Asks the screens that listen for it (user detail, punish) to close.
 */
public class ActivityControllEvent {
    public boolean shouldFinish;
}
