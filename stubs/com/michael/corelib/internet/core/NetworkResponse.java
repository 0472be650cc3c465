// Small working replacement of the corelib library: what a failed request got back.
package com.michael.corelib.internet.core;

public class NetworkResponse {
    public final int statusCode;
    public final String message;

    public NetworkResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
