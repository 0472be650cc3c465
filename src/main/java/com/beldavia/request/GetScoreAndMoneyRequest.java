/*
 * Builds the POST to /api/getScoreAndMoney, which has no parameters of its own; the empty map is
 * filled and signed with only the common fields.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

// 获取积分和金钱
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getScoreAndMoney")
public class GetScoreAndMoneyRequest extends EncryptRequestBase<String>{

    public GetScoreAndMoneyRequest() {
        HashMap<String, String> extarParams = new HashMap<>();
        signParams(extarParams);
    }
}
