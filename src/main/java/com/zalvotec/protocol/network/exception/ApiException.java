package com.zalvotec.protocol.network.exception;

/**
 * A failed call: the server's message when it gave one, else null.
 */
public class ApiException extends Exception {
    private final int code;
    private final String errorMessage;

    public ApiException(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
