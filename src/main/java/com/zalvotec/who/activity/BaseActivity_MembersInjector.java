/*
 * Sets BaseActivity's injected fields. injectMembers first runs the injector for
 * ActionBarCastActivity's members, then takes one value from each provider for apiService, gson
 * and fileDownload. The static create method builds the injector from the same four dependencies.
 */
package com.zalvotec.who.activity;

import com.google.gson.Gson;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector
    implements MembersInjector<BaseActivity> {
  private final MembersInjector<ActionBarCastActivity> parentInjector;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<FileDownload> fileDownloadProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<ActionBarCastActivity> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<Gson> gsonProvider,
      Provider<FileDownload> fileDownloadProvider) {
    // These asserts run only when JVM assertions are enabled; without them, a null provider
    // surfaces later as a NullPointerException in injectMembers.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert fileDownloadProvider != null;
    this.fileDownloadProvider = fileDownloadProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's fields.
    parentInjector.injectMembers(instance);
    // get() runs on every injection; whether it returns a shared instance depends on how the
    // provider is scoped.
    instance.apiService = apiServiceProvider.get();
    instance.gson = gsonProvider.get();
    instance.fileDownload = fileDownloadProvider.get();
  }

  public static MembersInjector<BaseActivity> create(
      MembersInjector<ActionBarCastActivity> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<Gson> gsonProvider,
      Provider<FileDownload> fileDownloadProvider) {
    return new BaseActivity_MembersInjector(
        parentInjector, apiServiceProvider, gsonProvider, fileDownloadProvider);
  }
}
