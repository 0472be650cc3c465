/*
 * Builds the POST to /api/slave/setProtectedMute2 that sets a mute value for slaveUid on behalf of
 * the signed-in user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//设置免打扰
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/setProtectedMute2")
public class SetProtectedMute2Request extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    /**
     * mute is a free string; the constructor puts in whatever is passed, with no check against a
     * set of allowed values.
     */
    @RequiredParam("mute")
    private String mute;

    public SetProtectedMute2Request(String slaveUid, String mute){
        this.slaveUid = slaveUid;
        this.mute = mute;
        // uid is read from SettingManager at construction.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        extarParams.put("mute", mute);
        signParams(extarParams);
    }
}
