/*
 * Builds the POST to /api/feed/sendRose that sends a number of roses to a feed on behalf of the
 * signed-in user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 送玫瑰
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/feed/sendRose")
public class SendRoseRequest extends EncryptRequestBase<String>{

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("feedId")
    private String feedId;

    /**
     * roseCount is a string, so the constructor checks neither that it is numeric nor that it is
     * positive.
     */
    @RequiredParam("roseCount")
    private String roseCount;

    public SendRoseRequest(String feedId, String roseCount) {
        this.feedId = feedId;
        this.roseCount = roseCount;
        // uid comes from SettingManager, not from the caller.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("feedId", feedId);
        extarParams.put("roseCount", roseCount);
        signParams(extarParams);
    }
}
