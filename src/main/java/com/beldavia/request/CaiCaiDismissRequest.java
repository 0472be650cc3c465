/*
 * Builds a POST to /api/lottery/dismiss naming one lotteryId. The uid is not passed in: it is read
 * from SettingManager, and both pairs go into the map given to signParams.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//解散猜猜
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/lottery/dismiss")
public class CaiCaiDismissRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("lotteryId")
    private String lotteryId;

    public CaiCaiDismissRequest(String lotteryId){
        this.lotteryId = lotteryId;
        // The uid is read once, at construction, so the request carries whatever SettingManager
        // held at that moment.
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("lotteryId", lotteryId);
        signParams(extarParams);
    }
}
