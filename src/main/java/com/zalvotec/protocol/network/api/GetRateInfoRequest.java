package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

/**
 * Whether rating the app earns a bonus: data.packageName (the app to rate) and data.goldMoney.
 */
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/rate/getInfo")
public class GetRateInfoRequest extends EncryptRequestBase<String> {

    public GetRateInfoRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
