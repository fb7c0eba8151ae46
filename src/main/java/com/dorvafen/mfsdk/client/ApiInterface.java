/*
 * Declares the HTTP endpoints as a Retrofit interface. Every method is a form-encoded POST, and
 * its @Field names are the exact keys sent. Renaming a Java parameter changes nothing on the wire.
 * Paths start with "/", so Retrofit resolves them against the host root, and the same interface
 * works with whichever RetrofitClient creates it. Methods returning BaseResponse types suit
 * ApiCallback, which checks status and signature. Those returning Call<String> suit
 * ApiStringCallback, which passes the raw body through.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("/rest/v2/init")
    Call<BaseResponse<Init>> init(@Field("app_id") String app_id, @Field("device_type") String device_type, @Field("version") String version, @Field("sdk_version") String sdk_version);

    /**
     * Unlike init, this sends device_id and platform instead of the version pair, and its data
     * comes back as a plain String inside BaseResponse.
     */
    @FormUrlEncoded
    @POST("/api/v1/service/init")
    Call<BaseResponse<String>> xtjInit(@Field("app_id")String app_id, @Field("device_type")String device_type, @Field("device_id")String device_id, @Field("platform")String platform);

    @FormUrlEncoded
    @POST("/api/v1/service/event")
    Call<BaseResponse<String>> xtjEvent(@Field("event")String event, @Field("data")String data, @Field("token")String token);

    /**
     * Same path and fields as dorvaFenLogin; only the response type differs, this one yielding the
     * raw body as a String.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<String> login(@Field("app_id") String app_id, @Field("account") String account, @Field("password") String password, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<BaseResponse<Register>> dorvaFenLogin(@Field("app_id") String app_id, @Field("account") String account, @Field("password") String password, @Field("signature") String signature);

    /**
     * Facebook and Google sign-in send identical fields, differing only in path.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_facebook")
    Call<BaseResponse<Register>> facebookLogin(@Field("account") String account, @Field("device_type") String device_type, @Field("email") String email, @Field("name") String name, @Field("app_id") String app_id, @Field("uaid") String uaid, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("/rest/v2/passport/login_google")
    Call<BaseResponse<Register>> googleLogin(@Field("account") String account, @Field("device_type") String device_type, @Field("email") String email, @Field("name") String name, @Field("app_id") String app_id, @Field("uaid") String uaid, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("/rest/v2/passport/signup")
    Call<BaseResponse<Register>> signUp(@Field("app_id") String app_id, @Field("account") String account, @Field("password") String password, @Field("confirm_password") String confirm_password, @Field("email") String email, @Field("device_id") String device_id, @Field("uaid") String uaid, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("/rest/v2/passport/try")
    Call<BaseResponse<Register>> visitorLogin(@Field("app_id") String app_id, @Field("device_id") String device_id, @Field("uaid") String uaid, @Field("signature") String signature);

    /**
     * Returns a BaseResponse with no data type, so only status and message are meaningful to
     * callers.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/reset")
    Call<BaseResponse> resetPassword(@Field("email") String email, @Field("signature") String signature);

    /**
     * Posts to the /rest/v2/ root itself, and the device id goes out under the key dv_id, not
     * device_id.
     */
    @FormUrlEncoded
    @POST("/rest/v2/")
    Call<BaseResponse<AutoLogin>> autoLogin(@Field("token") String token, @Field("dv_id") String dv_id, @Field("uaid")String uaid, @Field("signature")String signature, @Field("fcm_token")String fcm_token);

    @FormUrlEncoded
    @POST("/rest/v2/order/create")
    Call<BaseResponse<GPOrder>> gpOrder(@Field("uuid")String uuid, @Field("product_id")String product_id, @Field("device_type")String device_type, @Field("app_id")String app_id,
                                    @Field("token")String token, @Field("extInfo")String extInfo, @Field("signature")String signature);

    @FormUrlEncoded
    @POST("/rest/v2/pay/notify/GooglePlay")
    Call<String> notifyGp(@Field("originalJson")String originalJson, @Field("signatures")String signatures, @Field("order_id")String order_id,
                          @Field("s")String signature, @Field("app_id")String app_id, @Field("signature")String signature2);

    /**
     * Same key layout as notifyGp plus error_detail and occured_time; oc_time is sent under
     * occured_time as spelled.
     */
    @FormUrlEncoded
    @POST("/rest/v2/log/android")
    Call<BaseResponse> uploadLog(@Field("originalJson")String originalJson, @Field("signatures")String signatures, @Field("order_id") String order_id, @Field("error_detail")String error_detail,
                                 @Field("occured_time")String oc_time, @Field("s")String signature, @Field("app_id")String app_id, @Field("signature")String signature2);

    @FormUrlEncoded
    @POST("/rest/v2/client/cache/set")
    Call<BaseResponse> pushGameData(@Field("app_id")String app_id, @Field("device_id")String device_id, @Field("cache_id")String cache_id,
                                    @Field("data")String data, @Field("signature")String signature);

    @FormUrlEncoded
    @POST("/rest/v2/client/cache/get")
    Call<BaseResponse<GameCacheData>> pullGameData(@Field("app_id")String app_id, @Field("device_id")String device_id, @Field("query")String query, @Field("page")int page, @Field("size")int size,
                                                    @Field("sort")String sort, @Field("signature")String signature);

    /**
     * xtjEvent, eventLog and simpleEventLog all post to this path with different field sets: data
     * with token, data with sign, or app_id with sign and no data.
     */
    @FormUrlEncoded
    @POST("/api/v1/service/event")
    Call<BaseResponse> eventLog(@Field("event")String event, @Field("data") String data, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/api/v1/service/event")
    Call<String> simpleEventLog(@Field("app_id")String app_id, @Field("event")String event, @Field("sign")String sign);

}
