package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

/**
 * The play tab's rows: games and the special rows (header, banners, rooms...), a bare JSON array.
 */
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getGameList")
public class GetGameListRequest extends EncryptRequestBase<String> {

    public GetGameListRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
