package com.zalvotec.protocol.network.response;

/**
 * The server's envelope: code 0 is success, msg or desc says why otherwise.
 */
public class HttpResult<T> {
    private int code;
    private String msg;
    public String desc;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFailure() {
        return code != 0;
    }

    public T getData() {
        return data;
    }
}
