/*
 * Builds the POST to /api/billboard/realTime that asks for the live ranking, sending only a
 * ticket; the answer is read as a String.
 */
package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/billboard/realTime")
public class RealTimeSortRequest extends EncryptRequestBase<String> {
    @RequiredParam("ticket")
    private String ticket;

    /**
     * The ticket is stored in its field and put under the same key into the map handed to
     * signParams.
     */
    public RealTimeSortRequest(String ticket) {
        this.ticket = ticket;
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        signParams(params);
    }
}
