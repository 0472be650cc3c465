package com.zalvotec.who.event;

/**
 * The room's users changed: the seats are shown again when needUpdate is set.
 */
public class UpdateEvent {
    public boolean needUpdate;
}
