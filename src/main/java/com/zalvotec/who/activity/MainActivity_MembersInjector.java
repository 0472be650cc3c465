package com.zalvotec.who.activity;

import com.zalvotec.protocol.manager.FileDownload;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects a MainActivity for Dagger. It first lets the BaseActivity injector fill the inherited
 * members, then sets fileDownload2 from its provider.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<FileDownload> fileDownload2Provider;

  public MainActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<FileDownload> fileDownload2Provider) {  
    // These asserts run only when assertions are enabled. Otherwise a null argument surfaces
    // later, as a NullPointerException in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert fileDownload2Provider != null;
    this.fileDownload2Provider = fileDownload2Provider;
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base members are injected first, so they are in place before MainActivity's own field is
    // set.
    supertypeInjector.injectMembers(instance);
    instance.fileDownload2 = fileDownload2Provider.get();
  }

  public static MembersInjector<MainActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<FileDownload> fileDownload2Provider) {  
      return new MainActivity_MembersInjector(supertypeInjector, fileDownload2Provider);
  }
}
