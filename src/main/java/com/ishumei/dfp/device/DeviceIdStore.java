/*
 * Keeps one persistent device identifier and a sequence counter, storing them in several places so
 * that losing one copy does not lose the value. getDeviceId first checks an in-memory cache, then
 * system settings and shared preferences. After those it tries a file in a writable directory
 * found by scanning the filesystem, then a file on external storage. Only when all of these are
 * empty does it generate a new id through SMSDK and write it to every store. The sequence uses
 * only settings and preferences: getSequence reads it and incrementSeq writes the next value back.
 * Storage errors are logged or swallowed, so callers get a value or a fallback rather than an
 * exception.
 */
package com.ishumei.dfp.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.log.Log2;
import com.ishumei.dfp.SMSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdStore {
    /**
     * Process-wide cache, filled by the first successful getDeviceId; later calls return it
     * without touching storage. During a lookup it is overwritten by each store's result in turn
     * until one is non-empty.
     */
    private static String cachedId = "";

    public static String getSequence(Context context) {
        // Settings take precedence over preferences; "0" is the fallback when neither holds a
        // value or when reading throws.
        String seq = "0";
        try {
            seq = readSeqFromSettings(context);
            if (!CommonUtils.isEmpty(seq)) {
                Log2.debug("UUIDUtils", "get seq from setting " + seq);
            } else {
                Log2.debug("UUIDUtils", "not found seq in setting");
                seq = readSeqFromPrefs(context);
                if (!CommonUtils.isEmpty(seq)) {
                    Log2.debug("UUIDUtils", "get seq from shared preference " + seq);
                } else {
                    Log2.debug("UUIDUtils", "not found seq in sp");
                    seq = "0";
                }
            }
        } catch (Exception e) {
            seq = "0";
        }
        return seq;
    }

    /**
     * 返回的 id 末位表示来源: 1 缓存, 2 系统设置, 3 SharedPreferences, 4 内部存储, 5 外部存储, 0 新生成
     */
    public static String getDeviceId(Context context) {
        String result = "";
        try {
            // A cache hit skips every store, so an id changed in storage by another process is not
            // seen while this process keeps the cached value.
            if (!CommonUtils.isEmpty(cachedId)) {
                result = cachedId + "1";
            } else {
                String externalDir = null;
                try {
                    // Resolved before any lookup because readInternalId and writeInternalId both
                    // use it to skip directories under external storage. When storage is not
                    // mounted, getExternalDir throws and the value stays null.
                    externalDir = getExternalDir();
                } catch (Exception e) {
                }
                cachedId = readDeviceIdFromSettings(context);
                if (!CommonUtils.isEmpty(cachedId)) {
                    Log2.debug("UUIDUtils", "get fp id from setting " + cachedId);
                    result = cachedId + "2";
                } else {
                    Log2.debug("UUIDUtils", "not found fp in setting");
                    cachedId = readDeviceIdFromPrefs(context);
                    if (!CommonUtils.isEmpty(cachedId)) {
                        Log2.debug("UUIDUtils", "get fp id from shared preference " + cachedId);
                        result = cachedId + "3";
                    } else {
                        Log2.debug("UUIDUtils", "not found fp in sp");
                        cachedId = readInternalId(externalDir);
                        if (!CommonUtils.isEmpty(cachedId)) {
                            Log2.debug("UUIDUtils", "get fp id from inter store " + cachedId);
                            result = cachedId + "4";
                        } else {
                            Log2.debug("UUIDUtils", "not found fp in inter storage");
                            cachedId = readExternalId();
                            if (!CommonUtils.isEmpty(cachedId)) {
                                Log2.debug("UUIDUtils", "get fp id from exter store " + cachedId);
                                result = cachedId + "5";
                            } else {
                                Log2.debug("UUIDUtils", "not found fp in exter storage");
                                // Reached only when all four stores came back empty. Writing the
                                // new id to every store lets the next lookup in a fresh process
                                // find it in settings, or in preferences where settings writes are
                                // skipped.
                                cachedId = generateId(context);
                                Log2.debug("UUIDUtils", "gen fp id " + cachedId);
                                if (!CommonUtils.isEmpty(cachedId)) {
                                    saveDeviceIdToSettings(context, cachedId);
                                    saveDeviceIdToPrefs(context, cachedId);
                                    writeInternalId(externalDir, cachedId);
                                    writeExternalId(cachedId);
                                }
                                // The "0" suffix is appended even when generation produced
                                // nothing, and in that case nothing is persisted.
                                result = cachedId + "0";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void incrementSeq(Context context, String seq) {
        try {
            // Example: "41" becomes "42". A non-numeric seq throws NumberFormatException, which is
            // swallowed, so neither store changes. "2147483647" wraps to "-2147483648" under int
            // overflow.
            String incrementedSeq = String.valueOf(Integer.parseInt(seq) + 1);
            saveSeqToSettings(context, incrementedSeq);
            saveSeqToPrefs(context, incrementedSeq);
        } catch (Exception e) {
        }
    }

    private static String readSeqFromPrefs(Context context) {
        String result = null;
        try {
            int flag = Context.MODE_PRIVATE;
            SharedPreferences sp = context.getSharedPreferences("com.shumei", flag);
            // Returns null when the key was never written, which getSequence treats as absent.
            result = sp.getString("seq", null);
        } catch (Exception e) {
            Log2.error("UUIDUtils", "sharedPreferences get id error" + e);
        }
        return result;
    }

    private static void saveSeqToPrefs(Context context, String fpid) {
        try {
            int flag = Context.MODE_PRIVATE;
            SharedPreferences sp = context.getSharedPreferences("com.shumei", flag);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("seq", fpid);
            // commit writes synchronously and reports success; a false result is turned into an
            // exception so it is logged like other failures.
            if (!editor.commit()) {
                throw new IOException("write to shared preference return not zero");
            }
        } catch (Exception e) {
            Log2.logThrowable("UUIDUtils", "sharedPreferences set id error", e);
        }
    }

    private static String readSeqFromSettings(Context context) {
        String result = null;
        try {
            result = Settings.System.getString(context.getContentResolver(), "com.shumei.seq");
        } catch (Exception e) {
            Log2.error("UUIDUtils", "settings get Id error" + e);
        }
        return result;
    }

    private static void saveSeqToSettings(Context context, String id) {
        // Settings writes happen only below API level 23; on newer devices the value lives only in
        // the other stores, though reads from settings are still attempted.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Settings.System.putString(context.getContentResolver(), "com.shumei.seq", id);
            } catch (Exception e) {
                Log2.error("UUIDUtils", "settings set id error" + e);
            }
        }
    }

    private static String generateId(Context context) {
        SMSDK sms = new SMSDK();
        return sms.NewGuid(context);
    }

    private static String readInternalId(String externalDir) {
        String content = null;
        try {
            // Must be given the same externalDir as writeInternalId; otherwise the directory
            // search can land on a different folder and miss the file.
            File codeCacheDir = findWritableDir(externalDir);
            File file = new File(codeCacheDir, "shumei.txt");

            content = CommonUtils.readFile(file);
        } catch (Exception e) {
            Log2.error("UUIDUtils", "inter store get id error" + e);
        }
        return content;
    }

    private static void writeInternalId(String externalDir, String id) {
        try {
            byte[] bytes = id.getBytes("utf-8");

            File internalDir = findWritableDir(externalDir);
            File writeToDir = new File(internalDir, "shumei.txt");
            writeBytes(writeToDir, bytes);
            Log2.info("UUIDUtils", "inter write fpid " + id + " to " + writeToDir.getAbsolutePath());
        } catch (Exception e) {
            Log2.error("UUIDUtils", "inter store set id error" + e);
        }
    }

    private static String getExternalDir() throws IOException {
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            throw new IOException("not mounted sdcard");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns "/" if it is writable. Otherwise it walks the entries of "/" in listFiles order,
     * skipping entries whose path starts with expectedDir and symbolic links. The first writable
     * top-level directory wins, else the first writable non-link directory one level below. With
     * expectedDir "/storage/emulated/0", "/storage" itself is still examined, because the prefix
     * test matches only paths that begin with the full expectedDir. Throws IOException when
     * nothing qualifies.
     */
    private static File findWritableDir(String expectedDir) throws IOException {
        File rootFile = new File("/");
        if (rootFile.canWrite()) {
            return rootFile;
        }
        // If "/" cannot be listed this is null and the loop throws; both callers catch and log it.
        File[] roots = rootFile.listFiles();
        for (File root : roots) {
            if (!CommonUtils.isEmpty(expectedDir) && root.getAbsolutePath().startsWith(expectedDir)) {
                continue;
            }
            if (isSymbolicLink(root)) {
                continue;
            }
            if (root.isDirectory() && root.canWrite()) {
                return root;
            }
            // Children are examined only when the top-level entry is not itself a writable
            // directory; listFiles gives null for plain files and unreadable directories, hence
            // the check.
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && file.canWrite()) {
                        if (!isSymbolicLink(file)) {
                            return file;
                        }
                    }
                }
            }
        }
        throw new IOException("not found writeable dir");
    }

    private static boolean isSymbolicLink(File rootFile) {
        boolean result = true;
        try {
            // An entry whose canonical path differs from its absolute path is treated as a link.
            // If canonicalisation throws, the entry is treated as not a link.
            result = !rootFile.getAbsolutePath().equals(rootFile.getCanonicalPath());
        } catch (Exception e) {
            Log2.logThrowable("UUIDUtils", "is symbolic link error", e);
            result = false;
        }
        return result;
    }

    private static void writeBytes(File saveFile, byte[] contents) throws IOException {
        FileOutputStream fos = null;
        try {
            try {
                // Opens in overwrite mode, so an existing file is replaced rather than appended
                // to.
                fos = new FileOutputStream(saveFile);
                fos.write(contents);
            } catch (Exception e) {
                // Wrapping keeps the declared IOException contract. The finally block closes the
                // stream on both paths and passes null to closeQuietly when opening failed.
                throw new IOException(e);
            }
        } finally {
            CommonUtils.closeQuietly(fos);
        }
    }

    private static String readExternalId() {
        String fdId = null;
        try {
            // The file sits directly under the external storage root; when storage is not mounted
            // the method returns null without trying.
            if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                File file = new File(Environment.getExternalStorageDirectory(), "shumei.txt");
                try {
                    fdId = CommonUtils.readFile(file);
                } catch (Exception e) {
                    Log2.logThrowable("UUIDUtils", "read file " + file.getAbsolutePath() + " error", e);
                }
            }
        } catch (Exception e) {
            Log2.error("UUIDUtils", "exter store get id error" + e);
        }
        return fdId;
    }

    private static void writeExternalId(String fpid) {
        try {
            if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                File file = new File(Environment.getExternalStorageDirectory(), "shumei.txt");

                // Encoded as UTF-8, the same as writeInternalId.
                byte[] bytes = fpid.getBytes("utf-8");
                writeBytes(file, bytes);
                Log2.info("UUIDUtils", "exter write fpid " + fpid + " to " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log2.error("UUIDUtils", "set exter store id error" + e);
        }
    }

    private static String readDeviceIdFromPrefs(Context context) {
        String fdId = null;
        try {
            int flag = Context.MODE_PRIVATE;
            SharedPreferences sp = context.getSharedPreferences("com.shumei", flag);
            fdId = sp.getString("deviceid", null);
        } catch (Exception e) {
            Log2.error("UUIDUtils", "sharedPreferences get id error" + e);
        }
        return fdId;
    }

    private static void saveDeviceIdToPrefs(Context context, String fpid) {
        try {
            int flag = Context.MODE_PRIVATE;
            SharedPreferences sp = context.getSharedPreferences("com.shumei", flag);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("deviceid", fpid);
            if (!editor.commit()) {
                throw new IOException("write to shared preference return not zero");
            }
        } catch (Exception e) {
            Log2.logThrowable("UUIDUtils", "sharedPreferences set id error", e);
        }
    }

    private static String readDeviceIdFromSettings(Context context) {
        String fdId = null;
        try {
            fdId = Settings.System.getString(context.getContentResolver(), "com.shumei.deviceid");
        } catch (Exception e) {
            Log2.error("UUIDUtils", "settings get Id error" + e);
        }
        return fdId;
    }

    private static void saveDeviceIdToSettings(Context context, String id) {
        // Same API-level restriction as saveSeqToSettings.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Settings.System.putString(context.getContentResolver(), "com.shumei.deviceid", id);
            } catch (Exception e) {
                Log2.error("UUIDUtils", "settings set id error" + e);
            }
        }
    }
}
