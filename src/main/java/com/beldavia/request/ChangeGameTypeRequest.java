/*
 * Builds a POST to /api/changeRoomInfo that sets gameType for a room. The value is passed through
 * as text, unchecked.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import java.util.HashMap;

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/changeRoomInfo")
public class ChangeGameTypeRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("gameType")
    private String gameType;

    public ChangeGameTypeRequest(String roomId, String gameType) {
        this.roomId = roomId;
        this.gameType = gameType;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("gameType", gameType);
        // The map mirrors the two annotated fields exactly; a new field needs its own put here as
        // well.
        signParams(params);
    }
}
