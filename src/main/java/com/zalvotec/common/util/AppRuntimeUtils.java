package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Intent;

import com.zalvotec.model.UserInfo;

/**
 * Opens the app's screens for things shown anywhere in the app (users, groups, ...).
 */
public class AppRuntimeUtils {

    /**
     * The user's profile.
     */
    public static void showUserInfo(Activity activity, UserInfo userInfo) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", userInfo.uid));
    }
}
