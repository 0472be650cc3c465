/*
 * Builds the POST to /api/report with the reporter's uid and, optionally, the user being reported
 * and a text.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 举报
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/report")
public class ReportRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    /**
     * Both report fields are optional, yet both are put into the signed map even when null, so
     * either can be an entry with a null value.
     */
    @OptionalParam("abuseUserId")
    private String abuseUserId;

    @OptionalParam("content")
    private String content;

    public ReportRequest(String abuseUserId, String content) {
        this.abuseUserId = abuseUserId;
        this.content = content;
        // uid is the only required parameter, and it is read from SettingManager.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("abuseUserId", abuseUserId);
        extarParams.put("content", content);
        signParams(extarParams);
    }
}
