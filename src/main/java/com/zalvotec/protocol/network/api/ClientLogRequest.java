/*
 * Sends a client log event as a signed POST. The constructor copies eight values into annotated
 * fields and into a map given to signParams. send builds such a request, posts it through the
 * InternetClient singleton wrapped in a PublicRequest, and turns a JSON reply into a
 * ClientLogResponse.
 */
package com.zalvotec.protocol.network.api;

import android.content.Context;

import com.beldavia.request.EncryptRequestBase;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.michael.corelib.internet.core.annotations.UrlEncodedParam;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an event of the client (e.g. "loginTime" with how long the login took). The server's answer,
 * a ClientLogResponse ("fatal" when the account must log in again), is posted on EventBus.
 */
@HttpMethod("POST")
@UrlEncodedParam(true)
@RestMethodUrl("/api/clientLog")
public class ClientLogRequest extends EncryptRequestBase<String> {
    @RequiredParam("osVersion")
    private String osVersion;

    @RequiredParam("appVersion")
    private String appVersion;

    @RequiredParam("type")
    private String type;

    @RequiredParam("platform")
    private String platform;

    @RequiredParam("channel")
    private String channel;

    @RequiredParam("uid")
    private String uid;

    @RequiredParam("value")
    private String value;

    @RequiredParam("network")
    private String network;

    public ClientLogRequest(String osVersion, String appVersion, String type, String platform, String channel,
                            String uid, String value, String network) {
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.type = type;
        this.platform = platform;
        this.channel = channel;
        this.uid = uid;
        this.value = value;
        this.network = network;
        // HashMap takes null values, so a null argument is put under its key as null rather than
        // skipped.
        HashMap<String, String> params = new HashMap<>();
        params.put("osVersion", osVersion);
        params.put("appVersion", appVersion);
        params.put("type", type);
        params.put("platform", platform);
        params.put("channel", channel);
        params.put("uid", uid);
        params.put("value", value);
        params.put("network", network);
        signParams(params);
    }

    public static void send(Context context, String osVersion, String appVersion, String type, String platform,
                            String channel, String uid, String value, String network) {
        ClientLogRequest request = new ClientLogRequest(osVersion, appVersion, type, platform, channel, uid, value, network);
        // Returns before the reply arrives. The result comes back only through the callback below.
        InternetClient.getInstance(context).postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                try {
                    // A reply that is not a JSON object is printed, and no event is posted.
                    JSONObject json = new JSONObject(response);
                    ClientLogResponse answer = new ClientLogResponse();
                    // optString gives an empty string for a missing key, so a reply without answer
                    // posts an empty answer.
                    answer.answer = json.optString("answer");
                    answer.desc = json.optString("desc");
                    EventBus.getDefault().post(answer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request posts nothing, so EventBus listeners hear only of replies that came
            // back.
            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {
            }
        });
    }
}
