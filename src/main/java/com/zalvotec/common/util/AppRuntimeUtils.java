package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Intent;

import com.zalvotec.model.UserInfo;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.activity.BrowserActivity;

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

    public static void showUserInfo(Activity activity, String uid) {
        activity.startActivity(IntentManager.getUserInfoIntent(activity, uid));
    }

    /**
     * A web page in the app's browser, under the title.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        activity.startActivity(new Intent(activity, BrowserActivity.class)
                .putExtra("jmpUrl", url)
                .putExtra("title", title));
    }

    /**
     * The group's chat, once the user is in the group.
     */
    public static void enterGroupChat(Activity activity, long chId, long groupId, String groupName) {
        activity.startActivity(new Intent().setClassName(activity, "com.zalvotec.who.activity.GroupChatActivity")
                .putExtra("ch_id", chId)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName));
    }
}
