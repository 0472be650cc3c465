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

    /**
     * The profile of the user with this uid.
     */
    public static void openUserInfo(Activity activity, String uid) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", uid));
    }

    /**
     * The profile of a user met in a game room of this protocol (1: an MQTT room), whose room
     * actions (rose, at, add friend, kick) come back as the answer to request 1000.
     */
    public static void openUserInfo(Activity activity, String uid, int protoType) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", uid)
                .putExtra("protoType", protoType), 1000);
    }
}
