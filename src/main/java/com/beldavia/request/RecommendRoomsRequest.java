/*
 * Builds a POST to /api/getRecommendRooms asking for num rooms. Only num is sent.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getRecommendRooms")
public class RecommendRoomsRequest extends EncryptRequestBase<String> {
    @RequiredParam("num")
    private String num;

    public RecommendRoomsRequest(String num) {
        this.num = num;
        HashMap<String, String> params = new HashMap<>();
        params.put("num", num);
        // The count stays text; nothing here parses it or checks its range.
        signParams(params);
    }
}
