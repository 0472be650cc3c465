// Small working replacement of the corelib library (not served by any registry): its configuration
// and debug log, as the app calls them.
package com.michael.corelib.config;

import android.content.Context;
import android.util.Log;

public class CoreConfig {
    public static boolean DEBUG = true;

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void LOGD(String msg) {
        LOGD("corelib", msg);
    }

    public static void LOGD(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
