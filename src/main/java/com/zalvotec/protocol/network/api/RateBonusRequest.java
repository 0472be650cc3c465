package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

/**
 * Claims the bonus for rating the app; msg says what was given or why not.
 */
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/rate/bonus")
public class RateBonusRequest extends EncryptRequestBase<String> {

    public RateBonusRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
