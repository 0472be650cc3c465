package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalvotec.model.UserInfo;
import com.zalvotec.who.activity.BadgeActivity;

/**
 * Opens the app's screens for things shown anywhere in the app (users, groups, ...).
 */
public class AppRuntimeUtils {

    /**
     * The user's profile.
     */
    public static void showUserInfo(Activity activity, UserInfo userInfo) {
        openUserInfo(activity, userInfo.uid);
    }

    /**
     * The profile of the user with this uid.
     */
    public static void openUserInfo(Activity activity, String uid) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", uid));
    }

    /**
     * The badge wall of the user with this uid.
     */
    public static Intent getBadgeIntent(Context context, String uid) {
        return new Intent(context, BadgeActivity.class).putExtra(BadgeActivity.USER_ID_EXTRA, uid);
    }

    /**
     * The device's maker and Android version, e.g. "Google Android 14".
     */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " Android " + Build.VERSION.RELEASE;
    }
}
