package com.zalvotec.protocol.network;

import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;

import rx.Subscriber;

/**
 * Splits failures: a refused answer goes to onResultError, any other failure to onError.
 */
public abstract class ApiResultCallBack<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        if (e instanceof ResultException) {
            onResultError((ResultException) e);
        } else {
            onError(ResultCallback.toApiException(e));
        }
    }

    protected abstract void onError(ApiException e);

    protected abstract void onResultError(ResultException e);
}
