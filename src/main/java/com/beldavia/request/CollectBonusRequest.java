/*
 * Builds the POST to /api/slave/collectBonus, which names both a slave and its owner, plus the
 * signed-in user's uid.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//领取分成
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/slave/collectBonus")
public class CollectBonusRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("slaveUid")
    private String slaveUid;

    @RequiredParam("ownerUid")
    private String ownerUid;

    public CollectBonusRequest(String slaveUid, String ownerUid){
        this.slaveUid = slaveUid;
        this.ownerUid = ownerUid;
        // uid comes from SettingManager at construction, so the requesting user and the ownerUid
        // passed in are separate values.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("slaveUid", slaveUid);
        extarParams.put("ownerUid", ownerUid);
        // signParams adds the common fields to this map and stores the signature; an entry put
        // after this call would not be in the map Tool was given.
        signParams(extarParams);
    }
}
