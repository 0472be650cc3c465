package com.zalvotec.common.util;

import android.text.TextUtils;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;

import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * Uploads to the Qiniu storage service. The upload host setting, when set, points the uploads at
 * another server than Qiniu's (a stand-in); the image host setting is where the uploaded images
 * are served.
 */
public class QiniuUtils {
    /**
     * Qiniu's image processing: a 200 x 200 thumbnail.
     */
    private static final String SMALL_IMAGE_STYLE = "?imageView2/1/w/200/h/200";

    private static UploadManager uploadManager;
    private static String uploadManagerHost;
    private static String savedKey;

    /**
     * Makes the upload manager, again when the upload host setting changed.
     */
    public static void init() {
        String host = SettingManager.getInstance().getUploadHost();
        if (uploadManager == null || !host.equals(uploadManagerHost)) {
            if (TextUtils.isEmpty(host)) {
                uploadManager = new UploadManager();
            } else {
                ServiceAddress address = new ServiceAddress("http://" + host);
                uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
            }
            uploadManagerHost = host;
        }
    }

    /**
     * Asks the server for a new upload token and keeps it in the settings.
     */
    public static void refreshUploadToken() {
        ApplicationComponent.Instance.get().getApiService().getUploadToken()
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<HttpResult<String>>() {
                    @Override
                    protected void onSuccess(HttpResult<String> result) {
                        if (result.getCode() == 0) {
                            SettingManager.getInstance().setUploadToken(result.getData());
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });
    }

    public static UploadManager getUploadManager() {
        init();
        return uploadManager;
    }

    /**
     * A new key, unique to one upload.
     */
    public static String createKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keeps the key of the last finished upload.
     */
    public static void saveKey(String key) {
        savedKey = key;
    }

    /**
     * Uploads the file under a new key with the user's upload token; the handler gets the key.
     */
    public static void uploadFile(String path, UpCompletionHandler handler) {
        getUploadManager().put(path, createKey(), SettingManager.getInstance().getQiniuToken(), handler, null);
    }

    public static String getLargeImageUrl(String key) {
        return "http://" + SettingManager.getInstance().getImageHost() + "/" + key;
    }

    public static String getSmallImageUrl(String key) {
        return getLargeImageUrl(key) + SMALL_IMAGE_STYLE;
    }
}
