package com.zalvotec.who.event;

/**
 * Whether the "me" tab's button shows its red dot (e.g. to bind a phone number).
 */
public class ProfileFirstTabEvent {
    private boolean show;

    public ProfileFirstTabEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
