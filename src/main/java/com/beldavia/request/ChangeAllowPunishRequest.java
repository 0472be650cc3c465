/*
 * Builds a POST to /api/changeRoomInfo that sets allow_punish for one room. Several requests here
 * share this path and differ only in their second key.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/changeRoomInfo")
public class ChangeAllowPunishRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("allow_punish")
    private String allowPunish;

    public ChangeAllowPunishRequest(String roomId, String allowPunish) {
        this.roomId = roomId;
        this.allowPunish = allowPunish;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("allow_punish", allowPunish);
        // Only roomId and allow_punish reach signParams; no uid is added, unlike the lottery
        // requests.
        signParams(params);
    }
}
