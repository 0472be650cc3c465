/*
 * Returns a random UUID kept in the app's files directory, writing the file on the first call and
 * caching the text in static fields.
 */
package com.zalvotec.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made at the first run and kept in the app's files.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String id;
    private static File idFile;

    /**
     * Synchronized, so two first calls cannot both create the file.
     */
    public static synchronized String getId(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        // The cache is reused only for the same file path, so a context with another files
        // directory rereads.
        if (id == null || !file.equals(idFile)) {
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("utf-8"));
                    out.close();
                }
                FileInputStream in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int read = in.read(bytes);
                in.close();
                // Takes only the bytes read, never a negative count.
                id = new String(bytes, 0, Math.max(read, 0), "utf-8");
                idFile = file;
            } catch (IOException e) {
                // Turns I/O failures into unchecked exceptions.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
