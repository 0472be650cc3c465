/*
 * Builds a POST to /api/changeRoomInfo that sets allow_quick_join for a room. It shares its path
 * with the other room-setting requests, and the key is what tells them apart.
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
public class ChangeAllowQuickJoinRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("allow_quick_join")
    private String allowQuickJoin;

    public ChangeAllowQuickJoinRequest(String roomId, String allowQuickJoin) {
        this.roomId = roomId;
        this.allowQuickJoin = allowQuickJoin;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("allow_quick_join", allowQuickJoin);
        // HashMap accepts null values, so a null argument is put into the map as null rather than
        // rejected here.
        signParams(params);
    }
}
