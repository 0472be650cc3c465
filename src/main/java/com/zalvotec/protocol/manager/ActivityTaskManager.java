/*
 * Tracks live activities by registering itself for the application's activity lifecycle callbacks:
 * each created activity is appended to a list and removed when destroyed. getInstance lazily
 * creates one shared manager, and tracking starts only once initialize has run.
 */
package com.zalvotec.protocol.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalvotec.who.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens, in the order they were made.
 */
public class ActivityTaskManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityTaskManager instance;

    private final List<Activity> activities = new ArrayList<>();
    private boolean initialized;

    public static synchronized ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Casts App.getContext() to Application, so that context must be the Application object; a
     * second call registers again, and each activity is then added twice.
     */
    public void initialize() {
        ((Application) App.getContext()).registerActivityLifecycleCallbacks(this);
        initialized = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities created before initialize ran are not in the list.
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
