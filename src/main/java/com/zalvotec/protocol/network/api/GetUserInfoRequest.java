/*
 * Builds the POST to /api/userInfo for the user named by uidStr; the answer is read as a String.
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
@RestMethodUrl("/api/userInfo")
public class GetUserInfoRequest extends EncryptRequestBase<String> {
    @RequiredParam("uidStr")
    private String uidStr;

    @RequiredParam("platform")
    private String platform;

    public GetUserInfoRequest(String uidStr) {
        this.uidStr = uidStr;
        // The platform is always "android", not taken from the caller; it goes into the field and
        // the map under the same key as uidStr does before signParams.
        this.platform = "android";
        HashMap<String, String> params = new HashMap<>();
        params.put("uidStr", uidStr);
        params.put("platform", platform);
        signParams(params);
    }
}
