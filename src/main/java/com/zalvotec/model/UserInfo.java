/*
 * One class holds both a user's profile fields and their seat state in a game room. Most values
 * are strings, numeric ones such as score, money and level included. Because it is Serializable,
 * every field type it holds, including Title, HonorsBean, Protect and CompleteInfo, must also be
 * serializable for serialization to succeed.
 */
package com.zalvotec.model;

import com.beldavia.bean.HonorsBean;
import com.beldavia.bean.Protect;
import com.beldavia.bean.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server gives it: from the login answer (by field name) or from JsonParser.
 */
public class UserInfo implements Serializable {
    public String uid;
    public String passwd;
    public String ticket;
    public String timestamp;
    public String version;
    public String name;
    public String gender;
    public String desc;
    public String signature;
    public String word;
    public String imgUrlSmall;
    public String userIcon;
    public String message;
    public String username;
    public String iconImg;
    public String imageUrlLarge;
    public String image_count;
    public String location;
    public String relation;
    public String score;
    public String money;
    public String price;
    public String roseCount;
    public String slaveCount;
    public String kickMoney;
    public String vipRooms;
    public String level;
    public String vipLevel;
    public String updateNeedScore;
    public List<String> albumImages;
    public List<String> roomList;
    public List<Title> titleList;
    public List<HonorsBean> honors;
    public Protect protect;
    public CompleteInfo completeInfo;

    // in a game room
    public int position;
    /**
     * The fields from here on describe the user's seat and turn state inside a game room.
     */
    public boolean readyStatus;
    public String status;
    public boolean isLeft;
    public boolean isNPC;
    public boolean isDead;
    public boolean canVote;
    /**
     * This list is the only one created up front, so callers can add to it without a null check;
     * the other lists stay null until filled.
     */
    public List<String> roundVoteUsername = new ArrayList<String>();
    public String inputWord;
    public boolean isInputting;
    public boolean isDice;
    public String dices;

    /**
     * Whether the user has filled in the profile.
     */
    public static class CompleteInfo implements Serializable {
        /**
         * Nested, and Serializable for the same reason as the outer class.
         */
        public boolean complete;
    }

    /**
     * Only "m" counts as male.
     */
    public boolean isMale() {
        // Putting the literal first means a null gender gives false instead of throwing.
        return "m".equals(gender);
    }
}
