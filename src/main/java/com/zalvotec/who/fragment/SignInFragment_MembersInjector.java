/*
 * Dagger member injector for SignInFragment: injectMembers first runs the BaseFragment injector on
 * the instance and then sets monthAdapter from its provider.
 */
package com.zalvotec.who.fragment;

import com.zalvotec.who.adapter.MonthAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInFragment_MembersInjector implements MembersInjector<SignInFragment> {
  private final MembersInjector<BaseFragment> supertypeInjector;
  private final Provider<MonthAdapter> monthAdapterProvider;

  public SignInFragment_MembersInjector(MembersInjector<BaseFragment> supertypeInjector, Provider<MonthAdapter> monthAdapterProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null is stored and fails on first
    // use.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert monthAdapterProvider != null;
    this.monthAdapterProvider = monthAdapterProvider;
  }

  @Override
  public void injectMembers(SignInFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.monthAdapter = monthAdapterProvider.get();
  }

  public static MembersInjector<SignInFragment> create(MembersInjector<BaseFragment> supertypeInjector, Provider<MonthAdapter> monthAdapterProvider) {  
      return new SignInFragment_MembersInjector(supertypeInjector, monthAdapterProvider);
  }
}
