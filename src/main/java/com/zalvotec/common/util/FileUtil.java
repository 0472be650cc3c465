/*
 * Creates and checks files in a "wanba" folder at the root of external storage, rebuilding that
 * folder path on each call.
 */
package com.zalvotec.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String APP_DIR_NAME = "/wanba";

    public static void createFile(String filename) {
        File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+APP_DIR_NAME);
        // Makes the folder and any missing parents; an existing folder is left as it is.
        sdDir.mkdirs();
        File file = new File(sdDir, filename);
        try {
            // Opening and closing the stream creates an empty file, or truncates an existing one
            // to zero bytes.
            FileOutputStream fout = new FileOutputStream(file);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFileExists(String filename) {
        File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+APP_DIR_NAME);
        // No folder is created here, so a missing folder just gives false.
        File file = new File(sdDir, filename);
        return file.exists();
    }
}
