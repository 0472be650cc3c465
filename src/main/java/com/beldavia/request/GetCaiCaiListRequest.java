/*
 * Builds a POST to /api/lottery/getList filtered by type. The uid is read from SettingManager
 * rather than passed in.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//猜猜列表
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/lottery/getList")
public class GetCaiCaiListRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("type")
    private String type;

    public GetCaiCaiListRequest(String type){
        this.type = type;
        // The uid is fetched at construction, so a request built before a user change still
        // carries the old uid.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("type", type);
        signParams(extarParams);
    }
}
