package com.zalvotec.who;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.zalvotec.who.activity.CocosGameActivity;
import com.zalvotec.who.fragment.dialog.InviteDialogFragment;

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
     * The four ways to invite to the game room.
     */
    public static void showInviteDialog(FragmentManager fragmentManager, String roomId, String gameType) {
        InviteDialogFragment.newInstance(roomId, gameType).show(fragmentManager, "invite");
    }
}
