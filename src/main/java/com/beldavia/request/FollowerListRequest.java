/*
 * Builds a POST to /api/getFollowerList for a single roomId. No uid is sent.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getFollowerList")
public class FollowerListRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    public FollowerListRequest(String roomId) {
        this.roomId = roomId;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // The map holds only roomId when it reaches signParams.
        signParams(params);
    }
}
