/*
 * Builds the POST to /api/feed/comment for a comment on a feed. One constructor makes a plain
 * comment, and the other also names repliedUid, the user being replied to. Both constructors fill
 * the fields, copy them into a map and sign that map through the base class.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 回复或评论动态

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/feed/comment")
public class CommentRequest extends EncryptRequestBase<String> {
    @RequiredParam("uid")
    private String uid;

    @RequiredParam("feedId")
    private String feedId;

    @RequiredParam("content")
    private String content;

    /**
     * Optional: the two-argument constructor leaves it null and omits its key from the signed map.
     */
    @OptionalParam("repliedUid")
    private String repliedUid;

    public CommentRequest(String feedId, String content){
        this.feedId = feedId;
        this.content = content;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("feedId", feedId);
        extarParams.put("content", content);
        extarParams.put("uid", uid);
        signParams(extarParams);
    }

    public CommentRequest(String feedId, String content, String repliedUid){
        this.feedId = feedId;
        this.content = content;
        this.repliedUid = repliedUid;
        uid = SettingManager.getInstance().getUid();
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("feedId", feedId);
        extarParams.put("content", content);
        extarParams.put("uid", uid);
        // HashMap accepts null values, so a null repliedUid is still put into the map under its
        // key, unlike in the first constructor, which leaves the key out.
        extarParams.put("repliedUid", repliedUid);
        signParams(extarParams);
    }
}
