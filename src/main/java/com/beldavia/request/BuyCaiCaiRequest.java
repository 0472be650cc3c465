/*
 * Builds a bet on one option of a lottery from the stake, the option, whether a message goes with
 * it and the message, all as strings, plus the current uid. Each value is stored in its annotated
 * field and is also put under the same name into the map passed to signParams.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

//猜猜下注
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/lottery/buy")
public class BuyCaiCaiRequest extends EncryptRequestBase<String>{
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("lotteryId")
    private String lotteryId;

    @RequiredParam("money")
    private String money;

    @RequiredParam("optionId")
    private String optionId;

    @RequiredParam("contentEnabled")
    private String contentEnabled;

    @RequiredParam("content")
    private String content;

    public BuyCaiCaiRequest(String lotteryId, String money, String optionId, String contentEnabled, String content){
        this.lotteryId = lotteryId;
        this.money = money;
        this.optionId = optionId;
        this.contentEnabled = contentEnabled;
        this.content = content;
        // The uid is not a constructor argument: it is read from SettingManager when the request
        // is built.
        uid = SettingManager.getInstance().getUid();
        // The map has one entry per @RequiredParam field, under the same key. A field added
        // without its entry is left out of signParams.
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("lotteryId", lotteryId);
        extarParams.put("money", money);
        extarParams.put("optionId", optionId);
        extarParams.put("contentEnabled", contentEnabled);
        extarParams.put("content", content);
        signParams(extarParams);
    }
}
