/*
 * Builds the POST to /api/slave/removeSlave, sending the signed-in user's uid and the slaveUid to
 * remove.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//解雇主播
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/removeSlave")
public class RemoveSlaveRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    public RemoveSlaveRequest(String slaveUid){
        this.slaveUid = slaveUid;
        // uid is captured at construction, so a request built before the stored uid changes keeps
        // the old value.
        this.uid =  SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        // The map keys match the field annotations, so the signed values and the sent values
        // agree.
        signParams(extarParams);
    }
}
