package com.zalvotec.who.event;

import com.zalvotec.model.Feed;

import java.util.List;

/**
 * Loaded feeds: type 0 for a user's feeds, 1 for broadcasts.
 */
public class FeedEvent {
    public boolean success;
    public int type;
    public List<Feed> feeds;
}
