package com.zalvotec.who;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.liulishuo.filedownloader.FileDownloader;
import com.michael.corelib.config.CoreConfig;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.di.component.DaggerApplicationComponent;
import com.zalvotec.protocol.di.module.ApplicationModule;

/**
 * The application: it keeps the context, the server's timestamp for signing, and builds the
 * application component.
 */
public class App extends Application {
    private static Context context;

    /**
     * The server's timestamp, given at login and refreshed by the online check; requests are
     * signed with it.
     */
    public static String timestamp;

    public static int sAvatarPlaceholder = R.drawable.placeholder_avatar;
    public static int sImagePlaceholder = R.drawable.placeholder_image;
    public static Drawable sNearbyPlaceholder;

    /**
     * Appended to flower-rank image URLs.
     */
    public static String sFlowerRankImageUrlParam = "";

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sNearbyPlaceholder = getResources().getDrawable(R.drawable.placeholder_nearby);
        CoreConfig.init(this);
        ApplicationComponent.Instance.init(DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build());
        FriendModel.getInstance().init(this);
        FileDownloader.init(this);
    }
}
