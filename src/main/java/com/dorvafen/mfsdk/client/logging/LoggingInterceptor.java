/*
 * Built through its Builder, which it keeps and reads on every request. intercept logs one entry
 * for the request before proceeding and one for the response after it, timing the call with
 * nanoTime. What goes into each entry depends on the Level.
 */
package com.dorvafen.mfsdk.client.logging;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs requests and responses through Logger.DEFAULT when loggable; otherwise passes them through.
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * Caps the logged response body at 1 MiB; peekBody copies up to that many bytes without
     * consuming the body, so the caller can still read it.
     */
    private static final long MAX_BODY = 1024 * 1024;

    private final Builder builder;

    /**
     * Keeps the builder itself, not a copy, so later builder calls change how this interceptor
     * logs.
     */
    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = builder.level;
        // loggable defaults to false, so nothing is logged unless loggable(true) was called.
        if (!builder.loggable || level == Level.NONE) {
            return chain.proceed(request);
        }

        StringBuilder req = new StringBuilder(request.method()).append(' ').append(request.url());
        appendHeaders(req, level, request.headers());
        if (level == Level.BODY && request.body() != null) {
            // Writing to a separate Buffer leaves the request unchanged; the body is then read as
            // UTF-8 text whatever its content type.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            req.append("\n").append(buffer.readUtf8());
        }
        Logger.DEFAULT.log(builder.type, builder.requestTag, req.toString());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds to whole milliseconds, truncated: 2,500,000 ns gives 2 ms.
        long ms = (System.nanoTime() - start) / 1000000;

        // Uses the URL of the request that produced this response.
        StringBuilder res = new StringBuilder().append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(ms).append("ms)");
        appendHeaders(res, level, response.headers());
        if (level == Level.BODY && response.body() != null) {
            res.append("\n").append(response.peekBody(MAX_BODY).string());
        }
        Logger.DEFAULT.log(builder.type, builder.responseTag, res.toString());
        return response;
    }

    private static void appendHeaders(StringBuilder sb, Level level, Headers headers) {
        // Headers are logged only for HEADERS and BODY; BASIC shows just the first line.
        if (level == Level.HEADERS || level == Level.BODY) {
            for (int i = 0; i < headers.size(); i++) {
                sb.append("\n").append(headers.name(i)).append(": ").append(headers.value(i));
            }
        }
    }

    public static class Builder {
        private boolean loggable;
        /**
         * Defaults are BASIC, type 0 and the tags "Request" and "Response", with loggable false.
         */
        private Level level = Level.BASIC;
        private int type;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** The log level handed to the logger, such as Platform.INFO. */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
