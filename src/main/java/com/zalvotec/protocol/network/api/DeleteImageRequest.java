/*
 * Describes the signed POST to /api/album/deleteImage for one image. The constructor stores
 * imageId in the annotated field and passes the same value to signParams in a one-entry map.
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
@RestMethodUrl("/api/album/deleteImage")
public class DeleteImageRequest extends EncryptRequestBase<String> {
    @RequiredParam("imageId")
    private String imageId;

    public DeleteImageRequest(String imageId) {
        this.imageId = imageId;
        HashMap<String, String> params = new HashMap<>();
        // The key matches the field's @RequiredParam name.
        params.put("imageId", imageId);
        signParams(params);
    }
}
