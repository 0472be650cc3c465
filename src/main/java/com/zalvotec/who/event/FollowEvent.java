package com.zalvotec.who.event;

/**
 * The user now follows the room, or no longer does.
 */
public class FollowEvent {
    private boolean follower;

    public FollowEvent(boolean follower) {
        this.follower = follower;
    }

    public boolean isFollower() {
        return follower;
    }

    public boolean isFollow() {
        return follower;
    }
}
