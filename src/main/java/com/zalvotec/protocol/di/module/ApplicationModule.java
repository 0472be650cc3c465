/*
 * Supplies app-wide singletons: the application context and one FileDownload.
 */
package com.zalvotec.protocol.di.module;

import android.content.Context;

import com.zalvotec.protocol.manager.FileDownload;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {
    private final Context context;

    public ApplicationModule(Context context) {
        // Keeps only the application context, so passing an activity here does not hold on to that
        // activity.
        this.context = context.getApplicationContext();
    }

    @Provides
    @Singleton
    public Context provideAppContext() {
        return context;
    }

    @Provides
    @Singleton
    public FileDownload provideFileDownload() {
        return new FileDownload();
    }
}
