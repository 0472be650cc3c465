package com.zalvotec.model;

import android.text.TextUtils;

import com.zalvotec.who.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game (and, from a room lookup, the room's game): a Cocos game has a cocosGameName. In the play
 * tab's list a gameType above 9000 (or -9999) is a special row: banners, recommended rooms, nearby
 * users, room shortcuts or the user header.
 */
public class Game implements Serializable {
    public String gameType;
    public String gameName;
    public String cocosGameName;
    public String version;
    public String downLoadDescription;
    /**
     * "1" when the room asks for a password.
     */
    public String password_enable;
    public String desc;
    public String gameIcon;
    public String bgUrl;
    public String imageUrl;
    /**
     * Seconds each banner page shows.
     */
    public int duration;
    /**
     * Why the game can't be played now; empty when it can.
     */
    public String deny;
    /**
     * "1" while the row's data should be fetched again.
     */
    public String isRefresh = "0";
    public transient JSONArray bannerList;
    public transient JSONObject uiInfo;
    private String slaveRedDot = "0";

    public Game() {
    }

    public Game(JSONObject json) {
        gameType = json.optString("gameType");
        gameName = json.optString("gameName");
        cocosGameName = json.optString("cocosGameName");
        version = json.optString("version");
        desc = json.optString("desc");
        gameIcon = json.optString("gameIcon");
        bgUrl = json.optString("bgUrl");
        imageUrl = json.optString("imageUrl");
        duration = json.optInt("duration");
        deny = json.optString("deny");
        isRefresh = json.optString("isRefresh", "0");
        bannerList = json.optJSONArray("bannerList");
        uiInfo = json.optJSONObject("uiInfo");
    }

    public boolean isCocosGame() {
        return !TextUtils.isEmpty(cocosGameName);
    }

    public boolean shouldAuth() {
        return "1".equals(password_enable);
    }

    public String getSlaveRedDot() {
        return slaveRedDot;
    }

    public void setSlaveRedDot(String slaveRedDot) {
        this.slaveRedDot = slaveRedDot;
    }

    /**
     * The icon the app ships for its own room games; 0 for any other game, whose icon is loaded
     * from gameIcon.
     */
    public int getGameIconResId() {
        if (gameType == null) {
            return 0;
        }
        switch (gameType) {
            case "1":
                return R.drawable.game_icon_wodi;
            case "2":
                return R.drawable.game_icon_paint;
            case "3":
            case "4":
                return R.drawable.game_icon_liar;
            case "5":
                return R.drawable.game_icon_dixit;
            case "6":
                return R.drawable.game_icon_guess;
            case "7":
                return R.drawable.game_icon_mine;
            default:
                return 0;
        }
    }

    /**
     * The icon of the game-type picker: the shipped icon, or a plain one for other games.
     */
    public int getGameSmallIconResId() {
        int resId = getGameIconResId();
        return resId != 0 ? resId : R.drawable.game_icon_other;
    }

    /**
     * The card colour of the game, as the game rooms use it.
     */
    public int getGameBackground() {
        if (gameType == null) {
            return R.color.game_bg_wodi;
        }
        switch (gameType) {
            case "2":
                return R.color.game_bg_paint;
            case "3":
            case "4":
                return R.color.game_bg_liar;
            case "5":
                return R.color.game_bg_dixit;
            case "6":
                return R.color.game_bg_guess;
            case "7":
                return R.color.game_bg_mine;
            default:
                return R.color.game_bg_wodi;
        }
    }
}
