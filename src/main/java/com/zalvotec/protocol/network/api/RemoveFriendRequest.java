/*
 * Builds the POST to /api/removeFriend that removes the user named by toUid from the friend list.
 */
package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/removeFriend")
public class RemoveFriendRequest extends EncryptRequestBase<String> {
    @RequiredParam("toUid")
    private String toUid;

    public RemoveFriendRequest(String toUid) {
        this.toUid = toUid;
        HashMap<String, String> params = new HashMap<>();
        params.put("toUid", toUid);
        signParams(params);
    }
}
