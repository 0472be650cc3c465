package com.zalvotec.model;

/**
 * One conversation of the messages tab: chatType 1 is a user (userId his uid, userHeader his
 * avatar), 2 a group (userId its chat channel, groupId the group, userHeader a JSON array of the
 * members' avatars). summary and time are those of its last message; room is the room the user
 * plays in now, if any.
 */
public class Message {
    private int chatType;
    private String userId;
    private long groupId;
    private String userName;
    private String userHeader;
    private String summary;
    private long time;
    private boolean unread;
    private String room;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
