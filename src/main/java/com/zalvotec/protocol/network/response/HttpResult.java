package com.zalvotec.protocol.network.response;

/**
 * The server's envelope: code 0 is success, msg or desc says why otherwise.
 */
public class HttpResult<T> {
    private int code;
    private String msg;
    private String desc;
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

    public T getData() {
        return data;
    }

    public boolean isFailure() {
        return code != 0;
    }
}
