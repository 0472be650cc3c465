package com.zalvotec.who.event;

/**
 * The account was (or failed to be) bound to a phone number.
 */
public class BindPhoneEvent {
    private boolean success;

    public BindPhoneEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
