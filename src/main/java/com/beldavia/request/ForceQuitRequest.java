/*
 * Builds the POST to /api/forceQuit for one room, signing roomId along with the common fields;
 * unlike most requests here, it adds no uid.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

// 强制退出房间

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/forceQuit")
public class ForceQuitRequest extends EncryptRequestBase<String>{

    @RequiredParam("roomId")
    private String roomId;

    /**
     * roomId is not checked, so a null goes into the map as it is.
     */
    public ForceQuitRequest(String roomId) {
        this.roomId = roomId;
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("roomId", roomId);
        signParams(extarParams);
    }
}
