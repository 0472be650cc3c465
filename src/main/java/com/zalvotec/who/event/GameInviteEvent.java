package com.zalvotec.who.event;

/**
 * Invite to the game room: type 1 friends, type 2 members of the room.
 */
public class GameInviteEvent {
    public int type;

    public GameInviteEvent(int type) {
        this.type = type;
    }
}
