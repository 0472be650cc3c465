/*
 * Builds a POST to /api/user/changeInfo with a generic key and value pair. Which user setting it
 * changes is decided only by the key string the caller passes.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/user/changeInfo")
public class ChangeInfoRequest extends EncryptRequestBase<String> {
    @RequiredParam("key")
    private String key;

    @RequiredParam("value")
    private String value;

    public ChangeInfoRequest(String key, String value) {
        this.key = key;
        this.value = value;
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("value", value);
        // No uid is put in the map; only key and value reach signParams.
        signParams(params);
    }
}
