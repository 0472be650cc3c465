package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.db.dao.GroupInfo;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.activity.BadgeActivity;
import com.zalvotec.who.activity.GalleryActivity;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.activity.UserDetailActivity;
import com.zalvotec.who.model.GroupInfoModel;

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
        activity.startActivity(new Intent(activity, UserDetailActivity.class)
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

    /**
     * This installation's id, as the requests send it.
     */
    public static String getDeviceId(Context context) {
        return AppRuntimeManager.getInstance().getInstallation();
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
        showKeyboard(activity, view);
    }

    public static void hideSoftInput(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    /**
     * The profile of the user with this uid.
     */
    public static void openUserInfo(Activity activity, String uid) {
        showUserInfo(activity, uid);
    }

    /**
     * The profile of a user met in a game room of this protocol (1: an MQTT room), whose room
     * actions (rose, at, add friend, kick) come back as the answer to request 1000.
     */
    public static void openUserInfo(Activity activity, String uid, int protoType) {
        activity.startActivityForResult(new Intent(activity, UserDetailActivity.class)
                .putExtra("uid", uid)
                .putExtra("protoType", protoType), 1000);
    }

    /**
     * A web page in the app's browser, under the title.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        activity.startActivity(IntentManager.createWebIntent(activity, title, url));
    }

    /**
     * The group's chat, once the user is in the group.
     */
    public static void enterGroupChat(Activity activity, long chId, long groupId, String groupName) {
        activity.startActivity(new Intent(activity, GroupChatActivity.class)
                .putExtra("ch_id", chId)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName));
    }

    /**
     * A picture over the whole screen.
     */
    public static void openGallery(Activity activity, GalleryActivity.GalleryItem item) {
        activity.startActivity(IntentManager.getGalleryIntent(activity, item));
    }

    /**
     * A chat picture over the whole screen, at its full size.
     */
    public static void openImage(Activity activity, String thumbnailUrl, String rawUrl) {
        GalleryActivity.GalleryItem item = new GalleryActivity.GalleryItem();
        item.url = rawUrl;
        openGallery(activity, item);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getScreenWidth(context);
    }

    /**
     * Whether the play tab has handled this XMPP login (notice sent, login time logged).
     */
    public static boolean loginHandled;

    /**
     * "none", "wifi" or "mobile", as the client log reports it.
     */
    public static String getNetworkType(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return "none";
        }
        return NetworkUtils.isMobileNetwork(context) ? "mobile" : "wifi";
    }

    /**
     * The group's page: the app has no page of a group but its chat, so this opens the chat of the
     * group it knows by this id (nothing when it knows none).
     */
    public static void openGroupInfo(Context context, long groupId) {
        GroupInfo group = GroupInfoModel.getInstance().getGroupInfo(groupId);
        if (group != null && group.getChId() != null) {
            context.startActivity(new Intent().setClassName(context, "com.zalvotec.who.activity.GroupChatActivity")
                    .putExtra("ch_id", Long.parseLong(group.getChId()))
                    .putExtra("group_id", groupId)
                    .putExtra("group_name", group.getName()));
        }
    }
}
