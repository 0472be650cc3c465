// Small working replacement of the Log2 logging library (not served by any registry): it writes to
// android.util.Log.
package com.common.log;

import android.util.Log;

public class Log2 {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void printThrowable(Throwable t) {
        Log.e("Log2", String.valueOf(t.getMessage()), t);
    }
}
