/*
 * Builds a signed POST form request to /api/remoteConfigBasic using only app and device details,
 * with no token and no constructor arguments. The constructor fills the seven parameter fields,
 * mirrors them into a map keyed by their annotation names, and passes it to Tool.sign to fill the
 * signature field.
 */
package com.beldavia.request;

import com.beldavia.Tool;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.AppRuntimeManager;

import java.util.HashMap;

@HttpMethod("POST")
@RestMethodUrl("/api/remoteConfigBasic")
@UrlEncodedParam(true)
public class RemoteConfigBasicRequest extends RequestBase<String>
{
    @RequiredParam("__v_")
    private String protocolVersion;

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

    public RemoteConfigBasicRequest()
    {
        this.protocolVersion = "1.0";
        this.appId = "20003"; //appid
        // The call id is the millisecond clock as text, so it changes between constructions and is
        // part of the signed data.
        this.callId = String.valueOf(System.currentTimeMillis());
        this.appVersion = AppRuntimeManager.getInstance().getAppVersion();
        this.deviceId = AppRuntimeManager.getInstance().getDeviceId();
        this.channelId = AppRuntimeManager.getInstance().getChannelId();
        this.deviceInfo = AppRuntimeManager.getInstance().getDeviceInfo();

        // Keys here must stay identical to the annotation names above, so the signed names are the
        // sent names.
        HashMap<String, String> params = new HashMap<>();
        //以Map类型生成签名
        params.put("__v_", this.protocolVersion);
        params.put("__appid_", this.appId);
        params.put("__callid_", this.callId);
        params.put("__appVersion_", this.appVersion);
        params.put("__deviceId_", this.deviceId);
        params.put("__channelId_", this.channelId);
        params.put("__deviceInfo_", this.deviceInfo);

        // Signing runs only after every field is assigned, and the signature itself is not in the
        // map.
        this.signature = Tool.sign(params, Tool.getSignKey(), "", false);
    }
}
