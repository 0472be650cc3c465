/*
 * Builds the POST to /api/slave/shouldNotice, signing only the stored uid with the common fields.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 是否需要提醒

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/shouldNotice")
public class ShouldNoticeRequest extends EncryptRequestBase<String>{

    /**
     * Set by its initializer after the base constructor runs and before the constructor body, so
     * the map sees its value.
     */
    @RequiredParam("uid")
    private String uid = SettingManager.getInstance().getUid();

    public ShouldNoticeRequest() {
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        signParams(extarParams);
    }
}
