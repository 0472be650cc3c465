/*
 * Sets each request's scheme from RestUrlManager, keyed by the path that joinPath rebuilds from
 * the URL's segments; host, path and query stay as they were.
 */
package com.zalvotec.protocol.network.interceptor;

import com.michael.corelib.coreutils.RestUrlManager;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        HttpUrl url = request.url();
        // The lookup key is this joined path alone, without host or query.
        String path = joinPath(url.pathSegments());

        // the scheme configured for this path is applied without its "://" suffix
        HttpUrl newUrl= url.newBuilder().scheme(RestUrlManager.getInstance().getHttpScheme(path).replace("://",""))
                .build();

        Request newRequest = builder.url(newUrl).build();
        return chain.proceed(newRequest);
    }

    /**
     * Prefixes each segment with '/': ["api","feed","getFeed"] gives "/api/feed/getFeed", and no
     * segments give an empty string.
     */
    public String joinPath(List<String> list) {

        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            builder.append("/").append(s);
        }
        return builder.toString();
    }
}
