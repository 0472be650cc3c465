/*
 * Declares the fragment-level injector over ApplicationComponent and FragmentModule: it injects
 * YesterdaySortFragment and SignInFragment and exposes the host activity's context, the
 * application context (told apart by ContextLife) and the FragmentManager the module supplies.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zalvotec.protocol.di.module.FragmentModule;
import com.zalvotec.protocol.di.scope.ContextLife;
import com.zalvotec.who.fragment.SignInFragment;
import com.zalvotec.who.fragment.YesterdaySortFragment;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = FragmentModule.class)
public interface FragmentComponent {

    void injectYesterdaySortFragment(YesterdaySortFragment yesterdaySortFragment);

    void injectSignInFragment(SignInFragment signInFragment);

    @ContextLife("Activity")
    Context getActivityContext();

    @ContextLife("Application")
    Context getAppContext();

    FragmentManager getFragmentManager();
}
