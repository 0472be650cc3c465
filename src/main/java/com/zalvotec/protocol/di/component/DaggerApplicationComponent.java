/*
 * Implements ApplicationComponent by chaining cached providers in initialize. Gson feeds the
 * converter factory, the cache and logging interceptor feed the OkHttpClient, client and converter
 * feed Retrofit, and Retrofit yields the ApiService. The application context and FileDownload come
 * from ApplicationModule. Providers are lazy, so nothing is built until a getter or inject call
 * first asks for it. Members injectors pass these providers to the base activity, the base
 * fragments and the game-setting dialog.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvotec.protocol.di.module.ApplicationModule;
import com.zalvotec.protocol.di.module.NetModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.activity.BaseActivity_MembersInjector;
import com.zalvotec.who.fragment.BaseFragment;
import com.zalvotec.who.fragment.BaseFragment_MembersInjector;
import com.zalvotec.who.fragment.BaseListFragment;
import com.zalvotec.who.fragment.BaseListFragment_MembersInjector;

import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog;
import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The application component. Every provider is scoped, so each object is made once.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> appContextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<Converter.Factory> converterFactoryProvider;
  private Provider<Cache> cacheProvider;
  private Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;
  private Provider<OkHttpClient> okHttpClientProvider;
  private Provider<Retrofit> retrofitProvider;
  private Provider<ApiService> apiServiceProvider;
  private Provider<FileDownload> fileDownloadProvider;
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  private MembersInjector<BaseListFragment> baseListFragmentMembersInjector;
  private MembersInjector<PlayGameSettingDialog> playGameSettingDialogMembersInjector;

  private DaggerApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.appContextProvider = ScopedProvider.create(new Factory<Context>() {
      @Override
      public Context get() {
        // The module's context, already narrowed to the application context by ApplicationModule's
        // constructor.
        return builder.applicationModule.provideAppContext();
      }
    });
    this.gsonProvider = ScopedProvider.create(new Factory<Gson>() {
      @Override
      public Gson get() {
        return builder.netModule.provideGson();
      }
    });
    this.converterFactoryProvider = ScopedProvider.create(new Factory<Converter.Factory>() {
      @Override
      public Converter.Factory get() {
        // Reads gsonProvider, so the converter and getGson share one Gson instance.
        return builder.netModule.provideConverterFactory(gsonProvider.get());
      }
    });
    this.cacheProvider = ScopedProvider.create(new Factory<Cache>() {
      @Override
      public Cache get() {
        return builder.netModule.provideCache();
      }
    });
    this.httpLoggingInterceptorProvider = ScopedProvider.create(new Factory<HttpLoggingInterceptor>() {
      @Override
      public HttpLoggingInterceptor get() {
        // Made once and handed only to the client provider.
        return builder.netModule.provideHttpLoggingInterceptor();
      }
    });
    this.okHttpClientProvider = ScopedProvider.create(new Factory<OkHttpClient>() {
      @Override
      public OkHttpClient get() {
        // Pulls the cached cache and interceptor; since the client provider is cached too, this
        // body runs at most once per component.
        return builder.netModule.provideOkHttpClient(cacheProvider.get(), httpLoggingInterceptorProvider.get());
      }
    });
    this.retrofitProvider = ScopedProvider.create(new Factory<Retrofit>() {
      @Override
      public Retrofit get() {
        // The first Retrofit request triggers the client, cache, interceptor, Gson and converter
        // providers, whichever are not yet made.
        return builder.netModule.provideRetrofit(okHttpClientProvider.get(), converterFactoryProvider.get());
      }
    });
    this.apiServiceProvider = ScopedProvider.create(new Factory<ApiService>() {
      @Override
      public ApiService get() {
        // ApiService is made from the one Retrofit, so every injected ApiService is the same
        // instance within this component.
        return builder.netModule.proRetrofitService(retrofitProvider.get());
      }
    });
    this.fileDownloadProvider = ScopedProvider.create(new Factory<FileDownload>() {
      @Override
      public FileDownload get() {
        // When an ActivityComponent is built over this component, its getFileDownload calls reach
        // this same cached instance.
        return builder.applicationModule.provideFileDownload();
      }
    });
    // The provider order follows each injector's create method: BaseActivity takes Gson before
    // FileDownload, BaseFragment the reverse.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), apiServiceProvider, gsonProvider, fileDownloadProvider);
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), apiServiceProvider, fileDownloadProvider, gsonProvider);
    // BaseListFragment receives no Gson.
    this.baseListFragmentMembersInjector = BaseListFragment_MembersInjector.create((MembersInjector) MembersInjectors.noOp(), apiServiceProvider, fileDownloadProvider);
    // The dialog's injector takes no parent injector, only the API service.
    this.playGameSettingDialogMembersInjector = PlayGameSettingDialog_MembersInjector.create(apiServiceProvider);
  }

  @Override
  public Context getAppContext() {  
    return appContextProvider.get();
  }

  @Override
  public ApiService getApiService() {  
    // Each getter returns the cached object, building it and its inputs on the first call.
    return apiServiceProvider.get();
  }

  @Override
  public Gson getGson() {  
    return gsonProvider.get();
  }

  @Override
  public FileDownload getFileDownload() {  
    return fileDownloadProvider.get();
  }

  @Override
  public void inject(BaseActivity activity) {  
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BaseFragment fragment) {  
    baseFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BaseListFragment fragment) {  
    baseListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PlayGameSettingDialog dialog) {
    playGameSettingDialogMembersInjector.injectMembers(dialog);
  }

  public static final class Builder {
    private ApplicationModule applicationModule;
    private NetModule netModule;
  
    private Builder() {  
    }
  
    /**
     * Only applicationModule is required; a missing NetModule is replaced by a default one, so
     * netModule() is needed only to supply a custom instance.
     */
    public ApplicationComponent build() {  
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      return new DaggerApplicationComponent(this);
    }
  
    /**
     * Rejects null at once rather than leaving build to fail.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {  
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  
    /**
     * Overrides the default NetModule that build would otherwise create.
     */
    public Builder netModule(NetModule netModule) {  
      if (netModule == null) {
        throw new NullPointerException("netModule");
      }
      this.netModule = netModule;
      return this;
    }
  }
}
