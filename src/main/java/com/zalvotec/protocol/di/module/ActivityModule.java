/*
 * Supplies activity-level bindings from the AppCompatActivity given to its constructor: the
 * activity itself as the "Activity" Context, and its support FragmentManager.
 */
package com.zalvotec.protocol.di.module;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.zalvotec.protocol.di.scope.ContextLife;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Provides
    @ContextLife("Activity")
    public Context provideActivityContext() {
        return activity;
    }

    @Provides
    public FragmentManager provideFragmentManager() {
        // Asks the activity on each call; DaggerActivityComponent caches the first result.
        return activity.getSupportFragmentManager();
    }
}
