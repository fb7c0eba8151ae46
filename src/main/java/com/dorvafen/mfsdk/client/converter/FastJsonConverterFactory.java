/*
 * Plugs fastjson into Retrofit for responses. responseBodyConverter returns a converter that reads
 * the whole body as text and passes it to JSON.parseObject with the declared Type, so generic
 * types such as BaseResponse<Init> get their data field filled as Init.
 */
package com.dorvafen.mfsdk.client.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses response bodies with fastjson into the declared type; a String type gets the raw body.
 * Requests are all form-encoded, so no request body converter is needed.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    private FastJsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // string() reads the entire body into memory; the close in finally releases
                    // the body even when parsing throws.
                    String body = value.string();
                    return type == String.class ? body : JSON.parseObject(body, type);
                } finally {
                    value.close();
                }
            }
        };
    }
}
