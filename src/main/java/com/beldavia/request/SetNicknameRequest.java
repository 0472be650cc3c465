/*
 * Builds the POST to /api/slave/setNickname that sets a nickname for slaveUid on behalf of the
 * signed-in user.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//设置别名
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/setNickname")
public class SetNicknameRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    @RequiredParam("nickname")
    private String nickname;

    /**
     * All three values go into the signed map as given; nickname is not trimmed or checked for
     * length or emptiness, so an empty string is sent as it is.
     */
    public SetNicknameRequest(String slaveUid, String nickname){
        this.slaveUid = slaveUid;
        this.nickname = nickname;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        extarParams.put("nickname", nickname);
        signParams(extarParams);
    }
}
