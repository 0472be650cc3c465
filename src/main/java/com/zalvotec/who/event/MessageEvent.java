package com.zalvotec.who.event;

import com.zalvotec.model.Message;

import java.util.List;

/**
 * The conversations, newest first; null when only the unread state changed.
 */
public class MessageEvent {
    public List<Message> messages;
}
