/*
 * Wraps FragmentModule.provideActivityContext as a Dagger Factory that calls the module on every
 * get and refuses a null result with NullPointerException.
 */
package com.zalvotec.protocol.di.module;

import android.content.Context;

import dagger.internal.Factory;

public final class FragmentModule_ProvideActivityContextFactory implements Factory<Context> {
  private final FragmentModule module;

  public FragmentModule_ProvideActivityContextFactory(FragmentModule module) {  
    // Only checked when assertions are enabled; otherwise a null module fails at the first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.provideActivityContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(FragmentModule module) {  
    return new FragmentModule_ProvideActivityContextFactory(module);
  }
}
