/*
 * Builds a POST to /api/vipLevelDesc for one level. The level is sent as text, unchecked.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/vipLevelDesc")
public class VipLevelDescRequest extends EncryptRequestBase<String> {
    @RequiredParam("level")
    private String level;

    public VipLevelDescRequest(String level) {
        this.level = level;
        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        // The map carries only the level pair.
        signParams(params);
    }
}
