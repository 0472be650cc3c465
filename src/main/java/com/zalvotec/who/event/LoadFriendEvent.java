/*
 * Carries a list of Friend records in one public field.
 */
package com.zalvotec.who.event;

import com.zalvotec.protocol.db.dao.Friend;

import java.util.List;

public class LoadFriendEvent {
    public List<Friend> friends;
}
