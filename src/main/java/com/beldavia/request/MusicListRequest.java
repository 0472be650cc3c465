/*
 * Builds a POST to /api/getMusicList with no parameters. signParams is called with an empty map.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getMusicList")
public class MusicListRequest extends EncryptRequestBase<String> {
    public MusicListRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
