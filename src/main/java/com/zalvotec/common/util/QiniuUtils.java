package com.zalvotec.common.util;

import com.qiniu.android.storage.UploadManager;

/**
 * Uploads to the Qiniu storage service.
 */
public class QiniuUtils {
    private static UploadManager uploadManager;

    public static void init() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
    }
}
