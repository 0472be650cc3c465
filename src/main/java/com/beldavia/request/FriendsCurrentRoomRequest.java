/*
 * Builds the POST to /api/getFriendsCurrentRoom, which sends its own ticket and uid from
 * SettingManager in addition to the base class's __t_ ticket.
 */
package com.beldavia.request;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

// 获取好友当前房间

@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/getFriendsCurrentRoom")
public class FriendsCurrentRoomRequest extends EncryptRequestBase<String>{

    /**
     * Field initializers run after the base constructor and before this constructor's body, so
     * ticket and uid are set when the map is filled; this private field is separate from the base
     * class's private ticket.
     */
    @RequiredParam("ticket")
    private String ticket = SettingManager.getInstance().getTicket();

    @RequiredParam("uid")
    private String uid = SettingManager.getInstance().getUid();

    public FriendsCurrentRoomRequest() {
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("ticket", ticket);
        extarParams.put("uid", uid);
        signParams(extarParams);
    }
}
