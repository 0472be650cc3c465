package com.zalvotec.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A game (and, from a room lookup, the room's game): a Cocos game has a cocosGameName.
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

    public boolean isCocosGame() {
        return !TextUtils.isEmpty(cocosGameName);
    }

    public boolean shouldAuth() {
        return "1".equals(password_enable);
    }
}
