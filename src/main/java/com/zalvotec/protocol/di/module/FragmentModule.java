/*
 * Supplies fragment-level bindings from one Fragment: its host activity as the "Activity" Context
 * and its child FragmentManager.
 */
package com.zalvotec.protocol.di.module;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalvotec.protocol.di.scope.ContextLife;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {
    private final Fragment fragment;

    public FragmentModule(Fragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    @ContextLife("Activity")
    public Context provideActivityContext() {
        // Null while the fragment is detached; the factory then throws NullPointerException.
        return fragment.getActivity();
    }

    @Provides
    public FragmentManager provideFragmentManager() {
        return fragment.getChildFragmentManager();
    }
}
