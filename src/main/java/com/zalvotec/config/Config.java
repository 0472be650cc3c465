package com.zalvotec.config;

import android.util.Log;

/**
 * Build switches and the addresses the app is pointed at.
 */
public class Config {
    public static boolean debug = true;

    /**
     * The XMPP domain of the game server.
     */
    public static String uploadServer = "localhost";

    public static String faqUrl = "";

    public static void logDebug(String msg) {
        if (debug) {
            Log.d("who", msg);
        }
    }
}
