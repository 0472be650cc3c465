/*
 * Builds a POST to /api/emoji/getRcmdEmojis asking for count recommended emojis. The uid is read
 * from SettingManager.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 推荐表情
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/emoji/getRcmdEmojis")
public class GetRcmdEmojisRequest extends EncryptRequestBase<String> {

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("count")
    private String count;

    public GetRcmdEmojisRequest(String count) {
        // The count arrives as text, so no range check is done before it is sent.
        this.count = count;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("count", count);
        signParams(extarParams);
    }
}
