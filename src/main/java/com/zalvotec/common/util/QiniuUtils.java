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
 * Uploads to the Qiniu storage service. The upload host setting, when set, replaces the service's
 * own hosts; files are then read from the domain setting.
 */
public class QiniuUtils {
    /**
     * Qiniu's image view: the picture scaled to this width.
     */
    private static final String SMALL_IMAGE_SUFFIX = "?imageView2/2/w/200";

    private static UploadManager uploadManager;

    public static void init() {
        if (uploadManager == null) {
            String uploadHost = SettingManager.getInstance().getQiniuUploadHost();
            if (TextUtils.isEmpty(uploadHost)) {
                uploadManager = new UploadManager();
            } else {
                ServiceAddress address = new ServiceAddress(uploadHost);
                uploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new Zone(address, address)).build());
            }
        }
    }

    /**
     * A new name for a file to upload.
     */
    public static String createKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Uploads the file under a new key with the user's upload token; the handler gets the key.
     */
    public static void uploadFile(String path, UpCompletionHandler handler) {
        init();
        uploadManager.put(path, createKey(), SettingManager.getInstance().getQiniuToken(), handler, null);
    }

    public static String getLargeImageUrl(String key) {
        return SettingManager.getInstance().getQiniuDomain() + "/" + key;
    }

    public static String getSmallImageUrl(String key) {
        return getLargeImageUrl(key) + SMALL_IMAGE_SUFFIX;
    }
}
