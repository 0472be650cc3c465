/*
 * Carries a feed id, a success flag and a message together.
 */
package com.zalvotec.who.event;

public class DeleteFeedEvent {
    public String feedId;
    public boolean success;
    public String message;
}
