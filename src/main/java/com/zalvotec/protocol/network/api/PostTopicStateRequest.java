/*
 * Builds the POST to /api/feed/postTopicState that sends a status text to a topic; the answer is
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
@RestMethodUrl("/api/feed/postTopicState")
public class PostTopicStateRequest extends EncryptRequestBase<String> {
    @RequiredParam("status")
    private String status;

    @RequiredParam("topicId")
    private String topicId;

    /**
     * Both values are stored in their annotated fields and put under the same keys into the map
     * given to signParams; neither is checked here.
     */
    public PostTopicStateRequest(String status, String topicId) {
        this.status = status;
        this.topicId = topicId;
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("topicId", topicId);
        signParams(params);
    }
}
