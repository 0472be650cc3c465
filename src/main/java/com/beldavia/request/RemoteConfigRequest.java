/*
 * Builds the POST to /api/remoteConfig, signing only the stored uid along with the common fields.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 获取远程配置

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/remoteConfig")
public class RemoteConfigRequest extends EncryptRequestBase<String>{

    /**
     * Initialized after the base constructor and before the constructor body, so it is already set
     * when the map is filled.
     */
    @RequiredParam("uid")
    private String uid = SettingManager.getInstance().getUid();

    public RemoteConfigRequest() {
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        signParams(extarParams);
    }
}
