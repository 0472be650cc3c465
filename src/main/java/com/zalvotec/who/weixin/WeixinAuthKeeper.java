/*
 * Sends a WeChat auth request with the snsapi_userinfo scope. When the response reports success,
 * it saves the returned code in a private preferences file. getAuthCode reads the stored code back
 * and returns null until a code has been saved.
 */
package com.zalvotec.who.weixin;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat for an auth code and keeps it until the home screen signs in with it.
 */
public class WeixinAuthKeeper {
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String PREFS = "weixin";
    private static final String KEY_CODE = "auth_code";

    public static void requestAuth(final Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        WXAPIFactory.createWXAPI(context, APP_ID, new IWXAPIEventHandler() {
            @Override
            public void onResp(SendAuth.Resp resp) {
                // Only error code 0 stores the code; any other response leaves the stored value as
                // it was.
                if (resp.errCode == 0) {
                    setAuthCode(context, resp.code);
                }
            }
        }).sendReq(req);
    }

    public static String getAuthCode(Context context) {
        return prefs(context).getString(KEY_CODE, null);
    }

    public static void setAuthCode(Context context, String code) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new code for getAuthCode.
        prefs(context).edit().putString(KEY_CODE, code).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
