/*
 * Builds the POST to /api/feed/forwardFeed that reposts a feed, with an optional message, as the
 * signed-in user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//转发动态
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/feed/forwardFeed")
public class ForWardFeedRequest extends EncryptRequestBase<String> {

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("feedId")
    private String feedId;

    /**
     * Optional, yet the constructor always puts it into the signed map, so a null message is still
     * an entry with a null value.
     */
    @OptionalParam("message")
    private String message;

    public ForWardFeedRequest(String feedId, String message) {
        this.feedId = feedId;
        this.message = message;
        // Read from SettingManager rather than passed in, so uid follows whoever is signed in when
        // the request is built.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("feedId", feedId);
        extarParams.put("message", message);
        signParams(extarParams);
    }
}
