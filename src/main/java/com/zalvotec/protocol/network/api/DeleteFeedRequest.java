/*
 * Describes the signed POST to /api/feed/delete for one feed. The constructor stores feedId in the
 * annotated field and passes the same value to signParams in a one-entry map.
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
@RestMethodUrl("/api/feed/delete")
public class DeleteFeedRequest extends EncryptRequestBase<String> {
    @RequiredParam("feedId")
    private String feedId;

    public DeleteFeedRequest(String feedId) {
        this.feedId = feedId;
        HashMap<String, String> params = new HashMap<>();
        // The key matches the field's @RequiredParam name.
        params.put("feedId", feedId);
        signParams(params);
    }
}
