package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
    public static void showUserInfo(Activity activity, String uid) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", uid));
    }

    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
