package com.zalvotec.common.util;

import org.json.JSONObject;

/**
 * Reads the server's envelope: {"code": .., "msg": .., "data": ..}.
 */
public class JSONUtils {
    public static int getCode(JSONObject jo) {
        return jo.optInt("code", -1);
    }

    public static String getMessage(JSONObject jo) {
        return jo.optString("msg", "");
    }

    /**
     * The data as JSON text.
     */
    public static String getData(JSONObject jo) {
        return jo.optString("data", "");
    }
}
