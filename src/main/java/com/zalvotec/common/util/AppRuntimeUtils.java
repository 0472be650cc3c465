package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Intent;

import com.zalvotec.model.UserInfo;
import com.zalvotec.who.activity.GroupChatActivity;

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
     * The group's chat.
     */
    public static void openGroupChat(Activity activity, long chId, long groupId, String groupName) {
        activity.startActivity(new Intent(activity, GroupChatActivity.class)
                .putExtra("ch_id", chId)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName));
    }
}
