/*
 * Describes the signed POST to /api/album/getAlbum for one user. The constructor stores uid in the
 * annotated field and passes the same value to signParams in a one-entry map.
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
@RestMethodUrl("/api/album/getAlbum")
public class GetAlbumRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    public GetAlbumRequest(String uid) {
        this.uid = uid;
        HashMap<String, String> params = new HashMap<>();
        // The key matches the field's @RequiredParam name.
        params.put("uid", uid);
        signParams(params);
    }
}
