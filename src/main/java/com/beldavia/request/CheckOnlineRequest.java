/*
 * Builds a signed POST form request to /api/checkOnline carrying a caller-given version and bundle
 * id, the stored token, and app and device details. The constructor fills every parameter field,
 * copies the ten values into a map under their annotation names, and passes that map to Tool.sign
 * to set the signature field.
 */
package com.beldavia.request;

import com.beldavia.Tool;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;

import java.util.HashMap;

@HttpMethod("POST")
@RestMethodUrl("/api/checkOnline")
@UrlEncodedParam(true)
public class CheckOnlineRequest extends RequestBase<String>
{
    @RequiredParam("version")
    private String version;

    @RequiredParam("bundleId")
    private String bundleId;

    @RequiredParam("__t_")
    private String token;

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

    /**
     * Only version and bundleId come from the caller; every other value is gathered here when the
     * request is built.
     */
    public CheckOnlineRequest(String version, String bundleId)
    {
        this.version = version;
        this.bundleId = bundleId;

        this.token = SettingManager.getInstance().getToken();
        this.protocolVersion = "1.0";
        this.appId = "20003"; //appid
        // The call id is the millisecond clock as text, e.g. 1234567890123 becomes
        // "1234567890123", so requests built in the same millisecond share it.
        this.callId = String.valueOf(System.currentTimeMillis());
        this.appVersion = AppRuntimeManager.getInstance().getAppVersion();
        this.deviceId = AppRuntimeManager.getInstance().getDeviceId();
        this.channelId = AppRuntimeManager.getInstance().getChannelId();
        this.deviceInfo = AppRuntimeManager.getInstance().getDeviceInfo();

        // Each map key must match its field's annotation name, or the signature would cover
        // different names than the ones sent.
        HashMap<String, String> params = new HashMap<>();
        //以Map类型生成签名
        params.put("__t_", this.token);
        params.put("__v_", this.protocolVersion);
        params.put("__appid_", this.appId);
        params.put("__callid_", this.callId);
        params.put("__appVersion_", this.appVersion);
        params.put("__deviceId_", this.deviceId);
        params.put("__channelId_", this.channelId);
        params.put("__deviceInfo_", this.deviceInfo);
        params.put("version", this.version);
        params.put("bundleId", this.bundleId);

        // The signature is left out of the map and computed last, since changing any field
        // afterwards would leave it stale.
        this.signature = Tool.sign(params, Tool.getSignKey(), "", false);
    }
}
