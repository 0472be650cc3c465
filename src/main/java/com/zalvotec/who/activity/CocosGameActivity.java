package com.zalvotec.who.activity;

/**
 * The Cocos game screen.
 */
public class CocosGameActivity extends BaseActivity {
    public static boolean gameStarted;
}
