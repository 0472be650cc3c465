/*
 * Builds a house purchase request from five strings supplied by the caller, the uid included.
 * Unlike the lottery bet, it does not read its uid from settings.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/buyHouse")
public class BuyHouseRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("type")
    private String type;

    @RequiredParam("claim")
    private String claim;

    @RequiredParam("renew")
    private String renew;

    @RequiredParam("roomId")
    private String roomId;

    public BuyHouseRequest(String uid, String type, String claim, String renew, String roomId) {
        this.uid = uid;
        this.type = type;
        this.claim = claim;
        this.renew = renew;
        this.roomId = roomId;
        // The keys mirror the @RequiredParam names one to one. Only this map reaches signParams,
        // so keep the two in step when adding or renaming a parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", type);
        params.put("claim", claim);
        params.put("renew", renew);
        params.put("roomId", roomId);
        signParams(params);
    }
}
