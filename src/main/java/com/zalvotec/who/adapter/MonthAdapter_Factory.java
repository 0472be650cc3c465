/*
 * Dagger factory for MonthAdapter. get builds a new adapter from the provided Context and then
 * runs the members injector on it, so field injection happens after the constructor. Each call to
 * get returns a fresh instance.
 */
package com.zalvotec.who.adapter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MonthAdapter_Factory implements Factory<MonthAdapter> {
  private final MembersInjector<MonthAdapter> membersInjector;
  private final Provider<Context> contextProvider;

  public MonthAdapter_Factory(MembersInjector<MonthAdapter> membersInjector, Provider<Context> contextProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null argument is stored and
    // causes a NullPointerException later, in get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MonthAdapter get() {  
    MonthAdapter instance = new MonthAdapter(contextProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MonthAdapter> create(MembersInjector<MonthAdapter> membersInjector, Provider<Context> contextProvider) {  
    return new MonthAdapter_Factory(membersInjector, contextProvider);
  }
}
