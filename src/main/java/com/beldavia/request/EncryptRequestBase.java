/*
 * Base for signed requests. Its constructor fills eight common fields from fixed values,
 * SettingManager and AppRuntimeManager. signParams copies those eight into a subclass's map and
 * stores the result of Tool.signParams in signature. Java runs this constructor before a
 * subclass's field initializers and constructor body, so the common fields are already set when a
 * subclass calls signParams. A subclass must put its own parameters into the map before that call.
 */
package com.beldavia.request;

import com.beldavia.Tool;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;

import java.util.HashMap;
import java.util.Random;

public abstract class EncryptRequestBase<T> extends RequestBase<T>{
    @RequiredParam("__t_")
    private String ticket;

    @RequiredParam("__v_")
    private String version;

    @RequiredParam("__appid_")
    private String appId;

    @RequiredParam("__callid_")
    private String callId;

    @RequiredParam("__appVersion_")
    private String appVersion;

    @RequiredParam("__deviceId_")
    private String deviceId;

    @RequiredParam("__channelId_")
    private String channelId;

    @RequiredParam("__deviceInfo_")
    private String deviceInfo;

    @RequiredParam("__sig_")
    private String signature;

    /**
     * nextInt(9999) returns 0 to 9998, and adding randomOffset shifts this to 1 to 9999.
     */
    private final int randomBound = 9999;

    private final int randomOffset = 1;

    public EncryptRequestBase(){
        ticket = SettingManager.getInstance().getTicket();
        version = "1.0";
        appId = "20003";
        int rnd = (new Random().nextInt(randomBound)) % randomBound + randomOffset;
        // Example: a millis value of 1234567890123 and rnd 42 give the callId "123456789012342";
        // rnd is not padded, so the length of callId varies.
        callId = String.valueOf(System.currentTimeMillis()) + String.valueOf(rnd);
        appVersion = AppRuntimeManager.getInstance().getAppVersion();
        deviceId = AppRuntimeManager.getInstance().getInstallation();
        channelId = AppRuntimeManager.getInstance().getChannel();
        deviceInfo = AppRuntimeManager.getInstance().getDeviceModel();
    }

    /**
     * Changes the caller's map: each common key overwrites any entry with the same key, then the
     * whole map goes to Tool.signParams with getTertiaryKeyPart and App.timestamp, and the result
     * is kept for __sig_.
     */
    protected void signParams(HashMap<String, String> extraParams){
        // 添加公共参数
        extraParams.put("__v_", version);
        extraParams.put("__appid_", appId);
        extraParams.put("__t_", ticket);
        extraParams.put("__callid_", callId);
        extraParams.put("__appVersion_", appVersion);
        extraParams.put("__deviceId_", deviceId);
        extraParams.put("__channelId_", channelId);
        extraParams.put("__deviceInfo_", deviceInfo);
        // 签名
        signature = Tool.signParams(extraParams, Tool.getTertiaryKeyPart(), App.timestamp, true);
    }
}
