/*
 * Builds a POST to /api/emoji/saveEmojis sending the whole list of favourite ids as one JSON text.
 * The uid comes from SettingManager at construction.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import org.json.JSONArray;

import java.util.HashMap;

// 收藏表情
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/emoji/saveEmojis")
public class EmojiSavedRequest extends EncryptRequestBase<String> {

    @RequiredParam("uid")
    private String uid;

    /**
     * The favourite ids as a JSON array, such as ["12","40"].
     */
    @RequiredParam("emojis")
    private String emojis;

    public EmojiSavedRequest(JSONArray emojis) {
        // toString turns the array into compact JSON text, for example ["12","40"]. An empty array
        // gives [], and a null array throws before the map is built.
        this.emojis = emojis.toString();
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("uid", uid);
        extarParams.put("emojis", this.emojis);
        signParams(extarParams);
    }
}
