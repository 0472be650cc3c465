package com.zalvotec.protocol.push;

import android.app.Activity;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.event.OfficePushActionEvent;

/**
 * Shows pushed notices over the screen it belongs to while that screen is in front; it is
 * registered on RxBus between onResume and onPause.
 */
public class VisualNotificationHandler {
    /**
     * The actions an official item asks for, as banners name them: a web page, a topic.
     */
    private static final int OPT_WEB = 1;
    private static final int OPT_TOPIC = 4;

    private final Activity activity;

    public VisualNotificationHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens what a tapped official item points at.
     */
    @Subscribe
    public void onOfficePushAction(OfficePushActionEvent event) {
        if (event.value == null) {
            return;
        }
        switch (event.opt) {
            case OPT_WEB:
                activity.startActivity(IntentManager.createWebIntent(activity, event.value.title, event.value.url));
                break;
            case OPT_TOPIC:
                activity.startActivity(IntentManager.getTopicDetailIntent(activity, event.value.id));
                break;
        }
    }
}
