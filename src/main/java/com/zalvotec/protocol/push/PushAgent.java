package com.zalvotec.protocol.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Push registration: the logged-in user is bound to this device's push channel.
 */
public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance() {
        return INSTANCE;
    }

    public void bindUser(Context context, String uid) {
        MiPushClient.setAlias(context, uid, null);
    }
}
