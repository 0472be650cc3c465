// Small working replacement of the corelib library: a request that got no usable answer.
package com.michael.corelib.internet.core;

public class NetWorkException extends Exception {
    private final NetworkResponse response;

    public NetWorkException(NetworkResponse response) {
        super(response.message);
        this.response = response;
    }

    public NetworkResponse getResponse() {
        return response;
    }
}
