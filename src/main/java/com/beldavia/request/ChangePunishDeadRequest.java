/*
 * Builds a POST to /api/changeRoomInfo that sets punish_dead for a room. The value is sent as the
 * caller's text, unchecked.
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
public class ChangePunishDeadRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("punish_dead")
    private String punishDead;

    public ChangePunishDeadRequest(String roomId, String punishDead) {
        this.roomId = roomId;
        this.punishDead = punishDead;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("punish_dead", punishDead);
        // The map is filled in the constructor, so it holds the values of this call and nothing
        // added later.
        signParams(params);
    }
}
