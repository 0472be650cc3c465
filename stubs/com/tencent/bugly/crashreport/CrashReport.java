// Plain stand-in for the Bugly crash-report service (its served AAR holds no classes): it accepts
// the user data it is given and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void putUserData(Context context, String key, String value) {
    }

    public static void setUserId(String id) {
    }
}
