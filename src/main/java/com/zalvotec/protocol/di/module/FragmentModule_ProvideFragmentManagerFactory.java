/*
 * Wraps FragmentModule.provideFragmentManager as a Dagger Factory: each get asks the module anew,
 * so nothing is cached here, and a null manager throws NullPointerException.
 */
package com.zalvotec.protocol.di.module;

import android.support.v4.app.FragmentManager;

import dagger.internal.Factory;

public final class FragmentModule_ProvideFragmentManagerFactory implements Factory<FragmentManager> {
  private final FragmentModule module;

  public FragmentModule_ProvideFragmentManagerFactory(FragmentModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public FragmentManager get() {  
    FragmentManager provided = module.provideFragmentManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Same as the constructor; the module must be non-null before get is called.
   */
  public static Factory<FragmentManager> create(FragmentModule module) {  
    return new FragmentModule_ProvideFragmentManagerFactory(module);
  }
}
