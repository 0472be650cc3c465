/*
 * Fills the apiService field of a PlayGameSettingDialog from a Dagger Provider, so the dialog must
 * be passed to injectMembers before it uses that field.
 */
package com.zalvotec.who.fragment.dialog;

import com.zalvotec.protocol.network.service.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayGameSettingDialog_MembersInjector implements MembersInjector<PlayGameSettingDialog> {
  private final Provider<ApiService> apiServiceProvider;

  public PlayGameSettingDialog_MembersInjector(Provider<ApiService> apiServiceProvider) {
    // An assert only runs when assertions are enabled, so otherwise a null provider would surface
    // later at get().
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(PlayGameSettingDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider on every call, so whether dialogs share one ApiService depends on the
    // provider.
    instance.apiService = apiServiceProvider.get();
  }

  public static MembersInjector<PlayGameSettingDialog> create(Provider<ApiService> apiServiceProvider) {
    return new PlayGameSettingDialog_MembersInjector(apiServiceProvider);
  }
}
