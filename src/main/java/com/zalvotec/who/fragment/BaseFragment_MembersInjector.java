/*
 * Fills a BaseFragment's injected fields. The parent injector handles the members declared on
 * Fragment, then apiService, fileDownload and gson are each set from their Provider. The
 * constructor only stores the four dependencies, and create is a static factory that does the
 * same.
 */
package com.zalvotec.who.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final MembersInjector<Fragment> parentInjector;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<FileDownload> fileDownloadProvider;
  private final Provider<Gson> gsonProvider;

  public BaseFragment_MembersInjector(
      MembersInjector<Fragment> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<FileDownload> fileDownloadProvider,
      Provider<Gson> gsonProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise null arguments are
    // stored and fail later inside injectMembers.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert fileDownloadProvider != null;
    this.fileDownloadProvider = fileDownloadProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null target is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected first, so the fields declared on BaseFragment are set last.
    parentInjector.injectMembers(instance);
    // Each call asks the providers again; whether the same instance comes back depends on each
    // provider's scope.
    instance.apiService = apiServiceProvider.get();
    instance.fileDownload = fileDownloadProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static MembersInjector<BaseFragment> create(
      MembersInjector<Fragment> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<FileDownload> fileDownloadProvider,
      Provider<Gson> gsonProvider) {
    return new BaseFragment_MembersInjector(
        parentInjector, apiServiceProvider, fileDownloadProvider, gsonProvider);
  }
}
