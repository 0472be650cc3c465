/*
 * Builds a POST to /api/changeRoomInfo that sets a room's claim text. The same path serves the
 * other room-setting requests, which use other keys.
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
public class ChangeRoomClaimRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("claim")
    private String claim;

    public ChangeRoomClaimRequest(String roomId, String claim) {
        this.roomId = roomId;
        this.claim = claim;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("claim", claim);
        // Both pairs are put before signParams, which receives the map as it stands at that point.
        signParams(params);
    }
}
