/*
 * Builds the POST to /api/feed/publishStatus that posts a text status to the feed; the answer is
 * read as a String.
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
@RestMethodUrl("/api/feed/publishStatus")
public class PublishStatusRequest extends EncryptRequestBase<String> {
    @RequiredParam("status")
    private String status;

    /**
     * The status is kept in its field and passed to signParams in a one-entry map under the same
     * key.
     */
    public PublishStatusRequest(String status) {
        this.status = status;
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        signParams(params);
    }
}
