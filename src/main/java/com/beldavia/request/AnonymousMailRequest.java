/*
 * Builds the anonymous mail request from the receiver's uid and the text. Each value is stored in
 * its annotated field, and both are passed under the same names to signParams.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/sendAnonymousMail")
public class AnonymousMailRequest extends EncryptRequestBase<String> {
    @RequiredParam("toUid")
    private String toUid;

    @RequiredParam("content")
    private String content;

    public AnonymousMailRequest(String toUid, String content) {
        this.toUid = toUid;
        this.content = content;
        // The keys must match the @RequiredParam names, or the values given to signParams would
        // differ from the fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("toUid", toUid);
        params.put("content", content);
        signParams(params);
    }
}
