/*
 * Applies its two mutable maps to every outgoing request. Headers are set, replacing any header of
 * the same name, and URL params are set as query parameters. Callers fill the maps through the
 * getters, and changes apply to the requests that follow.
 */
package com.dorvafen.mfsdk.client.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds its headers and its URL query parameters to every request.
 */
public class TokenInterceptor implements Interceptor {

    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> urlParams = new HashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // header() replaces existing values of that name, where addHeader would append a
            // second one.
            builder.header(e.getKey(), e.getValue());
        }
        // The URL is rebuilt only when there are parameters, so otherwise the request keeps its
        // own URL.
        if (!urlParams.isEmpty()) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                // setQueryParameter removes every earlier value of that name, so ?a=1 with a param
                // a=2 becomes ?a=2.
                url.setQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(url.build());
        }
        return chain.proceed(builder.build());
    }
}
