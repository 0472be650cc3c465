/*
 * Builds a POST to /api/changeRoomIdConfirm carrying a uid and a secret. Both come from the
 * caller; unlike the lottery requests, nothing is read from SettingManager.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/changeRoomIdConfirm")
public class ChangeRoomIdConfirmRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("secret")
    private String secret;

    public ChangeRoomIdConfirmRequest(String uid, String secret) {
        this.uid = uid;
        this.secret = secret;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("secret", secret);
        // The same two pairs as the annotated fields are handed to signParams.
        signParams(params);
    }
}
