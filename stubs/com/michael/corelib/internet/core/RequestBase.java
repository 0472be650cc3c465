// Small working replacement of the corelib library: a request described by its class annotations
// (@HttpMethod, @RestMethodUrl) and its @RequiredParam / @OptionalParam fields.
package com.michael.corelib.internet.core;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBase<T> {

    /**
     * The request whose annotations and fields are sent; a wrapper returns the one it wraps.
     */
    protected RequestBase<?> getRequestObject() {
        return this;
    }

    public String getMethodUrl() {
        RestMethodUrl url = getRequestObject().getClass().getAnnotation(RestMethodUrl.class);
        return url == null ? "" : url.value();
    }

    public String getHttpMethod() {
        HttpMethod method = getRequestObject().getClass().getAnnotation(HttpMethod.class);
        return method == null ? "POST" : method.value();
    }

    /**
     * Required fields are always sent (empty when null); optional ones only when set.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<>();
        Object target = getRequestObject();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RequiredParam required = field.getAnnotation(RequiredParam.class);
                OptionalParam optional = field.getAnnotation(OptionalParam.class);
                if (required == null && optional == null) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (required != null) {
                    params.put(required.value(), value == null ? "" : String.valueOf(value));
                } else if (value != null) {
                    params.put(optional.value(), String.valueOf(value));
                }
            }
        }
        return params;
    }
}
