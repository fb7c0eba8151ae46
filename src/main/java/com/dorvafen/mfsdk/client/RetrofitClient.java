/*
 * Builds a Retrofit instance over an OkHttp client that has a disk cache, a token interceptor, a
 * logging interceptor and fixed timeouts. Host choice lives in static fields. setBaseUrl sets
 * baseUrl and xtj_base from an MFHostType. getInstance rebuilds the shared instance when its
 * stored URL no longer matches baseUrl. mContext must be set before the first instance is built,
 * since every constructor reads its cache directory. Callers then pass an API interface to create
 * to get a proxy.
 */
package com.dorvafen.mfsdk.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dorvafen.mfsdk.client.converter.FastJsonConverterFactory;
import com.dorvafen.mfsdk.client.interceptor.TokenInterceptor;
import com.dorvafen.mfsdk.client.logging.Level;
import com.dorvafen.mfsdk.client.logging.LoggingInterceptor;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;

import retrofit2.Retrofit;

public class RetrofitClient {

    //  请求访问主机地址  如需调试，请调试时设置
    public static String baseUrl = "https://single.api.example";
    public static String xtj_base = "https://single.xtj.api.example";
    /**
     * Read by every constructor: only debug turns on request and response logging, so set the type
     * before building clients.
     */
    public static MFHostType mType = MFHostType.pro_hk;

    /**
     * The debug and default branches change only baseUrl, leaving xtj_base at its previous value.
     * A non-null mfsdk.baseUrl property then overrides both hosts whatever the type.
     */
    public static void setBaseUrl(MFHostType type){
        mType = type;
        switch (type){
            case pro_hk:
                baseUrl = "https://single.api.example";
                xtj_base = "https://single.xtj.api.example/";
                break;
            case pro_us_eu:
                baseUrl = "https://us.single.api.example";
                xtj_base = "https://us.xtj.api.example/";
                break;
            case debug:
               baseUrl = "https://sdkdev.api.example";
                break;
            default:
                baseUrl = "https://single.api.example";
                break;
        }
        // Points the SDK at another server, such as the local stand-in.
        String local = System.getProperty("mfsdk.baseUrl");
        if (local != null) {
            baseUrl = local;
            xtj_base = local;
        }
    }

    //缓存大小
    private static final int CACHE_SIZE = 10 * 1024 * 1024;
    //超时时间
    private static final int DEFAULT_TIMEOUT = 20;

    private File httpCacheDirectory;
    private OkHttpClient okHttpClient;
    private TokenInterceptor tokenInterceptor;

    public static Context mContext;

    private Cache cache = null;
    private Retrofit retrofit;

    //新建一个内部类
    private static class SingletonHolder {
        //单例
        @SuppressLint("StaticFieldLeak")
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    /**
     * Retrofit stores a path-less base URL with a trailing slash, so an unchanged bare-host
     * baseUrl equals the stored form minus "/". After setBaseUrl switches host the strings differ,
     * and a new client, with a new token interceptor, replaces the shared one.
     */
    public static RetrofitClient getInstance() {
        if (SingletonHolder.INSTANCE.retrofit != null) {
            if(!SingletonHolder.INSTANCE.retrofit.baseUrl().url().toString().equals(baseUrl + "/")){
                // 调试时可能切换hostUrl
                return SingletonHolder.INSTANCE = new RetrofitClient();
            }
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Always builds a fresh client that is never stored, with its own interceptor and cache; an
     * empty or null baseUrl falls back to the static one.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        return new RetrofitClient(baseUrl);
    }

    public static RetrofitClient getInstance(String baseUrl, Map<String, String> urlParams) {
        return new RetrofitClient(baseUrl, null, urlParams);
    }

    private RetrofitClient(){
        this(baseUrl,null,null);
    }

    private RetrofitClient(String baseUrl) {
        this(baseUrl,null,null);
    }

    /**
     * 完全自定义的构造方法, 灵活性
     *
     * @param baseUrl
     * @param headers
     * @param urlParams
     */
    private RetrofitClient(String baseUrl, Map<String, String> headers, Map<String, String> urlParams) {

        // baseUrl
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = RetrofitClient.baseUrl;
        }
        // 设置缓存路径
        if(httpCacheDirectory == null){
            // Throws if mContext has not been assigned yet.
            httpCacheDirectory = new File(mContext.getCacheDir(), "http_cache");
        }
        try {
            // 设置缓存
            if(cache == null) {
                // Capped at 10 MB. If creation fails, cache stays null and OkHttp runs with no
                // disk cache.
                cache = new Cache(httpCacheDirectory, CACHE_SIZE);
            }
        } catch (Exception e) {
            MLog.e("Could not create http cache", e);
        }
        // token、params和header拦截器
        tokenInterceptor = new TokenInterceptor();

        // 添加header
        if(headers != null) {
            // Extra headers and URL params are merged into the maps the interceptor exposes, on
            // top of whatever it already holds.
            tokenInterceptor.getHeaders().putAll(headers);
        }

        // 添加urlParams
        if(urlParams != null){
            tokenInterceptor.getUrlParams().putAll(urlParams);
        }
        // logging
        LoggingInterceptor logging = new LoggingInterceptor.Builder()
                .loggable(mType == MFHostType.debug)//改为true的时候表示可以打印请求日志,
                .setLevel(Level.BODY)
                .log(Platform.INFO)
                .request("Request")
                .response("Response")
                .build();
        // 初始化OkHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(tokenInterceptor)
                .addInterceptor(logging)
                .connectTimeout(RetrofitClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(RetrofitClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();

        // The token interceptor was added before logging, so logged requests already carry its
        // changes. Connect and write timeouts are 20 seconds, and the pool keeps up to 8 idle
        // connections for 15 seconds.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }



    /**
     * Changes made through this interceptor are lost when getInstance rebuilds the shared client,
     * because each constructor creates a new one.
     */
    public TokenInterceptor getTokenInterceptor() {
        return tokenInterceptor;
    }

    /**
     * 根据Api接口类生成Api对象
     *
     * @param service
     * @param <T>
     * @return
     */
    public <T> T create(final Class<T> service) {
        // Fails fast on null; otherwise Retrofit returns a proxy whose methods build Calls against
        // this client's base URL.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

}
