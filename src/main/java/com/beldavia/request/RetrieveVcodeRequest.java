/*
 * Builds the POST to /api/sendVerifyCodeBySms that asks for an SMS code for a mobile number and a
 * type. It extends RequestBase directly instead of EncryptRequestBase, so it declares the common
 * fields itself, leaves out the ticket, and signs within its own constructor. For signing it
 * passes Tool.getTertiaryKeyFragment, an empty string and false, where the base class passes
 * getTertiaryKeyPart, App.timestamp and true.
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

/*
* 获取验证码
*/
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/sendVerifyCodeBySms")
public class RetrieveVcodeRequest extends RequestBase<String>{
    @RequiredParam("mobile")
    private String mobile;

    @RequiredParam("type")
    private String type;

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
     * Shows mobile and type, then appends RequestBase's own toString.
     */
    @Override
    public String toString() {
        return "RegisteRequest{mobile='" + mobile +"'type='" + type +"} " + super.toString();
    }

    public RetrieveVcodeRequest(String mobile, String type) {
        this.mobile = mobile;
        this.type = type;
        version = "1.0";
        appId = "20003";
        // callId is the bare current millisecond count, without the random suffix that the base
        // class appends.
        callId = String.valueOf(System.currentTimeMillis());
        appVersion = AppRuntimeManager.getInstance().getAppVersion();
        deviceId = AppRuntimeManager.getInstance().getInstallation();
        channelId = AppRuntimeManager.getInstance().getChannel();
        deviceInfo = AppRuntimeManager.getInstance().getDeviceModel();

        // 添加公共参数
        HashMap<String, String> extarParams = new HashMap<>();
        extarParams.put("__v_", version);
        extarParams.put("__appid_", appId);
        extarParams.put("__callid_", callId);
        extarParams.put("__appVersion_", appVersion);
        extarParams.put("__deviceId_", deviceId);
        extarParams.put("__channelId_", channelId);
        extarParams.put("__deviceInfo_", deviceInfo);
        // 添加私有参数
        extarParams.put("mobile", this.mobile);
        extarParams.put("type", this.type);
        // 签名
        signature = Tool.signParams(extarParams, Tool.getTertiaryKeyFragment(), "", false);
    }
}
