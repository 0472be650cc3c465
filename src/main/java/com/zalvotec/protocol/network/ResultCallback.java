package com.zalvotec.protocol.network;

import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;

import rx.Subscriber;

/**
 * A call's result in onSuccess; every failure in onFailure, with the server's message when the
 * answer was refused.
 */
public abstract class ResultCallback<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(toApiException(e));
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(ApiException e);

    static ApiException toApiException(Throwable e) {
        if (e instanceof ResultException) {
            return new ApiException(((ResultException) e).getCode(), e.getMessage());
        }
        return new ApiException(-1, null);
    }
}
