/*
 * Holds one feed entry as filled from JSON. Each annotated field takes the value of the JSON key
 * named in its @JsonProperty, and the nested types hold the image, user, topic, mention, comment
 * and lottery sub-objects. FeedModel turns each element of a JSON array into a Feed and hands the
 * list to event subscribers. For broadcasts it overwrites feedType with TYPE_BC. Most data is
 * exposed through getters, and only a few setters exist (comments, rose count, sent-rose flag,
 * feed type, recommended users), so those are the values callers can change after parsing.
 * parseDateTime turns timestamp strings in one fixed pattern into epoch milliseconds.
 */
package com.zalvotec.model;

import com.beldavia.bean.RecommendUser;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Feed implements Serializable
{
    /**
     * Values that feedType is compared with. Because feedType is a primitive int, a feed whose
     * JSON has no "feed_type" key keeps 0 and so reads as TYPE_STATUS.
     */
    public static final int TYPE_STATUS = 0;

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_SYSTEM = 2;

    public static final int TYPE_CAICAI = 3;

    public static final int TYPE_RECOMMEND = 4;

    public static final int TYPE_WEB = 5;

    /**
     * Not read from the server: FeedModel.getBroadCast sets it on every broadcast it parses,
     * replacing whatever "feed_type" the JSON carried. It lies far outside 0 to 5, so it cannot
     * clash with those types.
     */
    public static final int TYPE_BC = 9999;

    @JsonProperty("desc")
    private String desc;

    @JsonProperty("content")
    private String content;

    @JsonProperty("feed_id")
    public String feedId;

    @JsonProperty("url")
    public String url;

    @JsonProperty("title")
    public String title;

    /**
     * Filled from the key "user_icon" and kept apart from userIcon, which reads "userIcon". A
     * payload may carry either key or both, and each is returned by its own getter.
     */
    @JsonProperty("user_icon")
    private String userIconBc;

    @JsonProperty("icon")
    public String icon;

    @JsonProperty("bgUrl")
    private String bgUrl;

    @JsonProperty("user_gender")
    private String userGender;

    /**
     * The only field written by both the parser and FeedModel; see TYPE_BC.
     */
    @JsonProperty("feed_type")
    private int feedType;

    @JsonProperty("insert_time")
    private String insertTime;

    @JsonProperty("uid")
    private String uid;

    @JsonProperty("id")
    private String id;

    @JsonProperty("username")
    private String userName;

    @JsonProperty("userIcon")
    private String userIcon;

    @JsonProperty("signature")
    private String signature;

    @JsonProperty("imageInfo")
    private FeedImageInfo imageInfo;

    @JsonProperty("create_time")
    private String createTime;

    @JsonProperty("userInfo")
    private FeedUserInfo userInfo;

    @JsonProperty("topicInfo")
    public TopicInfoModel topicInfo;

    /**
     * Counts in this object arrive as strings, so callers must parse them before doing arithmetic.
     */
    public static class FeedImageInfo implements Serializable
    {
        @JsonProperty("iconImg")
        public String iconImg;

        @JsonProperty("iconImgLarge")
        public String iconImgLarge;

        @JsonProperty("leave_message")
        public String leaveMessage;

        @JsonProperty("rose_count")
        public String roseCount;

        @JsonProperty("id")
        public String id;

        @JsonProperty("max_rose_count")
        public String maxRoseCount;

        @JsonProperty("max_rose_uid")
        public String maxRoseUid;
    }

    public static class FeedUserInfo implements Serializable
    {
        @JsonProperty("username")
        public String userName;

        @JsonProperty("uid")
        public String uid;

        @JsonProperty("desc")
        public String desc;

        @JsonProperty("message")
        public String message;

        @JsonProperty("userIcon")
        public String userIcon;

        @JsonProperty("gender")
        public String gender;
    }

    public static class TopicInfoModel implements Serializable
    {
        @JsonProperty("topic_id")
        public String topicId;

        @JsonProperty("topic_name")
        public String topicName;
    }

    @JsonProperty("backgroundImage")
    private String backgroundImage;

    @JsonProperty("messageAtUserList")
    private List<MessageAtUser> messageAtUserList;

    @JsonProperty("message")
    private String message;

    /**
     * One entry of messageAtUserList, pairing a uid with the display name used in the message
     * text.
     */
    public static class MessageAtUser
    {
        @JsonProperty("uid")
        public String uid;

        @JsonProperty("userName")
        public String userName;
    }

    @JsonProperty("comments")
    private List<Comment> comments;

    /**
     * Field names follow the JSON keys exactly, so repliedUserName and replied_uid differ only in
     * their keys.
     */
    public static class Comment
    {
        @JsonProperty("id")
        public String id;

        @JsonProperty("uid")
        public String uid;

        @JsonProperty("userName")
        public String userName;

        @JsonProperty("repliedUserName")
        public String repliedUserName;

        @JsonProperty("replied_uid")
        public String replied_uid;

        @JsonProperty("feedId")
        public String feedId;

        @JsonProperty("content")
        public String content;
    }

    /**
     * Kept as the raw string from the server. setRoseCount lets the UI change the count locally
     * without reloading the feed.
     */
    @JsonProperty("rose_count")
    private String roseCount;

    @JsonProperty("lottery")
    private Lottery lottery;

    public static class Lottery
    {
        @JsonProperty("desc")
        public String desc;

        @JsonProperty("lottery_id")
        public String lottery_id;

        @JsonProperty("finished")
        public String finished;

        @JsonProperty("content")
        public String content;
    }

    @JsonProperty("commentPrivilege")
    private int commentPrivilege;

    /**
     * The Java name differs from its JSON key: the value comes from "sentRose".
     */
    @JsonProperty("sentRose")
    private int sendRose;

    @JsonProperty("rcmdUsers")
    private List<RecommendUser> recommendUsers;

    public Feed()
    {
    }


    public String getContent()
    {
        return content;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getFeedId()
    {
        return feedId;
    }

    public int getFeedType()
    {
        return feedType;
    }

    public String getInsertTime()
    {
        return insertTime;
    }

    public String getUid()
    {
        return uid;
    }

    public String getId()
    {
        return id;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getUserIcon()
    {
        return userIcon;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getSignature()
    {
        return signature;
    }

    public FeedImageInfo getImageInfo()
    {
        return imageInfo;
    }

    public FeedUserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setComments(List<Comment> comments)
    {
        this.comments = comments;
    }

    public List<Comment> getComments()
    {
        return comments;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public List<MessageAtUser> getMessageAtUserList()
    {
        return messageAtUserList;
    }

    public String getMessage()
    {
        return message;
    }

    public void setRoseCount(String roseCount)
    {
        this.roseCount = roseCount;
    }

    public String getRoseCount()
    {
        return roseCount;
    }

    public Lottery getLottery()
    {
        return lottery;
    }

    public int getCommentPrivilege()
    {

        return commentPrivilege;
    }

    public void setSendRose(int sendRose)
    {
        this.sendRose = sendRose;
    }

    public int getSendRose()
    {

        return sendRose;
    }

    public void setRecommendUsers(List<RecommendUser> recommendUsers)
    {
        this.recommendUsers = recommendUsers;
    }

    public void setFeedType(int feedType)
    {
        this.feedType = feedType;
    }

    public List<RecommendUser> getRecommendUsers()
    {

        return recommendUsers;
    }

    public String getUserGender()
    {
        return userGender;
    }

    public String getBgUrl()
    {
        return bgUrl;
    }

    public String getUserIconBc()
    {
        return userIconBc;
    }

    /**
     * Reads the text as local time in the device's default time zone. For example, "2015-03-01
     * 12:00:00" becomes the epoch milliseconds of that wall-clock time in that zone.
     */
    public static long parseDateTime(String dateTime)
    {
        long result = 0;
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads, because that class keeps parse state inside the instance.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            // DateFormat.parse(String) reads from the start of the text and may stop before its
            // end, so trailing characters after the seconds do not cause a failure.
            result = dateFormat.parse(dateTime).getTime();
        } catch (ParseException e)
        {
        }
        // Stays 0 when the text does not match the pattern, so callers cannot tell a failed parse
        // from the epoch itself.
        return result;
    }
}
