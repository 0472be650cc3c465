/*
 * Builds a POST to /api/recommendUser with a type and a limit. Both are text from the caller; no
 * uid is sent.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/recommendUser")
public class RecommendUserRequest extends EncryptRequestBase<String> {
    @RequiredParam("type")
    private String type;

    @RequiredParam("limit")
    private String limit;

    public RecommendUserRequest(String type, String limit) {
        this.type = type;
        this.limit = limit;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("limit", limit);
        // Both pairs mirror the annotated fields, unchecked.
        signParams(params);
    }
}
