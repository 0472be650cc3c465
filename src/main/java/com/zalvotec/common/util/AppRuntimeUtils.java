package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvotec.model.UserInfo;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.activity.GalleryActivity;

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
     * A user's profile, from the few fields a list row has.
     */
    public static void openUserProfile(Activity activity, UserInfo userInfo) {
        openUserProfileById(activity, userInfo.uid);
    }

    public static void openUserProfileById(Activity activity, String uid) {
        activity.startActivity(IntentManager.getUserInfoIntent(activity, uid));
    }

    /**
     * A picture over the whole screen.
     */
    public static void openGallery(Activity activity, GalleryActivity.GalleryItem item) {
        activity.startActivity(IntentManager.getGalleryIntent(activity, item));
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getScreenWidth(context);
    }

    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the activity's window.
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
