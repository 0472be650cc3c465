/*
 * Builds a POST to /api/getRoomList with no fields. signParams still runs, on an empty map.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getRoomList")
public class GetRoomListRequest extends EncryptRequestBase<String> {
    public GetRoomListRequest() {
        HashMap<String, String> params = new HashMap<>();
        signParams(params);
    }
}
