package com.zalvotec.who.event;

/**
 * Room music: type 0 stops it.
 */
public class MusicEvent {
    private int type;

    public MusicEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
