/*
 * Gathers static helpers for the server protocol and the screen: MD5 signing of sorted fields, AES
 * in Base64, reading errorType from JSON answers and posting ticket and sign errors on EventBus,
 * plus display metrics, view capture to PNG and logging. Tool keeps no state of its own beyond two
 * constants. The key getters read the app's settings, while signParams and the AES methods take
 * their key as an argument.
 */
package com.beldavia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.event.CheckEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol and screen helpers. The request keys are held in the app's settings: the app ships
 * none, and each getter returns the one stored under its name.
 */
public class Tool {
    private static final String TAG = "Tool";
    /**
     * ECB takes no IV, so the same text and key always give the same Base64. Both AES methods
     * share this constant, so changing it affects both.
     */
    private static final String AES = "AES/ECB/PKCS5Padding";

    /**
     * Each key getter asks SettingManager on every call instead of caching the value.
     */
    public static String getPrimaryKeyFragment() {
        return SettingManager.getInstance().getProtocolKey("primary_fragment");
    }

    public static String getPrimaryKeyPart() {
        return SettingManager.getInstance().getProtocolKey("primary_part");
    }

    public static String getTertiaryKeyFragment() {
        return SettingManager.getInstance().getProtocolKey("tertiary_fragment");
    }

    public static String getTertiaryKeyPart() {
        return SettingManager.getInstance().getProtocolKey("tertiary_part");
    }

    /**
     * Signs the fields sorted by name as "k1=v1&k2=v2", then the key and, when asked, the
     * timestamp: the MD5 of that text in lower-case hex.
     */
    public static String signParams(HashMap<String, String> params, String key, String timestamp, boolean withTimestamp) {
        // Sorting makes the text independent of HashMap order: {b=2, a=1} with key "k" and
        // timestamp "9" always gives "a=1&b=2k9".
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('&');
            }
            // A null value is appended as the text "null". With no params, the text starts with
            // the key.
            text.append(name).append('=').append(params.get(name));
        }
        text.append(key);
        if (withTimestamp && timestamp != null) {
            text.append(timestamp);
        }
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // MD5 gives 16 bytes, so the result is 32 hex characters. Masking with 0xff stops
                // sign extension, so -1 prints as "ff", and %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES of the UTF-8 text under the key, in Base64.
     */
    public static String encryptAes(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            // The key's UTF-8 bytes are used directly as the AES key, so there must be 16, 24 or
            // 32 of them. Any other length makes init fail, and IllegalStateException is thrown.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
            // PKCS5 pads up to the next 16-byte block and always adds at least one byte: 5 bytes
            // of text become 16, and 16 become 32.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The reverse of encryptAes: Base64 text in, plain bytes out; empty when it does not decrypt.
     */
    public static byte[] decryptAes(byte[] base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
            return cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            // Any failure is logged and returned as zero bytes instead of thrown, whether it is a
            // bad key length, malformed Base64 or bad padding.
            Log.e(TAG, "decrypt failed", e);
            return new byte[0];
        }
    }

    /**
     * The protocol's error type: an answer object's "errorType", 0 for any other answer (a
     * result's own "code" is the caller's to read). A ticket error (1) or sign error (2) is also
     * posted as a CheckEvent of that type.
     */
    public static int handleErrorResponse(String response) {
        int code = getResultCode(response);
        // Only codes 1 and 2 are posted. The code is returned either way, so callers can still
        // branch on it.
        if (code == 1 || code == 2) {
            CheckEvent event = new CheckEvent();
            event.checkType = code;
            EventBus.getDefault().post(event);
        }
        return code;
    }

    public static int getResultCode(String response) {
        // Null, or text that does not start with '{' once trimmed (such as an array), is read as 0
        // without parsing.
        if (response == null || !response.trim().startsWith("{")) {
            return 0;
        }
        try {
            // A missing or non-numeric errorType gives 0, and so does malformed JSON:
            // {"errorType":2} gives 2, while {"code":5} gives 0.
            return new JSONObject(response).optInt("errorType", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static int getErrorType(String response) {
        return getResultCode(response);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDensity(Context context) {
        return getDensity(context);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist, so 0 is returned then. The size
        // is in pixels.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static Bitmap captureView(View view) {
        // Uses the view's current size, so the view must already be laid out: createBitmap rejects
        // a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as getSdcardPath()/wanba/paint/fileName.png.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File dir = new File(getSdcardPath() + "/wanba/paint");
        dir.mkdirs();
        // An existing file with that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".png"))) {
            // PNG is lossless, so quality 100 has no effect. The stream is closed whether or not
            // compress succeeds.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save failed", e);
        }
    }

    /**
     * log, logDebug and logPaint all go to Config.logDebug; only logError uses Log.e.
     */
    public static void log(String msg) {
        Config.logDebug(msg);
    }

    public static void logDebug(String msg) {
        Config.logDebug(msg);
    }

    public static void logPaint(String msg) {
        Config.logDebug(msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
