/*
 * Builds the POST to /api/getRoomInfo for one room id, signing roomId with the common fields and
 * no uid.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

// 获取房间信息

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getRoomInfo")
public class RoomInfoRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    public RoomInfoRequest(String roomId) {
        this.roomId = roomId;
        HashMap<String, String> extarParams = new HashMap<>();
        // roomId is put into the map as given, including null, with no check.
        extarParams.put("roomId", roomId);
        signParams(extarParams);
    }
}
