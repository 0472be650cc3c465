/*
 * Builds the POST to /api/slave/robSlave, sending the signed-in user's uid and the target
 * slaveUid.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//抢主播
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/robSlave")
public class RobSlaveRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    public RobSlaveRequest(String slaveUid){
        this.slaveUid = slaveUid;
        // uid must be set before the map is filled; otherwise the map would hold the field's
        // default null.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        // The signed map holds these two keys plus the common ones.
        signParams(extarParams);
    }
}
