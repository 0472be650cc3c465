package com.zalvotec.who.event;

import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.db.dao.Friend;

/**
 * A user picked in CommonSelectUserActivity: type 16 carries a friend, type 17 a room follower.
 */
public class SelectUserEvent {
    public int type;
    public Friend friend;
    public UserInfo user;

    public SelectUserEvent(int type, Friend friend) {
        this.type = type;
        this.friend = friend;
    }

    public SelectUserEvent(int type, UserInfo user) {
        this.type = type;
        this.user = user;
    }
}
