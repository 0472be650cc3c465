package com.zalvotec.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the game-room commands through the XMPP service.
 */
public class XMPPCmdHelper {
    public static final String SERVICE = "com.zalvotec.protocol.xmpp.XMPPService";

    public static void enterRoom(Context context, String roomId) {
        context.startService(new Intent("enterRoom").setClassName(context, SERVICE).putExtra("roomId", roomId));
    }
}
