package com.zalvotec.protocol.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvotec.protocol.di.module.ApplicationModule;
import com.zalvotec.protocol.di.module.NetModule;
import com.zalvotec.protocol.network.service.ApiService;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Application-wide objects. App builds it once and hands it to Instance.
 */
@Singleton
@Component(modules = {ApplicationModule.class, NetModule.class})
public interface ApplicationComponent {

    Context getAppContext();

    ApiService getApiService();

    Gson getGson();

    class Instance {
        private static ApplicationComponent component;

        public static void init(ApplicationComponent applicationComponent) {
            component = applicationComponent;
        }

        public static ApplicationComponent get() {
            return component;
        }
    }
}
