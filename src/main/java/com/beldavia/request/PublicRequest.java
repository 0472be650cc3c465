package com.beldavia.request;

import com.michael.corelib.internet.core.RequestBase;

/**
 * Posts the request it wraps: its path and its signed fields, with a String answer.
 */
public class PublicRequest extends RequestBase<String> {
    private final RequestBase<?> request;

    public PublicRequest(RequestBase<?> request) {
        this.request = request;
    }

    @Override
    protected RequestBase<?> getRequestObject() {
        return request;
    }
}
