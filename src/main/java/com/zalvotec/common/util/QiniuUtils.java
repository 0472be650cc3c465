package com.zalvotec.common.util;

import android.text.TextUtils;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.UUID;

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
