/*
 * Builds the POST to /api/suggestion that sends a user's feedback text along with the sender's
 * platform, OS and app versions, uid and device.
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
@RestMethodUrl("/api/suggestion")
public class SuggestionRequest extends EncryptRequestBase<String> {
    @RequiredParam("platform")
    private String platform;

    @RequiredParam("content")
    private String content;

    @RequiredParam("osVersion")
    private String osVersion;

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("appVersion")
    private String appVersion;

    @RequiredParam("device")
    private String device;

    /**
     * Here platform is an argument, not fixed as in GetUserInfoRequest. The six values are stored
     * in their annotated fields and put under the same six keys into the map passed to signParams;
     * none is checked, so a new parameter needs a field and a map entry.
     */
    public SuggestionRequest(String platform, String content, String osVersion, String uid, String appVersion, String device) {
        this.platform = platform;
        this.content = content;
        this.osVersion = osVersion;
        this.uid = uid;
        this.appVersion = appVersion;
        this.device = device;
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", platform);
        params.put("content", content);
        params.put("osVersion", osVersion);
        params.put("uid", uid);
        params.put("appVersion", appVersion);
        params.put("device", device);
        signParams(params);
    }
}
