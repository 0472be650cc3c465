/*
 * Builds a POST to /api/getRoseList with no fields. signParams runs on an empty map.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getRoseList")
public class RoseListRequest extends EncryptRequestBase<String> {
    public RoseListRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
