/*
 * Builds the POST to /api/slave/home for the slaves of ownerUid, sent with the signed-in user's
 * uid, which can be a different user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//我的主播
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/home")
public class SlaveRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("ownerUid")
    private String ownerUid;

    public SlaveRequest(String ownerUid){
        this.ownerUid = ownerUid;
        // uid is read before the map is built, so the field is already set when the map reads it.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("ownerUid", ownerUid);
        signParams(extarParams);
    }
}
