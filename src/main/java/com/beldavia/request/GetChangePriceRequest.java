/*
 * Builds a POST to /api/user/getChangePrice for the setting named by key. The current uid comes
 * from SettingManager.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//查询价格
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/user/getChangePrice")
public class GetChangePriceRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("key")
    private String key;

    public GetChangePriceRequest(String key){
        this.key = key;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("key", key);
        // Both uid and key go into the map handed to signParams, matching the two fields.
        signParams(extarParams);
    }
}
