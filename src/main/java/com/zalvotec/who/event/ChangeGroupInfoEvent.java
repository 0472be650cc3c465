package com.zalvotec.who.event;

/**
 * A group got a new name.
 */
public class ChangeGroupInfoEvent {
    public long groupId;
    public String groupName;
}
