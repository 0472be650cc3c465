/*
 * Describes the signed POST to /api/feed/getBroadCast bounded by sinceId and maxId. The
 * constructor stores both in annotated fields and passes them to signParams under the same keys.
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
@RestMethodUrl("/api/feed/getBroadCast")
public class GetBroadCastRequest extends EncryptRequestBase<String> {
    @RequiredParam("sinceId")
    private String sinceId;

    @RequiredParam("maxId")
    private String maxId;

    public GetBroadCastRequest(String sinceId, String maxId) {
        this.sinceId = sinceId;
        this.maxId = maxId;
        HashMap<String, String> params = new HashMap<>();
        // Both keys are put even when null, since HashMap takes null values. GetFeedsRequest turns
        // null into an empty string instead.
        params.put("sinceId", sinceId);
        params.put("maxId", maxId);
        signParams(params);
    }
}
