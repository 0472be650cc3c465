package com.beldavia.bean;

import java.io.Serializable;

/**
 * A topic; in the recommended strip, type says what a tap opens and content where.
 */
public class TopicModel implements Serializable {
    public static final int TYPE_ALL = 1;
    public static final int TYPE_IMAGE = 2;

    public String id;
    public String name;
    public String imageURL;
    public String imgUrl;
    public int feedCount;
    public int topicType;
    public int type;
    public RecommendContent content;

    public boolean isAllType() {
        return topicType == TYPE_ALL;
    }

    public boolean isImageType() {
        return topicType == TYPE_IMAGE;
    }

    public static class RecommendContent implements Serializable {
        public String recName;
        public String recUrl;
        public String topicId;
    }
}
