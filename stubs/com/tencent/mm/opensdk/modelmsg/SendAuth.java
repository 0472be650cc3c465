// Plain stand-in for the WeChat SDK's sign-in messages (the SDK and the WeChat app are a sign-in
// service, not rebuilt): the request for an auth code and its answer.
package com.tencent.mm.opensdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        public int errCode;
        public String code;
    }
}
