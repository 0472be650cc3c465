package com.zalvotec.who.event;

/**
 * The result of a phone login: on failure, message says why when the server gave a reason.
 */
public class PhoneLoginEvent {
    private boolean success;
    private boolean complete;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
