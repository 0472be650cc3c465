/*
 * Builds a POST to /api/lottery/open naming a lotteryId and the winning optionId. The uid comes
 * from SettingManager, read once at construction.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//猜猜开奖
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/lottery/open")
public class OpenCaiCaiRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("lotteryId")
    private String lotteryId;

    @RequiredParam("optionId")
    private String optionId;

    public OpenCaiCaiRequest(String lotteryId, String optionId){
        this.lotteryId = lotteryId;
        this.optionId = optionId;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("lotteryId", lotteryId);
        extarParams.put("optionId", optionId);
        // All three pairs are put in before signParams, matching the three annotated fields one
        // for one.
        signParams(extarParams);
    }
}
