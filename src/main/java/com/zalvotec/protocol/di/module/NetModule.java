/*
 * Dagger module that builds the HTTP stack as app-wide singletons. A 10 MiB disk cache and a
 * body-level logging interceptor feed the OkHttpClient, which, together with the response
 * converter factory, builds the Retrofit instance that creates ApiService. Every provider is
 * @Singleton, so each object is built once, on first request, and then shared.
 */
package com.zalvotec.protocol.di.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.converter.ResponseConverterFactory;
import com.zalvotec.protocol.network.interceptor.BasicInterceptor;
import com.zalvotec.protocol.network.interceptor.UrlInterceptor;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.App;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

@Module
public class NetModule {

    @Provides
    @Singleton
    public Retrofit provideRetrofit(OkHttpClient client, Converter.Factory converterFactory) {
        return new Retrofit.Builder()
                .baseUrl("http://" + SettingManager.getInstance().getApiHost())
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }


    @Provides
    @Singleton
    public Converter.Factory provideConverterFactory(Gson gson) {
        return new ResponseConverterFactory();
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        return gsonBuilder.create();
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(Cache cache, HttpLoggingInterceptor httpLoggingInterceptor) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request after BasicInterceptor and UrlInterceptor have handled it. Only the
        // connect timeout is set, to 5 seconds.
        httpClientBuilder.addInterceptor(new BasicInterceptor())
                .addInterceptor(new UrlInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .cache(cache);
        return httpClientBuilder.build();
    }

    @Provides
    @Singleton
    public HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }


    @Provides
    @Singleton
    public ApiService proRetrofitService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

    @Provides
    @Singleton
    public Cache provideCache() {
        // 10 * 1024 * 1024 = 10,485,760 bytes, stored in an http_cache folder under the app's
        // cache directory.
        return new Cache(new File(App.getContext().getCacheDir(), "http_cache"), 10 * 1024 * 1024);
    }

}
