package com.zalvotec.model;

/**
 * A player at the liar's dice table: the user, the dice shown for them ("3,1,6,2,5") and their
 * state in the shake.
 */
public class LiarUserInfo {
    public UserInfo userInfo;
    public String dices;
    public boolean isChangeDice;
    public boolean isDiceDone;
}
