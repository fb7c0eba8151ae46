/*
 * Wraps every SDK server request. Each method copies its arguments and the static MFAppInfo fields
 * into an ApiInterface call, then enqueues it with the caller's callback. For signed requests it
 * first gathers the same fields, in send order, through fields() and passes that map to
 * Crypto.MakeSignature2. The xtj requests go to a second base URL and only log their outcome,
 * while notifyGp2 builds its form by hand with OkHttp. The MFAppInfo values are read at call time,
 * so they must be set before the calls that send them.
 */
package com.dorvafen.mfsdk.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.ApiInterface;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.tools.AppUtils;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.MLog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's server calls. Each fills the request from its arguments and MFAppInfo, signs the sent
 * fields with Crypto.MakeSignature2 where the request has a signature, and enqueues the callback.
 */
public class ApiService {

    public static final String SDK_VERSION = "1.0.0";
    /** The device type the server knows Android by. */
    private static final String DEVICE_TYPE = "0";
    /**
     * Sent as the platform in xtjInit, next to DEVICE_TYPE.
     */
    private static final String PLATFORM = "android";

    /** xtj calls only log their outcome. */
    private static final Callback<BaseResponse<String>> XTJ_LOG = new Callback<BaseResponse<String>>() {
        @Override
        public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
            // Retrofit's body() is null for a non-2xx response, hence the null guards on status
            // and message.
            BaseResponse<String> body = response.body();
            MLog.d("xtj", call.request().url(), response.code(), body == null ? null : body.getStatus(),
                    body == null ? null : body.getMessage());
        }

        @Override
        public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
            MLog.e("xtj", call.request().url(), t);
        }
    };

    public static void init(Activity activity, ApiCallback<BaseResponse<Init>> callback) {
        // Besides the app id it sends the version name read from the activity and SDK_VERSION; the
        // configuration comes back through the callback.
        api().init(MFAppInfo.appId, DEVICE_TYPE, AppUtils.getAppVersionName(activity), SDK_VERSION).enqueue(callback);
    }

    public static void xtjInit(Activity activity) {
        xtj().xtjInit(MFAppInfo.appId, DEVICE_TYPE, MFAppInfo.androidId, PLATFORM).enqueue(XTJ_LOG);
    }

    /** Reports an event with the user's server, role and new_role (data) to the xtj service. */
    public static void xtjEvent(Context context, String event, String data) {
        // new JSONObject(true) keeps insertion order, so the fields are serialized in the order
        // they are put.
        JSONObject json = new JSONObject(true);
        json.put("app_id", MFAppInfo.appId);
        json.put("uid", MFAppInfo.UID);
        json.put("server_id", MFAppInfo.sId);
        json.put("server_name", MFAppInfo.sName);
        json.put("role", MFAppInfo.role);
        json.put("new_role", data);
        // Null when no token is stored under "mfToken"; it is passed on as is.
        String token = ECache.get(context).getAsString("mfToken");
        xtj().xtjEvent(event, json.toJSONString(), token).enqueue(XTJ_LOG);
    }

    public static void getGpOrder(String sku, String token, String extraData, ApiCallback<BaseResponse<GPOrder>> callback) {
        // The signature covers these six fields in this order; changing a name, value or order
        // here without matching the gpOrder arguments makes it cover data other than what is sent.
        Map<String, Object> f = fields("uuid", MFAppInfo.UID, "product_id", sku, "device_type", DEVICE_TYPE,
                "app_id", MFAppInfo.appId, "token", token, "extInfo", extraData);
        api().gpOrder(MFAppInfo.UID, sku, DEVICE_TYPE, MFAppInfo.appId, token, extraData, Crypto.MakeSignature2(f))
                .enqueue(callback);
    }

    public static void autoLogin(Activity activity, String token, ApiCallback<BaseResponse<AutoLogin>> callback) {
        // fcm_token is signed last even though it is passed after the signature; the signed order
        // follows this map, not the parameter order.
        Map<String, Object> f = fields("token", token, "dv_id", MFAppInfo.androidId, "uaid", MFAppInfo.advertisingId,
                "fcm_token", MFAppInfo.fcmToken);
        api().autoLogin(token, MFAppInfo.androidId, MFAppInfo.advertisingId, Crypto.MakeSignature2(f), MFAppInfo.fcmToken)
                .enqueue(callback);
    }

    public static void visitorLogin(ApiCallback<BaseResponse<Register>> callback) {
        Map<String, Object> f = fields("app_id", MFAppInfo.appId, "device_id", MFAppInfo.androidId,
                "uaid", MFAppInfo.advertisingId);
        api().visitorLogin(MFAppInfo.appId, MFAppInfo.androidId, MFAppInfo.advertisingId, Crypto.MakeSignature2(f))
                .enqueue(callback);
    }

    public static void dorvaFenLogin(String account, String password, ApiCallback<BaseResponse<Register>> callback) {
        // The password is among the signed fields, with the app id and account before it.
        Map<String, Object> f = fields("app_id", MFAppInfo.appId, "account", account, "password", password);
        api().dorvaFenLogin(MFAppInfo.appId, account, password, Crypto.MakeSignature2(f)).enqueue(callback);
    }

    public static void signUp(String account, String password, String confirmPassword, String email,
                              ApiCallback<BaseResponse<Register>> callback) {
        Map<String, Object> f = fields("app_id", MFAppInfo.appId, "account", account, "password", password,
                "confirm_password", confirmPassword, "email", email, "device_id", MFAppInfo.androidId,
                "uaid", MFAppInfo.advertisingId);
        api().signUp(MFAppInfo.appId, account, password, confirmPassword, email, MFAppInfo.androidId,
                MFAppInfo.advertisingId, Crypto.MakeSignature2(f)).enqueue(callback);
    }

    public static void resetPassword(String email, ApiCallback<BaseResponse> callback) {
        // The only signed field is the email.
        api().resetPassword(email, Crypto.MakeSignature2(fields("email", email))).enqueue(callback);
    }

    /**
     * Posts the Google Play purchase for verification with a plain OkHttp call (the form of
     * ApiInterface.notifyGp), since the caller reads the raw body.
     */
    public static void notifyGp2(String originalJson, String signature, String orderId, okhttp3.Callback callback) {
        // The signature is computed over these five fields first and then added under "signature",
        // so it never covers itself.
        Map<String, Object> f = fields("originalJson", originalJson, "signatures", signature, "order_id", orderId,
                "s", signature, "app_id", MFAppInfo.appId);
        f.put("signature", Crypto.MakeSignature2(f));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> e : f.entrySet()) {
            // FormBody.Builder takes no null values, so null fields are left out of the form.
            if (e.getValue() != null) {
                body.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(RetrofitClient.baseUrl + "/rest/v2/pay/notify/GooglePlay")
                .post(body.build())
                .build();
        // A fresh OkHttpClient carries only OkHttp's default settings, and its callback runs on an
        // OkHttp worker thread rather than the main thread.
        new OkHttpClient().newCall(request).enqueue(callback);
    }

    public static void uploadLog(String originalJson, String signature, String orderId, long purchaseTime, String msg,
                                 ApiCallback<BaseResponse> callback) {
        // The time goes out as decimal digits, for example 1234 becomes "1234"; that same string
        // is both signed and sent as occured_time.
        String time = String.valueOf(purchaseTime);
        Map<String, Object> f = fields("originalJson", originalJson, "signatures", signature, "order_id", orderId,
                "error_detail", msg, "occured_time", time, "s", signature, "app_id", MFAppInfo.appId);
        api().uploadLog(originalJson, signature, orderId, msg, time, signature, MFAppInfo.appId, Crypto.MakeSignature2(f))
                .enqueue(callback);
    }

    /** deviceId is sent as device_id (the bridges pass ""), cacheId as cache_id. */
    public static void pushGameData(String deviceId, String cacheId, String json, ApiCallback<BaseResponse> callback) {
        // An empty deviceId is still signed and sent as an empty device_id.
        Map<String, Object> f = fields("app_id", MFAppInfo.appId, "device_id", deviceId, "cache_id", cacheId, "data", json);
        api().pushGameData(MFAppInfo.appId, deviceId, cacheId, json, Crypto.MakeSignature2(f)).enqueue(callback);
    }

    /** The first page of up to limit rows matching query, sorted by order. */
    public static void pullGameData(String deviceId, String query, int limit, MFSort order,
                                    ApiCallback<BaseResponse<GameCacheData>> callback) {
        // page is always 1, so only the first page is fetched; order.name() gives "asc" or "desc",
        // and both it and the integers are signed as given.
        Map<String, Object> f = fields("app_id", MFAppInfo.appId, "device_id", deviceId, "query", query,
                "page", 1, "size", limit, "sort", order.name());
        api().pullGameData(MFAppInfo.appId, deviceId, query, 1, limit, order.name(), Crypto.MakeSignature2(f))
                .enqueue(callback);
    }

    private static ApiInterface api() {
        // Uses getInstance() with no base URL, whereas xtj() names RetrofitClient.xtj_base; a new
        // proxy is created on every call.
        return RetrofitClient.getInstance().create(ApiInterface.class);
    }

    private static ApiInterface xtj() {
        return RetrofitClient.getInstance(RetrofitClient.xtj_base).create(ApiInterface.class);
    }

    /** The sent fields, name then value, in order; the map a signature is made over. */
    private static Map<String, Object> fields(Object... nameValues) {
        // LinkedHashMap keeps the order the names are given; a repeated name keeps its first
        // position with the later value, so fields("a", 1, "b", 2, "a", 3) gives {a=3, b=2}.
        Map<String, Object> map = new LinkedHashMap<>();
        // An odd count of arguments throws ArrayIndexOutOfBoundsException for the last name, and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }
}
