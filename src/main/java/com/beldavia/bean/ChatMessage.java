package com.beldavia.bean;

/**
 * One message of a game room's group chat, as the "gChat" message body gives it.
 */
public class ChatMessage {
    public String uid;
    public String name;
    public String content;
}
