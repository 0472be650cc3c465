// Plain stand-in for the WeChat SDK (a sign-in service, not rebuilt): there is no WeChat app here,
// so an auth request is answered at once, on the caller's thread, with a one-time code made up for
// it; whether that code signs anyone in is the app server's answer to it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, final IWXAPIEventHandler handler) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendAuth.Req req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = UUID.randomUUID().toString();
                handler.onResp(resp);
                return true;
            }
        };
    }
}
