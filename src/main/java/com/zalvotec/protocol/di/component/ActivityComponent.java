/*
 * Declares the activity-level injector over ApplicationComponent and ActivityModule: it injects
 * SignInActivity and MainActivity and exposes the activity's own context under the "Activity"
 * qualifier.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;

import com.zalvotec.protocol.di.module.ActivityModule;
import com.zalvotec.protocol.di.scope.ContextLife;
import com.zalvotec.who.activity.MainActivity;
import com.zalvotec.who.activity.SignInActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(SignInActivity signInActivity);

    void inject(MainActivity mainActivity);

    @ContextLife("Activity")
    Context getActivityContext();
}
