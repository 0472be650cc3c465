/*
 * Holds one chat-list row. The int type selects which group of fields is filled, such as dice,
 * image, sound, comment or rose fields, and toString writes most fields out as one line of text.
 */
package com.beldavia.bean;

public final class ChatListItem
{
    public int type;

    public String username;
    public String userIcon;
    public String content; // text
    public String uid;
    public int position;
    /** 仅在骰子类型的时候使用 */
    public int diceCount = -1;
    /** 骰子动画只播放一次 */
    public boolean diceAnimHasPlay = false;
    /** 仅在图片类型的时候使用 */
    public String imageRawUrl;
    public String imageThumbnail;

    /** 仅在语音类型的时候使用 */
    public String soundUrl;
    public String soundLength;
    public long time;
    public String tId;

    /** 评论内容 */
    public String comment;
    public String feedId;

    /** 玫瑰数 */
    public int roseCount;

    /** 是否接受 */
    public int hadAccept;

    /**
     * Values for type, numbered 1 to 9 with no gaps. No constant uses 0, which is the default of
     * an unset int.
     */
    public static final int TYPE_TEXT          = 1;
    public static final int TYPE_DICE          = 2;
    public static final int TYPE_IMAGE         = 3;
    public static final int TYPE_SOUND         = 4;
    public static final int TYPE_COMMENT       = 5;
    public static final int TYPE_SEND_ROSE     = 6;
    public static final int TYPE_WEAK_HINT     = 7;
    public static final int TYPE_RCMD_CARD     = 8;
    public static final int TYPE_GROUP_INVITE  = 9;

    @Override
    public String toString()
    {
        // Builds a single-line dump under the label PunishItem, leaving out comment, feedId and
        // soundLength. The builder starts at 128 chars and grows as needed.
        StringBuilder sb = new StringBuilder(128);
        sb.append("PunishItem { type=").append(type);
        sb.append(", username='").append(username).append('\'');
        sb.append(", userIcon='").append(userIcon).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", position=").append(position);
        sb.append(", diceCount=").append(diceCount);
        sb.append(", diceAnimHasPlay=").append(diceAnimHasPlay);
        sb.append(", imageRawUrl='").append(imageRawUrl).append('\'');
        sb.append(", imageThumbnail='").append(imageThumbnail).append('\'');
        sb.append(", soundUrl='").append(soundUrl).append('\'');
        sb.append(", time=").append(time);
        sb.append("', tId=").append(tId);
        sb.append("', roseCount=").append(roseCount);
        sb.append("', hadAccept=").append(hadAccept);
        sb.append('}');
        return sb.toString();
    }
}
