/*
 * Rewrites every outgoing request into one encrypted POST. intercept reads the existing form body,
 * and buildSignedParams splits it with parseQuery and decodes it with decodeField. It then adds
 * client and call fields, signs the map and AES-encrypts its JSON; that result is posted as p_
 * with __z_ set to 2. needsSignature, matching substrings of the full URL, picks the signing and
 * encryption keys and decides whether the ticket is added. Gson is fetched from
 * ApplicationComponent at construction, so that component must already be available.
 */
package com.zalvotec.protocol.network.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class BasicInterceptor implements Interceptor {
    private static int maxRandom = 9999;
    private static int minRandom = 1;
    private Gson gson = ApplicationComponent.Instance.get().getGson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        RequestBody body = request.body();
        builder.addHeader("User-Agent", AppRuntimeManager.getInstance().getUserAgent());
        String url = request.url().toString();
        // Form values arrive URL-encoded. Each field is decoded after splitting, so the map and the
        // signature hold the plain text.
        String params = readBody(body);

        String data = buildSignedParams(url, params);

        // the original form fields are replaced by the signed and encrypted payload
        FormBody newBody = new FormBody.Builder()
                .add("p_", data)
                .add("__z_", "2")
                .build();

        return chain.proceed(builder.post(newBody).build());

    }


    public static String readBody(RequestBody body) {
        // If writing the body throws, this initial text is returned in place of the body; a null
        // body yields an empty string.
        String result = "did not work";
        try {
            Buffer buffer = new Buffer();
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            result = buffer.readUtf8();
        } catch (IOException e) {
        }
        return result;
    }


    public Map<String, String> parseQuery(String query) {
        Map<String, String> parmMap;
        if (TextUtils.isEmpty(query)) {
            parmMap = new HashMap();
        } else {
            String[] parms = query.split("&");
            parmMap = new HashMap();
            for (String parm : parms) {
                // A pair without '=' such as "flag" maps to an empty value; when a key repeats,
                // the later pair wins.
                String[] kv = parm.split("=");
                parmMap.put(kv[0], kv.length > 1 ? kv[1] : "");
            }

        }
        return parmMap;
    }

    private String buildSignedParams(String url, String params) {

        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : parseQuery(params).entrySet()) {
            map.put(decodeField(entry.getKey()), decodeField(entry.getValue()));
        }


        // These fixed fields are put after the form fields, so a form field with the same key is
        // overwritten.
        map.put("__v_", "1.0");
        map.put("__appid_", "20003");
        // getRandom yields 1 to 9999, appended with no separator: millis 1000 and random 42 give
        // "100042".
        map.put("__callid_", String.valueOf(System.currentTimeMillis()) + String.valueOf(getRandom(minRandom, maxRandom)));
        map.put("__appVersion_", AppRuntimeManager.getInstance().getAppVersion());
        map.put("__deviceId_", AppRuntimeManager.getInstance().getInstallation());
        map.put("__channelId_", AppRuntimeManager.getInstance().getChannel());
        map.put("__deviceInfo_", AppRuntimeManager.getInstance().getDeviceModel());

        String urlSignature = "";

        if (needsSignature(url)) {
            if (url.contains("checkOnline")) {
                map.put("__t_", SettingManager.getInstance().getTicket());
            }
            // The ticket must be in the map before signing so the signature covers it; among the
            // signature URLs, only checkOnline carries one.
            urlSignature = Tool.signParams((HashMap) map, Tool.getTertiaryKeyFragment(), "", false);

        } else {
            map.put("__t_", SettingManager.getInstance().getTicket());
            urlSignature = Tool.signParams((HashMap) map, Tool.getTertiaryKeyPart(), App.timestamp, true);

        }
        // Added after signing, so the signature is not part of what it signs.
        map.put("__sig_", urlSignature);


        String reqJson = gson.toJson(map);

        String encodedParms;
        // The same needsSignature test chooses the AES key, keeping it paired with the key used
        // for signing above.
        if (needsSignature(url))
            encodedParms = Tool.encryptAes(reqJson, Tool.getPrimaryKeyFragment());
        else
            encodedParms = Tool.encryptAes(reqJson, Tool.getPrimaryKeyPart());


        return encodedParms;


    }


    private boolean needsSignature(String url) {
        // Plain substring checks on the full URL, so any path, host or query containing these
        // words matches, e.g. /api/account/register.
        return url.contains("register") ||
                url.contains("checkOnline") ||
                url.contains("sendVerifyCodeBySms") ||
                url.contains("checkUpdate")||
                url.contains("remoteConfigBasic")||
                url.contains("activateStat");
    }


    private int getRandom(int min, int max) {
        // nextInt(9999) gives 0 to 9998, the modulo by 9999 leaves that unchanged, and adding 1
        // gives 1 to 9999.
        return new Random().nextInt(max) % (max - min + 1) + min;
    }

    private static String decodeField(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
