/*
 * Nearby-user record with display helpers: a gender icon resource, a friend flag stored as an int,
 * a formatted distance text and a game name cleaned of > marks. isPlayingGame needs both roomId
 * and the raw gameName to be non-empty.
 */
package com.beldavia.bean;

import android.text.TextUtils;

import com.zalvotec.who.R;

import java.util.Locale;

public class NearbyUser {

    public static final int GenderOppositeStateOpposite = 0;
    public static final int GenderOppositeStateSame = 1;
    public static final int GenderOppositeStateAll = 2;

    public static final int DEFAULT_TIMELINE_LOAD_COUNT = 5;
    public static final int DEFAULT_NOTIFICATION_LOAD_COUNT = 3;
    //数据源
    public static final int ORIGIN_FROM_TIMELINE = 0;
    public static final int ORIGIN_FROM_NOTIFICATION = 1;
    private String gameName;
    public String roomId;
    public int level ;
    public String uid;
    public String userName;
    public String iconImg;
    private int gender;
    public int priceRose;
    public String distanceDesc;
    public String timeDesc;
    public String levelDesc;
    private int isFriend;//是否好友 0:不是 1：是
    private int distance;

    public String upTime;
    public int gameTypeId;

    public int state;

    public int getGenderIconResId()
    {
        // Only gender 1 maps to the male icon, and 0 or any other value gets the female one.
        return 1 == gender ? R.mipmap.ic_male : R.mipmap.ic_female;
    }

    public boolean isFriend() {
        return isFriend == 1;
    }

    public void setIsFriend(boolean isFriend) {
        // Stores true as 1 and false as 0, which matches the check in isFriend().
        this.isFriend = (isFriend ? 1 : 0);
    }

    public String getDistanceAsString() {
        String distanceStr = "";
        // Distance is in meters: 2500 gives 2.5km, exactly 1000 gives 1000m, 50 gives 100m内, and
        // 100 to 1000 print as whole meters.
        if (distance > 1000) {
            float distanceInKm = (float) distance/1000;
            distanceStr = String.format(Locale.CHINA, "%.1f", distanceInKm) + "km";
        } else if (distance < 100) {
            distanceStr = "100m内";
        } else {
            distanceStr = distance + "m";
        }
        return distanceStr;
    }

    public boolean isPlayingGame() {
        return !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(gameName);
    }

    public String getGameName() {
        if (gameName == null) {
            return null;
        } else {
            // Removes every > and trims, so "Dice >" becomes "Dice".
            if (gameName.contains(">")) {
                return gameName.replace(">", "").trim();
            } else {
                return gameName;
            }
        }
    }
}
