/*
 * Builds a batch add-friends request from a JSONArray of uids. The array is turned into text once,
 * and that text is used both as the toUids field and in the map given to signParams.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

import org.json.JSONArray;

// 批量加好友
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/batchAddFriends")
public class BatchAddFriendsRequest extends EncryptRequestBase<String> {
    /**
     * The uids as JSON array text, for example ["7","8"].
     */
    @RequiredParam("toUids")
    private String toUids;

    public BatchAddFriendsRequest(JSONArray users) {
        // An empty array gives "[]". The text is taken here, so later changes to the array do not
        // reach this request.
        this.toUids = users.toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("toUids", toUids);
        signParams(params);
    }
}
