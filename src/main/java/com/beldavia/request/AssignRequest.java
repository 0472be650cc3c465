/*
 * Builds the POST to /api/slave/assign that hands a work description to the user given as
 * slaveUid, on behalf of the signed-in user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//给主播分配工作
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/assign")
public class AssignRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    @RequiredParam("workDesc")
    private String workDesc;

    public AssignRequest(String slaveUid, String workDesc){
        this.slaveUid = slaveUid;
        this.workDesc = workDesc;
        // The caller's uid is read from SettingManager rather than passed in, so it is whatever
        // uid is stored when the request is built.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        extarParams.put("workDesc", workDesc);
        // Each map key matches a field's annotation name, so the values given for signing are the
        // same ones held in the sent fields.
        signParams(extarParams);
    }
}
