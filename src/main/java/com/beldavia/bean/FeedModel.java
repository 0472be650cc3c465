/*
 * Feed entry read from JSON by Gson, with SerializedName mapping snake_case keys onto fields.
 * Helpers derive display values: text that falls back from message to signature, the insert time
 * as a timestamp or a feed time string, rose and comment state, and a FEED_TYPE from the numeric
 * feedType. Nested User and Lottery classes hold list members and the lottery part.
 */
package com.beldavia.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.model.Advertisement;
import com.zalvotec.model.Feed.TopicInfoModel;
import com.zalvotec.model.UserInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FeedModel implements Serializable {

    public static final int SEND_ROSE = 1; // 是否送过花

    @SerializedName("feed_raw_type")
    private String feedRawType;
    public static final String LOTTERY_IS_CLOSED = "1";  // 彩
    public static final int IS_PRIVATE = 1;
    public int heat;
    public String uid;
    public String id;
    public String user_icon;
    public String icon;
    public String username;
    public String userIcon;
    public String message;
    @SerializedName("feed_type")
    public int feedType;
    public String url;
    public String signature;
    public @SerializedName("raw_type")
    String rawType;
    public int sentRose;
    @SerializedName("user_gender")
    public String userGender;
    @SerializedName("insert_time")
    private String createdAt;

    //广播类feed
    @SerializedName("content")
    public String broadcastContent;
    public Advertisement.AdParaValue optInfo;

    public ImageModel imageInfo;

    public String bgUrl; // game->background
    public String desc; // 说明  前面每局游戏设置的内容
    public Lottery lottery;
    public UserInfo userInfo;
    public TopicInfoModel topicInfo;
    // comments
    public List<CommentModel> comments;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("forward_count")
    public int forwardCount;


    @SerializedName("rose_count")
    public int roseCount;
    @SerializedName("continue_count")
    public int comboCount;

    public List<User> messageAtUserList; // msg 列表
    public List<NearbyUser> recommendUsers; // 推荐关注列表
    public List<RecommendUser> rcmdUsers;

    public String title; // 红包标题
    public String backgroundImage;//背景图片

    public String getContent() {
        // Returns message unless it is null or empty, and then signature, which may itself be
        // null.
        return TextUtils.isEmpty(message) ? signature : message;
    }

    public int getIdAsInt() {
        // Throws NumberFormatException when id is null or not a decimal int.
        return Integer.parseInt(id);
    }

    public long getCreatedAtAsTimestamp() {
        // Parses createdAt in the China locale with the device's default time zone, and unparsable
        // text yields 0 instead of an exception.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return format.parse(createdAt).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getCreatedAtAsString() {
        return createdAt;
    }

    public String getCreatedAtAsFeedTimeString() {
        // Passes the parsed timestamp, or 0 on parse failure, to TimeFormatter.
        return TimeFormatter.formatFeedTime(getCreatedAtAsTimestamp());
    }

    public boolean hasGaveRose() {
        // Compares with the literal 1, which is the same value as SEND_ROSE.
        return sentRose == 1;
    }

    //是否还有更多评论
    public boolean hasMoreComments() {
        // Example: 3 loaded comments with commentCount 10 gives true, and a null list gives false.
        return null != comments && comments.size() < commentCount;
    }

    //用户性别
    public boolean userIsMale() {
        // Only the exact string m counts as male, so null or any other value gives false.
        return TextUtils.equals("m", userGender);
    }

    public static class User implements Serializable {
        public String uid;
        public String userName;
    }

    public static class Lottery implements Serializable {
        public String desc;
        @SerializedName("lottery_id")
        public String lotteryId;
        public String content;
        public String finished;

        // 彩 已经关闭
        public boolean isClosed() {
            // Null finished gives false, because TextUtils.equals treats one null side as unequal.
            return TextUtils.equals(finished, FeedModel.LOTTERY_IS_CLOSED);
        }
    }

    public FEED_TYPE getFeedType() {
        FEED_TYPE feedTypeStatus;
        // Maps codes 0 to 5 and 9999 onto constants. Any other code, for example 7, falls back to
        // STATE, the same result as 0.
        switch (feedType) {
            case 0:
                feedTypeStatus = FEED_TYPE.STATE;
                break;
            case 1:
                feedTypeStatus = FEED_TYPE.IMAGE;
                break;
            case 2:
                feedTypeStatus = FEED_TYPE.SYSTEM;
                break;
            case 3:
                feedTypeStatus = FEED_TYPE.LOTTERY;
                break;
            case 4:
                feedTypeStatus = FEED_TYPE.RECOMMEND;
                break;
            case 5:
                feedTypeStatus = FEED_TYPE.WEB;
                break;
            case 9999:
                feedTypeStatus = FEED_TYPE.BROADCAST;
                break;
            default:
                feedTypeStatus = FEED_TYPE.STATE;
                break;
        }
        return feedTypeStatus;
    }

    public enum FEED_TYPE {
        STATE(0),//游戏
        IMAGE(1),
        SYSTEM(2),
        LOTTERY(3),
        RECOMMEND(4),//推荐
        WEB(5),
        BROADCAST(9999),//广告
        ;

        /**
         * Holds the same numeric code that getFeedType switches on.
         */
        int value;

        FEED_TYPE(int i) {
            this.value = i;
        }
    }
}
