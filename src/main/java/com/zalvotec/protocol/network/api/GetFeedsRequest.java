/*
 * Builds the signed POST for a user's feeds in steps. The setters fill two fields, and initParams
 * then reads those fields and signs them.
 */
package com.zalvotec.protocol.network.api;

import com.beldavia.request.EncryptRequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

/**
 * A user's feeds older than feedId (all when it is null); set both, then initParams.
 */
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/feed/getFeeds")
public class GetFeedsRequest extends EncryptRequestBase<String> {
    /**
     * The field names differ from the names sent: feedId goes as minId, and uid goes as targetUid.
     */
    @RequiredParam("minId")
    private String feedId;

    @RequiredParam("targetUid")
    private String uid;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void initParams() {
        HashMap<String, String> params = new HashMap<>();
        // Nulls become empty strings, so setFeedId(null) with setUid("7") signs {minId:"",
        // targetUid:"7"}. A setter called after initParams does not reach the signed map.
        params.put("minId", feedId == null ? "" : feedId);
        params.put("targetUid", uid == null ? "" : uid);
        signParams(params);
    }
}
