/*
 * Builds a POST to /api/changeRoomInfo that sets large_image for a room. It shares its path with
 * the other room-setting requests and is told apart by this key.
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
public class ChangeRoomLargeRequest extends EncryptRequestBase<String> {
    @RequiredParam("roomId")
    private String roomId;

    @RequiredParam("large_image")
    private String largeImage;

    public ChangeRoomLargeRequest(String roomId, String largeImage) {
        this.roomId = roomId;
        this.largeImage = largeImage;
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("large_image", largeImage);
        // The map keys match the @RequiredParam names exactly, including the underscore in
        // large_image.
        signParams(params);
    }
}
