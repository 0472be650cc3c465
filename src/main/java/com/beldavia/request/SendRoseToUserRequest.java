/*
 * Builds a POST to /api/sendRoseToUser with the receiver and a rose count, plus a roseId only when
 * one is given. The optional field and the map follow the same rule.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

// 送玫瑰给用户
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/sendRoseToUser")
public class SendRoseToUserRequest extends EncryptRequestBase<String> {
    @RequiredParam("toUid")
    private String toUid;

    @RequiredParam("roseCount")
    private String roseCount;

    /**
     * The preset rose's id; null for a typed count, and then left out.
     */
    @OptionalParam("roseId")
    private String roseId;

    public SendRoseToUserRequest(String toUid, String roseCount, String roseId) {
        this.toUid = toUid;
        this.roseCount = roseCount;
        this.roseId = roseId;
        HashMap<String, String> params = new HashMap<>();
        params.put("toUid", toUid);
        params.put("roseCount", roseCount);
        // When roseId is null the key is left out entirely rather than put with a null value, so
        // the map matches the @OptionalParam field being unset.
        if (roseId != null) {
            params.put("roseId", roseId);
        }
        signParams(params);
    }
}
