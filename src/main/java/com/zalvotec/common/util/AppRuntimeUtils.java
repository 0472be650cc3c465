package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvotec.model.UserInfo;
import com.zalvotec.who.App;

import java.util.HashMap;

/**
 * Opens the app's screens for things shown anywhere in the app (users, groups, ...).
 */
public class AppRuntimeUtils {
    /**
     * Whether the game rooms' XMPP connection is logged in; XMPPService keeps it.
     */
    public static boolean isXmppConnected;
    public static boolean isLoggedIn;

    /**
     * Values handed from one game room screen to the next, e.g. the punishment's first line.
     */
    public static HashMap<String, Object> runtimeCache = new HashMap<String, Object>();

    /**
     * The user's profile.
     */
    public static void showUserInfo(Activity activity, UserInfo userInfo) {
        showUserInfo(activity, userInfo.uid);
    }

    /**
     * The profile of the user with this uid.
     */
    public static void showUserInfo(Activity activity, String uid) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.UserDetailActivity")
                .putExtra("uid", uid));
    }

    /**
     * Forgets what the last game room handed on.
     */
    public static void resetRuntimeState() {
        runtimeCache.clear();
    }

    /**
     * Logs out of the game rooms' XMPP server.
     */
    public static void logout() {
        XMPPCmdHelper.logout(App.getContext());
        isXmppConnected = false;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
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
