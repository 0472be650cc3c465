/*
 * Builds a POST to /api/delRecommendUser with the acting uid and the target userId. Both come from
 * the caller.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/delRecommendUser")
public class DelRcmdUserRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("userId")
    private String userId;

    public DelRcmdUserRequest(String uid, String userId) {
        this.uid = uid;
        this.userId = userId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("userId", userId);
        // The two pairs mirror the fields; neither value is checked for null or emptiness here.
        signParams(params);
    }
}
