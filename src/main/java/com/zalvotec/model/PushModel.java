package com.zalvotec.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.michael.corelib.coreutils.SingleInstanceManager;

/**
 * The red-dot badges that pushes leave, by key (e.g. "1004" sign-in card, "1006" badge wall, "3"
 * recommended friends). A badge stays until its entry is clicked; they are kept across starts.
 */
public class PushModel implements SingleInstanceManager.SingleInstanceBase {
    private static final String PREFS_NAME = "push_badges";

    private SharedPreferences prefs;

    protected PushModel() {
    }

    public static PushModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(PushModel.class);
    }

    @Override
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasBadge(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBadge(String key) {
        prefs.edit().putBoolean(key, true).apply();
    }

    public void badgeClicked(String key) {
        prefs.edit().remove(key).apply();
    }
}
