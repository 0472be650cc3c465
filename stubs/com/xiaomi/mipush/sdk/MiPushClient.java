// Plain stand-in for the Xiaomi push service (not served, not rebuilt): it accepts the calls and
// delivers no pushes.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
    }

    public static void clearNotification(Context context) {
    }
}
