/*
 * Builds a POST to /api/changeRoomInfo that sets should_guess for a room. The value is passed as
 * text, with no check on its form.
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
public class ChangeShouldGuessRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("should_guess")
    private String shouldGuess;

    public ChangeShouldGuessRequest(String roomId, String shouldGuess) {
        this.roomId = roomId;
        this.shouldGuess = shouldGuess;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("should_guess", shouldGuess);
        // Only roomId and should_guess reach signParams; no uid is added.
        signParams(params);
    }
}
