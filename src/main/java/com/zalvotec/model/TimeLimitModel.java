package com.zalvotec.model;

import com.zalvotec.who.event.TimeLimitEvent;

import de.greenrobot.event.EventBus;

/**
 * The countdown of the game room's current step.
 */
public class TimeLimitModel {
    private static TimeLimitModel instance;

    public static synchronized TimeLimitModel getInstance() {
        if (instance == null) {
            instance = new TimeLimitModel();
        }
        return instance;
    }

    /**
     * Stops the countdown; the screens hide it.
     */
    public void stop() {
        TimeLimitEvent event = new TimeLimitEvent();
        event.isRunning = false;
        EventBus.getDefault().post(event);
    }
}
