package com.zalvotec.who.event;

/**
 * The room's picture was changed to the uploaded url.
 */
public class LargeRoomEvent {
    private String url;

    public LargeRoomEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
