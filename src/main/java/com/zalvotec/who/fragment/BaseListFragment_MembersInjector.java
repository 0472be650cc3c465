/*
 * Fills a BaseListFragment's injected fields, first delegating to the ListFragment injector and
 * then setting apiService and fileDownload from their providers. create is a static factory
 * equivalent to the constructor. A null target throws NullPointerException before anything is
 * injected, and the constructor's null checks are asserts that run only when Java assertions are
 * enabled.
 */
package com.zalvotec.who.fragment;

import android.support.v4.app.ListFragment;

import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseListFragment_MembersInjector
    implements MembersInjector<BaseListFragment> {
  private final MembersInjector<ListFragment> parentInjector;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<FileDownload> fileDownloadProvider;

  public BaseListFragment_MembersInjector(
      MembersInjector<ListFragment> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<FileDownload> fileDownloadProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert fileDownloadProvider != null;
    this.fileDownloadProvider = fileDownloadProvider;
  }

  @Override
  public void injectMembers(BaseListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members are filled before the fields declared on BaseListFragment.
    parentInjector.injectMembers(instance);
    // Both providers are queried again on every injectMembers call.
    instance.apiService = apiServiceProvider.get();
    instance.fileDownload = fileDownloadProvider.get();
  }

  public static MembersInjector<BaseListFragment> create(
      MembersInjector<ListFragment> parentInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<FileDownload> fileDownloadProvider) {
    return new BaseListFragment_MembersInjector(
        parentInjector, apiServiceProvider, fileDownloadProvider);
  }
}
