/*
 * Builds the POST to /api/feed/publishImage that posts an image with a message to the feed, with
 * no topic.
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
@RestMethodUrl("/api/feed/publishImage")
public class PublishImageRequest extends EncryptRequestBase<String> {
    @RequiredParam("url")
    private String url;

    @RequiredParam("urlLarge")
    private String urlLarge;

    @RequiredParam("message")
    private String message;

    /**
     * The three values go into their annotated fields and under the same keys into the map passed
     * to signParams; a new parameter needs both places.
     */
    public PublishImageRequest(String url, String urlLarge, String message) {
        this.url = url;
        this.urlLarge = urlLarge;
        this.message = message;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("urlLarge", urlLarge);
        params.put("message", message);
        signParams(params);
    }
}
