/*
 * Declares the app-wide Dagger component: its modules supply the application context, the API
 * service, Gson and a FileDownload, which the base activity, the base fragments and the
 * game-setting dialog receive by injection. Instance keeps one built component in a static field
 * for later lookup.
 */
package com.zalvotec.protocol.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvotec.protocol.di.module.ApplicationModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.di.module.NetModule;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.fragment.BaseFragment;
import com.zalvotec.who.fragment.BaseListFragment;

import dagger.Component;

import com.zalvotec.who.fragment.dialog.PlayGameSettingDialog;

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

    FileDownload getFileDownload();

    void inject(BaseActivity activity);

    void inject(BaseFragment fragment);

    void inject(BaseListFragment fragment);

    void inject(PlayGameSettingDialog dialog);

    class Instance {
        private static ApplicationComponent component;

        /**
         * A later call replaces the held component.
         */
        public static void init(ApplicationComponent applicationComponent) {
            component = applicationComponent;
        }

        /**
         * Returns null until init has been called.
         */
        public static ApplicationComponent get() {
            return component;
        }
    }
}
