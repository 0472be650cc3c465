/*
 * Dagger injector for SignInActivity: it first injects everything BaseActivity declares through
 * the supertype injector, then sets the adapter field from its provider. The asserts run only with
 * assertions enabled, so with them off, null arguments pass the constructor unchecked.
 */
package com.zalvotec.who.activity;

import com.zalvotec.who.adapter.SignInAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<SignInAdapter> adapterProvider;

  public SignInActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<SignInAdapter> adapterProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public void injectMembers(SignInActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so base fields are set before the adapter; each injection asks the provider
    // again.
    supertypeInjector.injectMembers(instance);
    instance.adapter = adapterProvider.get();
  }

  public static MembersInjector<SignInActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<SignInAdapter> adapterProvider) {  
      return new SignInActivity_MembersInjector(supertypeInjector, adapterProvider);
  }
}
