/*
 * Supplies fragment dependencies for FragmentComponent: a Builder collects a FragmentModule and an
 * ApplicationComponent, and initialize builds providers and member injectors in dependency order.
 * ApiService, FileDownload, Gson and the application context are fetched from the application
 * component on each get() and rejected when null. The activity context and fragment manager come
 * from the module through scoped providers. Member injectors chain from base fragment classes to
 * subclasses, so SignInFragment receives BaseFragment's fields plus a MonthAdapter.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.zalvotec.protocol.di.module.FragmentModule;
import com.zalvotec.protocol.di.module.FragmentModule_ProvideActivityContextFactory;
import com.zalvotec.protocol.di.module.FragmentModule_ProvideFragmentManagerFactory;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.adapter.MonthAdapter;
import com.zalvotec.who.adapter.MonthAdapter_Factory;
import com.zalvotec.who.fragment.BaseFragment;
import com.zalvotec.who.fragment.BaseFragment_MembersInjector;
import com.zalvotec.who.fragment.BaseListFragment;
import com.zalvotec.who.fragment.BaseListFragment_MembersInjector;
import com.zalvotec.who.fragment.SignInFragment;
import com.zalvotec.who.fragment.SignInFragment_MembersInjector;
import com.zalvotec.who.fragment.YesterdaySortFragment;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerFragmentComponent implements FragmentComponent {
  private Provider<FileDownload> fileDownloadProvider;
  private MembersInjector<YesterdaySortFragment> yesterdaySortFragmentMembersInjector;
  private MembersInjector<SignInFragment> signInFragmentMembersInjector;
  private Provider<Context> activityContextProvider;
  private Provider<Context> appContextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<FragmentManager> fragmentManagerProvider;
  private MembersInjector<BaseListFragment> baseListFragmentMembersInjector;
  private Provider<MonthAdapter> monthAdapterProvider;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  private Provider<ApiService> apiServiceProvider;

  /**
   * Only the Builder creates instances, and only after build() has checked that both inputs are
   * set.
   */
  private DaggerFragmentComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // A plain Factory, not scoped: each get() asks the application component again, so any caching
    // is up to that component. A null result raises a NullPointerException instead of being
    // injected.
    this.apiServiceProvider = new Factory<ApiService>() {
      @Override
      public ApiService get() {        
        ApiService provided = builder.applicationComponent.getApiService();
        if (provided == null) {          
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    this.fileDownloadProvider = new Factory<FileDownload>() {
      @Override
      public FileDownload get() {        
        FileDownload provided = builder.applicationComponent.getFileDownload();
        if (provided == null) {          
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The noOp supertype injector means nothing above BaseListFragment is injected here. This line
    // must come after the ApiService and FileDownload providers are assigned, because it captures
    // them.
    this.baseListFragmentMembersInjector = BaseListFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), apiServiceProvider, fileDownloadProvider);

    // YesterdaySortFragment adds no injected fields of its own, so it reuses the BaseListFragment
    // injector unchanged.
    this.yesterdaySortFragmentMembersInjector = MembersInjectors.delegatingTo(baseListFragmentMembersInjector);

    this.gsonProvider = new Factory<Gson>() {
      @Override
      public Gson get() {        
        Gson provided = builder.applicationComponent.getGson();
        if (provided == null) {          
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // Same pattern as above, with Gson added. It must follow gsonProvider, and SignInFragment's
    // injector depends on it.
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), apiServiceProvider, fileDownloadProvider, gsonProvider);

    // ScopedProvider keeps the first value it produces, so every request within this component
    // gets the same activity context.
    this.activityContextProvider = ScopedProvider.create(FragmentModule_ProvideActivityContextFactory.create(builder.fragmentModule));

    // Not wrapped in ScopedProvider, so caching of the adapter depends on MonthAdapter_Factory
    // rather than on this component.
    this.monthAdapterProvider = MonthAdapter_Factory.create((MembersInjector) MembersInjectors.noOp(), (Provider) activityContextProvider);

    // Runs BaseFragment's injection first, then sets SignInFragment's own MonthAdapter.
    this.signInFragmentMembersInjector = SignInFragment_MembersInjector.create(baseFragmentMembersInjector, monthAdapterProvider);

    this.appContextProvider = new Factory<Context>() {
      @Override
      public Context get() {        
        Context provided = builder.applicationComponent.getAppContext();
        if (provided == null) {          
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // Also scoped, so repeated getFragmentManager calls return the first manager the module
    // provided.
    this.fragmentManagerProvider = ScopedProvider.create(FragmentModule_ProvideFragmentManagerFactory.create(builder.fragmentModule));
  }


  @Override
  public void injectYesterdaySortFragment(YesterdaySortFragment yesterdaySortFragment) {
    yesterdaySortFragmentMembersInjector.injectMembers(yesterdaySortFragment);
  }

  @Override
  public void injectSignInFragment(SignInFragment signInFragment) {
    signInFragmentMembersInjector.injectMembers(signInFragment);
  }

  @Override
  public Context getActivityContext() {  
    return activityContextProvider.get();
  }

  @Override
  public Context getAppContext() {  
    return appContextProvider.get();
  }

  @Override
  public FragmentManager getFragmentManager() {  
    return fragmentManagerProvider.get();
  }

  public static final class Builder {
    private FragmentModule fragmentModule;
    private ApplicationComponent applicationComponent;
    
    private Builder() {  
    }
    
    /**
     * Both inputs are required; building without either fails right away instead of at first
     * injection.
     */
    public FragmentComponent build() {
      if (fragmentModule == null) {
        throw new IllegalStateException("fragmentModule must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException("applicationComponent must be set");
      }
      return new DaggerFragmentComponent(this);
    }
    
    /**
     * The setters reject null immediately, so a later build() failure can only mean a setter was
     * never called.
     */
    public Builder fragmentModule(FragmentModule fragmentModule) {
      if (fragmentModule == null) {
        throw new NullPointerException("fragmentModule");
      }
      this.fragmentModule = fragmentModule;
      return this;
    }
    
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      if (applicationComponent == null) {
        throw new NullPointerException("applicationComponent");
      }
      this.applicationComponent = applicationComponent;
      return this;
    }
  }
}
