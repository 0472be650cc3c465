package com.zalvotec.who;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvotec.who.activity.AlbumActivity;
import com.zalvotec.who.activity.BrowserActivity;
import com.zalvotec.who.activity.CocosGameActivity;
import com.zalvotec.who.activity.EditNicknameActivity;
import com.zalvotec.who.activity.SafeCenterActivity;

/**
 * The intents that open the app's screens.
 */
public class IntentManager {

    public static Intent getGroundGameIntent(Context context, String gameName, String rgConfig) {
        return new Intent(context, CocosGameActivity.class)
                .putExtra("gameName", gameName)
                .putExtra("rgConfig", rgConfig);
    }

    public static Intent getCocosRoomIntent(Context context, String gameName, String rgConfig, String roomId) {
        return getGroundGameIntent(context, gameName, rgConfig).putExtra("roomId", roomId);
    }

    public static Intent getGameRoomIntent(Context context, String roomId, String rgConfig) {
        return new Intent().setClassName(context, "com.zalvotec.who.activity.RoomContainerActivity")
                .putExtra("roomId", roomId)
                .putExtra("rgConfig", rgConfig);
    }

    /**
     * The web page at url, under the title.
     */
    public static Intent createWebIntent(Context context, String title, String url) {
        return new Intent(context, BrowserActivity.class)
                .putExtra("title", title)
                .putExtra("jmpUrl", url);
    }

    /**
     * The album of the user with this uid and name.
     */
    public static Intent getAlbumIntent(Context context, String uid, String userName) {
        return new Intent(context, AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_USER_ID, uid)
                .putExtra(AlbumActivity.EXTRA_USER_NAME, userName);
    }

    /**
     * The editor of one's own nickname, filled with the current one.
     */
    public static Intent getEditNicknameIntent(Context context, String nickname) {
        return new Intent(context, EditNicknameActivity.class)
                .putExtra(EditNicknameActivity.EXTRA_NICKNAME, nickname);
    }

    /**
     * The account's safety page (binding a phone number); type is the kind of SMS code it asks for.
     */
    public static void startSafeCenter(Activity activity, int type) {
        activity.startActivity(new Intent(activity, SafeCenterActivity.class).putExtra("type", type));
    }
}
