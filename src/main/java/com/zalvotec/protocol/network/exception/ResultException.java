package com.zalvotec.protocol.network.exception;

/**
 * An answer whose error code the protocol refuses (1 ticket error, 2 sign error).
 */
public class ResultException extends RuntimeException {
    private final int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
