/*
 * Turns a Retrofit response body into the declared result type. The text is read once and
 * classified by Tool.handleErrorResponse: codes 1 and 2 become a ResultException, and code 0 goes
 * to parseBody. parseBody returns String bodies untouched and runs every other type through Gson.
 */
package com.zalvotec.protocol.network.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldavia.Tool;
import com.zalvotec.protocol.network.exception.ResultException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;


    public ResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        String body = value.string();

        int ret = Tool.handleErrorResponse(body);
        T t = null;
        if(ret == 0){
            t = parseBody(body);
        }else if(ret == 1){
            throw new ResultException(1,"ticket error");
        }else if(ret == 2){
            throw new ResultException(2,"sign error");
        }
        // Any code other than 0, 1 or 2 returns null without parsing.
        return t;
    }


    public T parseBody(String body) {
        T t = null;
        if (TypeToken.get(type).getRawType() != String.class){

            t = gson.fromJson(body,type);
        }else {
            t = (T) body;
        }
        return t;
    }
}
