package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/user/getChangePrice")
public class GetChangePriceRequest extends EncryptRequestBase<String> {
    @RequiredParam("key")
    private String key;

    public GetChangePriceRequest(String key) {
        this.key = key;
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        signParams(params);
    }
}
