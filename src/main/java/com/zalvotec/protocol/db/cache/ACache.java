/*
 * Keeps one file per key, named by the key's hashCode, in a folder under the app cache directory.
 * Each file holds the expiry time in milliseconds, a newline, and then the value as UTF-8. get
 * creates the folder, put overwrites the file, and getAsString reads it, checks the expiry and
 * deletes stale entries. I/O errors are printed and swallowed, so callers only ever see null.
 */
package com.zalvotec.protocol.db.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A small file cache under the app's cache folder: one file per key, holding the time the value
 * expires and the value.
 */
public class ACache {
    private static final String DIR_NAME = "ACache";

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * Keeps the value for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        // Multiplying by 1000L keeps the arithmetic in long and avoids int overflow; a saveTime of
        // 3600 gives now plus 3,600,000 ms.
        long expires = System.currentTimeMillis() + saveTime * 1000L;
        OutputStream out = null;
        try {
            // Keys with equal hashCode map to the same file, so a put for one replaces the other's
            // value.
            out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())));
            out.write((expires + "\n" + value).getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The value, or null when there is none or it has expired.
     */
    public String getAsString(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4 KB chunks until the end of the stream, so values of any size are read
            // whole.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            String text = bytes.toString("utf-8");
            // Only the first newline separates the expiry from the value, so the value itself may
            // contain newlines.
            int newline = text.indexOf('\n');
            // A file with no newline, or one whose expiry has passed, is deleted and reported as
            // missing.
            if (newline < 0 || Long.parseLong(text.substring(0, newline)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(newline + 1);
        } catch (IOException | NumberFormatException e) {
            // A malformed expiry number also returns null, but in this case the file is left in
            // place.
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A failure to close is printed, not thrown, so the result of put or getAsString stays as it
     * was.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
