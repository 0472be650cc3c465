/*
 * Builds a POST to /api/chargeRoomBank with a roomId, a uid and an amount. The amount is a String,
 * so any number format is left to the caller.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/chargeRoomBank")
public class ChargeRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("money")
    private String money;

    public ChargeRequest(String roomId, String uid, String money) {
        this.roomId = roomId;
        this.uid = uid;
        this.money = money;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("uid", uid);
        params.put("money", money);
        // All three pairs are put before signParams, matching the three annotated fields.
        signParams(params);
    }
}
