// Plain stand-in for the Xiaomi push service (not served, not rebuilt): it accepts the calls, and
// delivers a message that it is given as the service does, in the push broadcast to the app's
// receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
    }

    public static void clearNotification(Context context) {
    }

    public static void deliver(Context context, MiPushMessage message) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }
}
