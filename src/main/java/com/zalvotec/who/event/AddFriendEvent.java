/*
 * Plain event carrying a friend request's nickname, message and accepted flag.
 */
package com.zalvotec.who.event;

public class AddFriendEvent {

    public String nickname;
    public String message;
    public boolean accepted;
}
