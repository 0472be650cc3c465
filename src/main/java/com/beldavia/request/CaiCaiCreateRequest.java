/*
 * Builds a POST to /api/lottery/create carrying the current user's uid, the content, an end time
 * and the options. Each value is kept in an annotated field, and the same four pairs are copied
 * into a map that the constructor hands to signParams.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

import org.json.JSONArray;

//发起猜猜
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/lottery/create")
public class CaiCaiCreateRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("content")
    private String content;

    @RequiredParam("endTime")
    private String endTime;

    /**
     * The options as a JSON array of strings, e.g. ["A","B"].
     */
    @RequiredParam("options")
    private String options;

    public CaiCaiCreateRequest(String content, String endTime, JSONArray options){
        this.content = content;
        this.endTime = endTime;
        // toString on the JSONArray gives its JSON text, so the field and the map hold the same
        // string. A null array throws here, before anything else is built.
        this.options = options.toString();
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("content", content);
        extarParams.put("endTime", endTime);
        extarParams.put("options", this.options);
        signParams(extarParams);
    }
}
