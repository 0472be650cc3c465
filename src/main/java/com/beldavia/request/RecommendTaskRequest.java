/*
 * Builds a POST to /api/slave/recommendTask whose only field is the current uid. That uid is taken
 * from SettingManager when the request is built.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//随机任务
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/recommendTask")
public class RecommendTaskRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    public RecommendTaskRequest(){
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        // The map holds just the uid when it reaches signParams.
        signParams(extarParams);
    }
}
