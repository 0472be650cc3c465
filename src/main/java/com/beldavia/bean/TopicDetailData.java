package com.beldavia.bean;

import java.util.List;

/**
 * A topic and a page of its feeds.
 */
public class TopicDetailData {
    public TopicModel topic;
    public List<FeedModel> feeds;
}
