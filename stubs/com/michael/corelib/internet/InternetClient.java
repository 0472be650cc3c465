// Small working replacement of the corelib library: posts a RequestBase over OkHttp to the API host
// setting plus the request's @RestMethodUrl, its fields as a form, and answers on the main thread.
package com.michael.corelib.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.michael.corelib.coreutils.CustomThreadPool;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.protocol.manager.SettingManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InternetClient {

    public interface NetworkCallback<T> {
        void onSuccess(RequestBase<T> request, T response);

        void onFailed(RequestBase<T> request, NetworkResponse response);
    }

    private static InternetClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized InternetClient getInstance(Context context) {
        if (instance == null) {
            instance = new InternetClient();
        }
        return instance;
    }

    public <T> void postRequest(final RequestBase<T> request, final NetworkCallback<T> callback) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = syncPostRequest(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(request, response);
                            }
                        }
                    });
                } catch (final NetWorkException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(request, e.getResponse());
                            }
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> T syncPostRequest(RequestBase<T> request) throws NetWorkException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder()
                .url("http://" + SettingManager.getInstance().getApiHost() + request.getMethodUrl());
        if ("GET".equalsIgnoreCase(request.getHttpMethod())) {
            builder.get();
        } else {
            builder.post(form.build());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new NetWorkException(new NetworkResponse(response.code(), response.message()));
            }
            return (T) response.body().string();
        } catch (IOException e) {
            throw new NetWorkException(new NetworkResponse(-1, String.valueOf(e.getMessage())));
        }
    }
}
