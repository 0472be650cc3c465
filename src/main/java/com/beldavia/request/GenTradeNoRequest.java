/*
 * Builds the POST to /api/pay/genPayStr with five optional string parameters, which the
 * constructor passes straight into both the fields and the signed map.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

// 生成支付订单
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/pay/genPayStr")
public class GenTradeNoRequest extends EncryptRequestBase<String>{

    @OptionalParam("genVipTitle")
    private String genVipTitle;

    @OptionalParam("genFeed")
    private String genFeed;

    @OptionalParam("allowComment")
    private String allowComment;

    @OptionalParam("feedContent")
    private String feedContent;

    /**
     * cost is a string rather than a number, so no format or range is checked before it is signed
     * and sent.
     */
    @OptionalParam("cost")
    private String cost;

    public GenTradeNoRequest(String genVipTitle, String genFeed, String allowComment, String feedContent, String cost) {
        this.genVipTitle = genVipTitle;
        this.genFeed = genFeed;
        this.allowComment = allowComment;
        this.feedContent = feedContent;
        this.cost = cost;
        // Every parameter is put into the map even when it is null, so the signed map always holds
        // all five keys.
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("genVipTitle", genVipTitle);
        extarParams.put("genFeed", genFeed);
        extarParams.put("allowComment", allowComment);
        extarParams.put("feedContent", feedContent);
        extarParams.put("cost", cost);
        signParams(extarParams);
    }
}
