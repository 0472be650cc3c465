package com.zalvotec.who.event;

/**
 * The room's sound was switched on or off.
 */
public class SoundOnEvent {
    private boolean soundOn;

    public SoundOnEvent(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }
}
