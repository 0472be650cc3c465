package com.zalvotec.who;

import android.content.Context;
import android.util.Base64;

import com.zalvotec.protocol.manager.SettingManager;

import java.net.ProxySelector;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.QiniuStandIn;

/**
 * Starts the Qiniu storage stand-in, sends the Qiniu SDK's uploads to it and gives the app an
 * upload token and the stand-in as the domain its files are served at.
 */
public class QiniuRule extends ExternalResource {
    public QiniuStandIn storage;
    private ProxySelector previous;

    @Override
    protected void before() throws Throwable {
        storage = new QiniuStandIn();
        storage.start();
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(storage.uploadProxy(previous));
        String policy = Base64.encodeToString("{\"scope\":\"who\",\"deadline\":2000000000}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("upload_token", "access:sign:" + policy)
                .putString("qiniu_domain", storage.getHost())
                .commit();
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(previous);
        storage.stop();
    }
}
