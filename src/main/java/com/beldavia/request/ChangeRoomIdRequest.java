/*
 * Builds a POST to /api/changeRoomId with a uid and the room id wanted. Both values are supplied
 * by the caller.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/changeRoomId")
public class ChangeRoomIdRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("roomId")
    private String roomId;

    public ChangeRoomIdRequest(String uid, String roomId) {
        this.uid = uid;
        this.roomId = roomId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("roomId", roomId);
        // Only uid and roomId go into the map; no other setting is read.
        signParams(params);
    }
}
