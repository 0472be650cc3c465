package com.zalvotec.who.event;

/**
 * The outcome of a post: type 1 for an image post, 2 for a status, unset for a forward.
 */
public class PublishFeedEvent {
    public int type;
    public boolean success;
    public String message;
}
