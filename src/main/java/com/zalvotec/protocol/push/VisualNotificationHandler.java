package com.zalvotec.protocol.push;

import android.app.Activity;

/**
 * Shows pushed notices over the screen it belongs to while that screen is in front; it is
 * registered on RxBus between onResume and onPause.
 */
public class VisualNotificationHandler {
    private final Activity activity;

    public VisualNotificationHandler(Activity activity) {
        this.activity = activity;
    }
}
