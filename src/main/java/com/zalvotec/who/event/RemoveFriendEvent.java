/*
 * Carries a friend id, a success flag and a message together.
 */
package com.zalvotec.who.event;

public class RemoveFriendEvent {
    public String friendId;
    public boolean success;
    public String message;
}
