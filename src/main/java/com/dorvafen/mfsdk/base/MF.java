/*
 * Acts as the game-facing facade of the SDK: it starts the third-party SDKs, loads server
 * settings, runs login and Google Play billing, and handles sharing, cloud game data, feedback
 * pages and store rating. Most results are packed by eventListener into a Message, and the static
 * handler then updates shared state and calls the registered static callbacks. The state that
 * methods share lives in static fields here, in MFAppInfo and in the ECache entry "mfToken". That
 * entry is written by visitor login, read by auto-login, billing and feedback, and removed on
 * logout. The expected order is appInit from the Application, then MFInit from an Activity, then
 * login before billing, with onResume and onPause called from the Activity to start and stop
 * purchase polling.
 */
package com.dorvafen.mfsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.enums.GroupType;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.fcm.FcmPush;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.google.GameDataManager;
import com.dorvafen.mfsdk.listener.MEventListener;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPermissionCallback;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;
import com.dorvafen.mfsdk.listener.MShareCallback;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.AdvertisingIdClient;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.AppUtils;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.FileUtils;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.tools.Object2map;
import com.dorvafen.mfsdk.view.EvaluationDialog;
import com.dorvafen.mfsdk.view.MFActivity;
import com.dorvafen.mfsdk.view.MFNoticeDialog;
import com.dorvafen.mfsdk.view.floatbutton.FloatManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * MFGAME SDK.
 */
public class MF {

    /*Entrance Result Code*/
    public static final int ACTIVE = 0;
    /**
     * Event codes travel in Message.what; ACTIVE is posted once the advertising ID lookup
     * completes, but handleMessage has no case for it, so it reaches default and nothing runs.
     */
    public static final int INIT = 1;
    public static final int LOGIN = 2;
    public static final int PAY = 3;
    public static final int LOGOUT = 4;
    public static final int PERMISSION = 5;

    /**
     * Status values travel in Message.arg1; PAY events also use the status 2 for consume results,
     * which neither constant covers.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    /**
     * Request code for the LINE share intents; shareResults treats any result carrying this code
     * as a successful share.
     */
    private static final int SHARE_LINE_REQUEST_CODE = 2001;

    /**
     * A new Timer is created on each onResume and cancelled on onPause, so at most the latest one
     * is running if the two calls alternate.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Polling starts 2 s after onResume (2 * 1000 = 2000 ms) and then repeats every 60 s (60 *
     * 1000 = 60000 ms).
     */
    private static final long PERIOD = 60 * 1000;
    private static final long DELAY = 2 * 1000;

    /**
     * ECache key under which MFInit stores the server's Init data.
     */
    public static final String K_INIT = "init";

    /**
     * Static, so every MF instance shares the same login callback; login keeps the previous one
     * when passed null, while loginSilent replaces it even with null.
     */
    public static MLoginCallback loginCallback;

    public static MPaymentCallback paymentCallback;

    /**
     * Set by MFInit and by each onResume; googleBilling, verifyRegistrationReward and
     * showEvaluationDialog treat null as "not initialised", and openFeedback uses it as the
     * context.
     */
    public static Activity mActivity;
    /**
     * Selects the fallback when there is no cached token or server auto-login fails: true means
     * visitor login, false means the login screen.
     */
    private static boolean silence;

    private static MInitCallback initCallback;

    private static MLogoutCallback logoutCallback;

    private static MPermissionCallback permissionCallback;

    //return to MF invoke result
    //Handle all invoke result using this Callback
    public static MEventListener eventListener = new MEventListener() {

        @Override
        public void onEvent(int event, int status, int errCode, String message) {
            // Packing the result into a Message makes handleMessage run on the thread whose Looper
            // the handler was bound to when this class was loaded, instead of on the network or
            // billing thread that reported it.
            Message m = new Message();
            m.what = event;
            m.arg1 = status;
            m.arg2 = errCode;
            m.obj = message;
            handler.sendMessage(m);
            MLog.d("Handle Message", m);
        }
    };

    //Dispatches event results to the registered callbacks
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Dispatch on the event code; each case reads status from arg1, error or response code
            // from arg2 and the text payload from obj.
            switch (m.what) {
                case INIT:
                    // Only INIT failures arrive here; MFInit reports success by calling
                    // initCallback directly.
                    if (initCallback == null) {
                        return;
                    }
                    if (m.arg1 == SUCCESS) {
                        initCallback.onSuccess((String) m.obj);
                    } else {
                        initCallback.onFailed(m.arg2, (String) m.obj);
                    }
                    break;
                case LOGIN:
                    if (m.arg1 == SUCCESS) {
                        // The LOGIN success payload is JSON; its uuid and username are stored in
                        // MFAppInfo before any callback runs, and UID being non-empty is what the
                        // billing and evaluation guards check.
                        JSONObject object = JSONObject.parseObject((String) m.obj);

                        MFAppInfo.UID = object.getString("uuid");
                        MFAppInfo.userName = object.getString("username");

                        // The analytics customer and login event are recorded even when no login
                        // callback is registered.
                        EventInApp.setCustomer();
                        EventInApp.loginEvent(mActivity);
                        if (loginCallback != null)
                            loginCallback.onSuccess((String) m.obj);
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onFailed(m.arg2, (String) m.obj);
                        }
                    }
                    break;
                case PAY:
                    // A PAY result with no registered payment callback is dropped here, since
                    // nothing queues it.
                    if (paymentCallback == null) {
                        return;
                    }
                    // PAY status SUCCESS is a verified purchase and FAILED a failure. Any other value
                    // (2 from onConsumeFinished) reports a consume result, with the billing response
                    // code in arg2.
                    if (m.arg1 == SUCCESS) {
                        paymentCallback.onSuccess((String) m.obj);
                    } else if (m.arg1 == FAILED) {
                        paymentCallback.onFailed(m.arg2, (String) m.obj);
                    } else {
                        paymentCallback.onConsumeFinished((String) m.obj, m.arg2);
                    }
                    break;
                case LOGOUT:
                    // Logout clears the identity and the cached token, so the next autoLogin finds
                    // no token and falls back to visitor login or the login screen.
                    MFAppInfo.UID = null;
                    MFAppInfo.userName = null;

                    ECache.get(mActivity).remove("mfToken");
                    if (logoutCallback != null)
                        logoutCallback.onSuccess();
                    break;
                // A PERMISSION event only checks permissionCallback and then falls through to
                // default; no method of the callback is called either way.
                case PERMISSION:
                    if (permissionCallback == null) {
                        return;
                    }
                default:
                    break;

            }
        }
    };

    /**
     * Created anew by each Facebook share; shareResults forwards activity results to it so the
     * share callback can fire.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the callback from the latest share call only; each share method overwrites it.
     */
    private MShareCallback shareCallback;

    /**
     * Registered with BillingManagerNew in MFInit and again on every onResume; it turns billing
     * outcomes into PAY events so they pass through the handler.
     */
    private BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onVerifySuccess(String receipt) {
            if (eventListener == null) {
                return;
            }
            // Billing results become PAY events so they reach paymentCallback through the handler:
            // SUCCESS here, 2 for consume results, FAILED for errors.
            eventListener.onEvent(MF.PAY, MF.SUCCESS, 0, receipt);
        }

        @Override
        public void onConsumeFinished(String token, int responseCode) {
            if (eventListener == null) {
                return;
            }
            eventListener.onEvent(MF.PAY, 2, responseCode, token);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // This path bypasses the handler and calls paymentCallback directly, on whatever
            // thread BillingManagerNew reports the update from.
            if (paymentCallback == null) {
                return;
            }

            paymentCallback.onPurchasesUpdated(purchases);
        }

        @Override
        public void onError(int code, String message) {
            if (eventListener == null) {
                return;
            }
            eventListener.onEvent(MF.PAY, MF.FAILED, code, message);
        }
    };

    /**
     * Set MFGame sdk run environment.
     *
     * @param hostType Host environment
     */
    public void setEnv(MFHostType hostType) {
        // Selects the server host that RetrofitClient uses for the ApiService requests in this
        // class.
        RetrofitClient.setBaseUrl(hostType);
    }

    /**
     * appInit can make sure all the sdk init properly.
     *
     * @param mContext Pass the Application context.
     * @param appId    The appId assigned to the game
     */
    public void appInit(Application mContext, String appId) {
        // Delegates with a fixed AppsFlyer key string in place of a game-supplied one.
        appInit(mContext, appId, "YOUR_APPSFLYER_DEV_KEY");
    }

    public void appInit(Application mContext, String appId, String appsflyerAppId) {
        // Must come before setAndroidIdData below, which reads MFAppInfo.androidId that this call
        // fills in.
        initAndroidId(mContext);

        FirebaseApp.initializeApp(mContext);
        AppEventsLogger.activateApp(mContext, MFAppInfo.FB_ID);
        PlayGamesSdk.initialize(mContext);
        FcmPush.getToken(mContext);

        AppsFlyerLib.getInstance().init(appsflyerAppId, null, mContext);
        AppsFlyerLib.getInstance().start(mContext);
        AppsFlyerLib.getInstance().setAndroidIdData(MFAppInfo.androidId);

        // RetrofitClient keeps the Application context for the requests it builds.
        RetrofitClient.mContext = mContext;
        MFAppInfo.appId = appId;
        // The Facebook application ID is read from the manifest meta-data entry of that name.
        MFAppInfo.FB_ID = AndroidUtil.getMetaData(mContext, "com.facebook.sdk.ApplicationId");
    }

    private void initAndroidId(Context context) {
        // Set synchronously; the cache-data methods refuse to run while this value is null or
        // empty.
        MFAppInfo.androidId = AndroidUtil.getAndroidId(context);

        // The advertising ID is fetched asynchronously; only completion is signalled, as an ACTIVE
        // event that the handler ignores.
        AdvertisingIdClient.InitAdvId(context, new AdvertisingIdClient.OnAdvertisingCallback() {
            @Override
            public void onComplete() {
                eventListener.onEvent(MF.ACTIVE, SUCCESS, 0, "");
            }
        });
    }

    /**
     * @param activity     Current Activity
     * @param appId        The appId assigned to the game
     * @param clientId     The client key assigned to the game
     * @param initCallback After the init method finised the initialize action,then the method {@see initCallback#onSuccess(String)} will be recall
     */
    public void MFInit(Activity activity, String appId, String clientId, MInitCallback initCallback) {
        // Both are stored statically; from here on a non-null mActivity counts as "initialised"
        // for the other guards.
        mActivity = activity;
        MF.initCallback = initCallback;

        MFAppInfo.appId = appId;
        MFAppInfo.appKey = clientId;

        // The billing listener is attached before any purchase can start, so verify, consume and
        // error results are routed back as PAY events.
        BillingManagerNew.getInstance(activity).setBillingUpdatesListener(billingUpdatesListener);

        ApiService.init(activity, new ApiCallback<BaseResponse<Init>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Init>> response) {
                // On success the Init data is cached under K_INIT and its fields copied into
                // MFAppInfo, with null strings replaced by "" and null control flags by "0".
                if (response.body() != null) {
                    Init r = response.body().getData();
                    // A body without data is reported as an INIT failure with code 101 through the
                    // handler.
                    if (r == null) {
                        eventListener.onEvent(MF.INIT, MF.FAILED, 101, "Results is null");
                        return;
                    }
                    ECache.get(activity).put(K_INIT, response.body().getData());

                    MFAppInfo.facebookPage = r.facebook_page == null ? "" : r.facebook_page;
                    MFAppInfo.customerUrl = r.customer == null ? "" : r.customer;
                    MFAppInfo.userCenter = r.user_center == null ? "" : r.user_center;
                    MFAppInfo.gameHubUrl = r.gamehub_url == null ? "" : r.gamehub_url;

                    // Notice fields change only when the server sends a notice; a non-empty
                    // noticeContent makes autoLogin show the notice dialog instead of logging in
                    // when needNotice is set.
                    if (r.notice != null) {
                        MFAppInfo.noticeContent = r.notice.content == null ? "" : r.notice.content;
                        MFAppInfo.mHref = r.notice.href == null ? "" : r.notice.href;
                        MFAppInfo.mForce = r.notice.force == null ? "" : r.notice.force;
                    }

                    // The "0" defaults matter: cs_ctrl "0" makes openFeedback send the short URL,
                    // and assess_ctrl "0" turns off store rating and the evaluation dialog.
                    MFAppInfo.cs_ctrl = r.cs_ctrl == null ? "0" : r.cs_ctrl;
                    MFAppInfo.assess_ctrl = r.assess_ctrl == null ? "0" : r.assess_ctrl;
                    MFAppInfo.gamehub_ctrl = r.gamehub_show == null ? "0" : r.gamehub_show;

                    // Called directly rather than through the handler, and isSendBox is assigned
                    // only after it returns, so code inside this callback still sees the previous
                    // isSendBox.
                    initCallback.onSuccess("Success");

                    // True only on an exact string match, e.g. sandbox_version "1.2.0" with
                    // version name "1.2.0" is true, while "1.2" against "1.2.0" is false.
                    MFAppInfo.isSendBox = r.sandbox_version != null && r.sandbox_version.equals(AppUtils.getAppVersionName(activity));
                } else {
                    eventListener.onEvent(MF.INIT, MF.FAILED, 101, "Results is null");
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Init>> call, Throwable ex) {
                // Network or parsing failures become INIT failures with code 101 and the exception
                // message.
                eventListener.onEvent(MF.INIT, MF.FAILED, 101, ex.getMessage());
            }
        });

        // init all sdk
        AnalyticsInitialize.getInstance().initializeGameAnalytics(activity);
        ApiService.xtjInit(activity);

        // Checks Play Games sign-in only to log the player ID; the result does not affect SDK
        // login.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // isSuccessful is tested first because Task.getResult throws when the task failed.
                boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();

                if (isAuthenticated) {
                    PlayGames.getPlayersClient(activity).getCurrentPlayer()
                            .addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(Task<Player> task) {
                                    if (task.isSuccessful()) {
                                        MLog.d("Play Game ID: " + task.getResult().getPlayerId());
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Get Manage SkuPriceInfo
     *
     * @param context                 Current Context
     * @param skuList                 All Product ID
     * @param skuPriceInfoCallback    Success Callback {Return Map<productId,Price>}
     */
    public void getManageSkuPriceInfo(Context context, ArrayList<String> skuList, OnSkuPriceInfoCallback skuPriceInfoCallback) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        BillingManagerNew billingManagerNew = BillingManagerNew.getInstance((Activity) context);
        billingManagerNew.querySkuDetailsAsync(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> list) {
                // On OK each product maps to its formatted one-time price, e.g. a list with
                // "gem_100" yields {"gem_100": "$0.99"}; products the store does not return are
                // absent from the map.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, String> skuPriceInfo = new HashMap<>();
                    for (ProductDetails productDetails : list) {
                        skuPriceInfo.put(productDetails.getProductId(), productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                    skuPriceInfoCallback.onSuccess(skuPriceInfo);
                } else {
                    // Any non-OK response is passed to onField with the billing debug message.
                    skuPriceInfoCallback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Lets the game receive purchase updates and consume results without starting a purchase
     * through googleBilling.
     */
    public void setPaymentCallback(MPaymentCallback paymentCallback) {
        MF.paymentCallback = paymentCallback;
    }

    /**
     * @param context         Current Context
     * @param sku             The productId which you need pay
     * @param price           Product price
     * @param extraData       Extra data sent with the order request
     * @param paymentCallback Result callback
     */
    public void googleBilling(Context context, String sku, String price, String extraData, MPaymentCallback paymentCallback) {
        // Stored before the guards run, so even a call rejected below replaces the previous
        // payment callback.
        MF.paymentCallback = paymentCallback;

        // The init and login guards show a toast and return without calling the callback; only the
        // missing-token case reports FAILED through it.
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        String token = ECache.get(context).getAsString("mfToken");

        if (token == null || token.isEmpty()) {
            if (MF.paymentCallback != null) {
                MF.paymentCallback.onFailed(FAILED, "Token is empty");
            }
            return;
        }

        // Kept in static state; each billing call overwrites it, and verifyRegistrationReward sets
        // it to "0.0".
        MFAppInfo.PRODUCT_PRICE = price;
        // A server order is created first; on success GPBridgeActivity is started with the sku and
        // the server order_id, passed in the "extraData" extra.
        ApiService.getGpOrder(sku, token, extraData,
                new ApiCallback<BaseResponse<GPOrder>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<GPOrder>> response) {
                        if (response.body() == null ||
                                response.body().getData() == null) {
                            // Reported on the parameter callback directly, not through the
                            // handler.
                            paymentCallback.onFailed(FAILED, "Create order failed");
                            return;
                        }

                        Intent intent = new Intent(context, GPBridgeActivity.class);
                        // SINGLE_TOP keeps a second bridge activity from stacking when one is
                        // already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("sku", sku);
                        intent.putExtra("extraData", response.body().getData().order_id);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailed(Call<BaseResponse<GPOrder>> call, Throwable ex) {
                        MLog.e("PAY_GET_ORDER", ex.getMessage());
                        // Network failures use code 2, unlike the FAILED (1) used for an empty
                        // order response.
                        paymentCallback.onFailed(2, ex.getMessage());
                    }
                });
    }

    /**
     * Same guards as googleBilling, but for an existing Purchase: it creates a server order for
     * the purchase's first product, then hands the purchase to BillingManagerNew; failures are
     * only logged.
     */
    public void verifyRegistrationReward(Context context, Purchase purchase, String extraData) {
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        String token = ECache.get(context).getAsString("mfToken");

        if (token == null || token.isEmpty()) {
            MLog.e("Token is empty");
            return;
        }

        MFAppInfo.PRODUCT_PRICE = "0.0";
        // Only the first product of the purchase is used; an empty product list throws
        // IndexOutOfBoundsException here.
        ApiService.getGpOrder(purchase.getProducts().get(0), token, extraData,
                new ApiCallback<BaseResponse<GPOrder>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<GPOrder>> response) {
                        if (response.body() == null ||
                                response.body().getData() == null) {
                            MLog.e("PAY_GET_ORDER_REWARD", response.message());
                            return;
                        }
                        // The order ID is saved under the product ID before handlePurchase runs,
                        // so it is already stored when the purchase is processed.
                        BillingManagerNew.getInstance((Activity) context)
                                .saveOrderId(purchase.getProducts().get(0), response.body().getData().order_id);
                        BillingManagerNew.getInstance((Activity) context).handlePurchase(purchase);
                    }

                    @Override
                    public void onFailed(Call<BaseResponse<GPOrder>> call, Throwable ex) {
                        MLog.e("PAY_GET_ORDER_REWARD", ex.getMessage());
                    }
                });
    }

    /**
     * Passes the purchase straight to BillingManagerNew without creating a server order.
     */
    public void verifyManageProduct(Context context, Purchase purchase) {
        BillingManagerNew.getInstance((Activity) context)
                .handlePurchase(purchase);
    }

    /**
     * Consumes by purchase token; the outcome comes back through onConsumeFinished as a PAY event
     * with status 2 and the response code.
     */
    public void consumePurchase(Context context, Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        BillingManagerNew
                .getInstance((Activity) context)
                .consumeAsync(consumeParams, purchase.getProducts().get(0)
                );
    }

    /**
     * @param activity      Current Activity
     * @param loginCallback Result callback
     */
    public void login(Activity activity, MLoginCallback loginCallback) {
        if (loginCallback != null) {
            MF.loginCallback = loginCallback;
        }
        // Non-silent: when there is no token or auto-login fails, the login screen opens instead
        // of a visitor login.
        silence = false;
        autoLogin(activity);
    }


    public void loginSilent(Activity activity, MLoginCallback loginCallback) {

        MF.loginCallback = loginCallback;

        silence = true;
        autoLogin(activity);
    }

    public static void autoLogin(Activity activity) {

        // With a pending notice, the dialog is shown and this call returns without attempting
        // login.
        if (!MFAppInfo.noticeContent.isEmpty() && MFAppInfo.needNotice) {
            showNoticeDialog(activity);
            return;
        }

        // Written by visitorLogin and removed by logout; only null is tested below, so an empty
        // string is still sent to the server.
        final String token = ECache.get(activity).getAsString("mfToken");

        if (token != null) {

            ApiService.autoLogin(activity, token, new ApiCallback<BaseResponse<AutoLogin>>() {
                @Override
                public void onSuccess(Response<BaseResponse<AutoLogin>> response) {
                    // Login success.

                    try {
                        Map<String, Object> data = Object2map.objectToMap(response.body().getData());

                        // A null data map, or any exception such as a null body, ends login here
                        // with a failure event.
                        if (data == null) {
                            loginFailed(304, "Results is null");
                            return;
                        }
                        // The server signature is dropped, the token added, and a new signature
                        // computed over the map including the token; e.g. {uuid, username,
                        // signature} becomes {uuid, username, token, signature'}.
                        data.remove("signature");
                        data.put("token", token);
                        data.put("signature", Crypto.MakeSignature4(data));
                        // The JSON goes through the handler, which reads uuid and username from it
                        // before calling the login callback.
                        loginSuccess(JSON.toJSONString(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginFailed(304, e.getMessage());
                    }
                }

                @Override
                public void onFailed(Call<BaseResponse<AutoLogin>> call, Throwable ex) {
                    MLog.e("Auto login failure");
                    //自动登录请求错误，走静默登录请求
                    if (silence) {
                        visitorLogin(activity);
                    } else {
                        openLogin(activity);
                    }
                }
            });
        } else {
            MLog.w("Token is null");
            // With no cached token the same fallback applies as for a failed auto-login.
            if (silence) {
                visitorLogin(activity);
            } else {
                openLogin(activity);
            }
        }
    }

    public static void updateUserInfo(Context context, String server_id, String server_name, String role_name, boolean new_acc) {

        // Empty values take defaults: server ID "S1", server name the appId, role the userName;
        // openFeedback sends these when cs_ctrl is not "0". A null argument throws
        // NullPointerException on isEmpty.
        MFAppInfo.sId = server_id.isEmpty() ? "S1" : server_id;
        MFAppInfo.sName = server_name.isEmpty() ? MFAppInfo.appId : server_name;
        MFAppInfo.role = role_name.isEmpty() ? MFAppInfo.userName : role_name;
        MFAppInfo.isNewRole = new_acc;

        // The new-role flag is sent as the string "1" or "0".
        ApiService.xtjEvent(context, "entered", new_acc ? "1" : "0");
    }

    private static void showNoticeDialog(Activity activity) {
        new MFNoticeDialog(activity).show();
    }

    /**
     * visitor login
     */
    private static void visitorLogin(final Activity activity) {
        ApiService.visitorLogin(new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {

                // Every missing piece is reported as login failure 304.
                if (response == null || response.body() == null || response.body().getData() == null) {
                    loginFailed(304, "Results is null");
                    return;
                }

                /* 登录成功后token持久化 */
                ECache.get(activity).put("mfToken", response.body().getData().token);

                // new_ equal to 1 records a sign-up event before logging in.
                if (response.body().getData().new_ == 1) {
                    EventInApp.signUpEvent(activity);
                }

                autoLogin(activity);
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable ex) {
                loginFailed(304, "Visitor login failure");
            }
        });
    }

    /**
     * 打开登录界面
     *
     * @param context current context
     */
    public static void openLogin(Context context) {
        Intent login = new Intent(context, MFActivity.class);
        // The "V" extra selects which page MFActivity shows; openFeedback passes 107 instead.
        login.putExtra("V", 101);
        context.startActivity(login);
    }

    public static void loginFailed(int code, String desc) {
        // Login results go through eventListener so the handler updates MFAppInfo before callbacks
        // run.
        if (null != MF.eventListener) {
            MF.eventListener.onEvent(MF.LOGIN, MF.FAILED, code, desc);
        }
    }

    public static void loginSuccess(String extradata) {
        if (null != MF.eventListener) {
            MF.eventListener.onEvent(MF.LOGIN, MF.SUCCESS, 0, extradata);
        }
    }

    public void logout(MLogoutCallback logoutCallback) {
        MF.logoutCallback = logoutCallback;
        // Hides the float button first; the identity and token are cleared only when the handler
        // processes the LOGOUT message, so UID is still set right after this method returns.
        hideFloatButton();

        if (null != MF.eventListener) {
            MF.eventListener.onEvent(MF.LOGOUT, MF.SUCCESS, 0, "Success");
        }
    }

    /**
     * HIDE NAVIGATION Bar
     *
     * @param context Current context
     */
    public static void hideNav(Context context) {

        try {

            // KitKat and later get immersive sticky mode, older versions low-profile mode instead;
            // any exception, such as a non-Activity context failing the cast, is swallowed.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flag);

        } catch (Exception ex) {
            return;
        }
    }

    public void logEvent(Context context, String eventName) {
        // The public overloads pass true for the extra flag to the private ones, which cast the
        // context to Activity.
        logEvent(context, eventName, true);
    }

    private void logEvent(Context context, String eventName, boolean valToSum) {
        EventInApp.logEvent((Activity) context, eventName, valToSum);
    }

    public void logEvent(Context context, String eventName, int valueToSum) {
        logEvent(context, eventName, valueToSum, true);
    }

    private void logEvent(Context context, String eventName, int valueToSum, boolean isBatch) {
        EventInApp.logEvent((Activity) context, eventName, valueToSum, isBatch);
    }

    /**
     * When you call this method,you will see more log printing
     *
     * @param enable Enable log
     */
    public void setLogEnable(boolean enable) {
        MLog.init(enable);

        // The three Facebook logging behaviours below are added whether enable is true or false.
        AppsFlyerLib.getInstance().setDebugLog(enable);
        FacebookSdk.setIsDebugEnabled(enable);

        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }

    /**
     * Set login background pic
     *
     * @param url The pic url
     */
    public void setLoginBackground(String url) {
        // Null or empty values are ignored, so a previously set or default value is kept; the
        // three setters below follow the same rule.
        if (url == null || url.isEmpty()) {
            return;
        }
        MFAppInfo.mfLoginBackground = url;
    }

    /**
     * Set login logo pic
     *
     * @param url The pic url
     */
    public void setLoginLogo(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        MFAppInfo.mfLoginLogo = url;
    }

    /**
     * Set login button logo pic
     *
     * @param url The pic url
     */
    public void setLoginButtonLogo(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        MFAppInfo.mfLoginButtonLogo = url;
    }

    /**
     * Set login button text
     *
     * @param text The button text
     */
    public void setLoginButtonText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        MFAppInfo.mfLoginButtonText = text;
    }

    /**
     * Open the customer feedback page
     */
    public static void openFeedback() {

        // Uses mActivity as context, so MFInit or onResume must have run; an empty customerUrl
        // only shows a warning toast.
        if (MFAppInfo.customerUrl.isEmpty()) {
            String warn = AndroidUtil.getStringResource(mActivity, "warn_notice");
            Toast.makeText(mActivity, warn, Toast.LENGTH_SHORT).show();
        } else {
            String token = ECache.get(mActivity).getAsString("mfToken");
            Intent indexFeedback = new Intent(mActivity, MFActivity.class);

            // With cs_ctrl "0" the URL carries only app_id, the cached token and device_type=0,
            // e.g. customerUrl?app_id=12&token=abc&device_type=0; the token is not encoded, and a
            // missing token appears as the text null.
            if ("0".equals(MFAppInfo.cs_ctrl)) { /* 默认为0，表示不需要参数传递 */

                indexFeedback.putExtra("V", 107);
                indexFeedback.putExtra("R", MFAppInfo.customerUrl + "?" +
                        "app_id=" + MFAppInfo.appId +
                        "&token=" + token + "&device_type=0");
            } else {
                String role = MFAppInfo.role;
                // Otherwise role and server name fall back to userName and appId, and the text
                // values are URL-encoded, while app_id and uid are appended as they are.
                if (role.isEmpty()) {
                    /* 未进入游戏默认角色名设置为userName */
                    role = MFAppInfo.userName;
                }

                String server_name = MFAppInfo.sName;
                if (server_name.isEmpty()) {
                    /* 未进入游戏默认server_name设置为app_id值 */
                    server_name = MFAppInfo.appId;
                }

                indexFeedback.putExtra("V", 107);
                indexFeedback.putExtra("R", MFAppInfo.customerUrl + "?" +
                        "app_id=" + MFAppInfo.appId +
                        "&app_name=" + Uri.encode(AndroidUtil.getAppName(mActivity)) +
                        "&sname=" + Uri.encode(server_name) +
                        "&role=" + Uri.encode(role) +
                        "&uid=" + MFAppInfo.UID +
                        "&username=" + Uri.encode(MFAppInfo.userName));
            }
            indexFeedback.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(indexFeedback);
        }
    }

    /**
     * Open User Center Webpage
     */
    public static void openUserCenter() {
        // Both web pages are opened by FloatManager rather than here.
        FloatManager.getInstance().openUserCenter();
    }

    /**
     * Open Game Hub Webpage
     */
    public static void openGameHub() {
        FloatManager.getInstance().openGameHub();
    }

    /**
     * openStore
     */
    public static void evaluateByStore(Context context, String packageName) {
        // With assess_ctrl "0" nothing happens; otherwise the store details page opens for the
        // given package, or for this app when none is given.
        if (MFAppInfo.assess_ctrl.equals("0")) {
            return;
        }
        try {

            if (packageName == null || packageName.isEmpty()) {
                packageName = context.getPackageName();
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the Play Store package means it fails rather than opening
            // another app; the catch below prints that failure and drops it.
            goToMarket.setPackage("com.android.vending");
            // NEW_TASK allows a non-Activity context to start the intent.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showFloatButton(Context context) {
        FloatManager.getInstance().show(context);
    }

    public void hideFloatButton() {
        FloatManager.getInstance().hide();
    }

    public void showEvaluationDialog(final Context context, String title, String content, String cancel, String ok, final OnEvaluationDialogClickListener listener) {

        // Guards only show toasts and return; the listener hears nothing in those cases.
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }


        // When rating is turned off, the listener's onUnopened is called instead of showing the
        // dialog.
        if (MFAppInfo.assess_ctrl.equals("0")) {
            listener.onUnopened();
            return;
        }

        new EvaluationDialog(context, title, content, cancel, ok, listener).show();
    }

    public void openGroupPage(Context context, GroupType type) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        switch (type) {
            case facebook:
                List<String> packageString = new ArrayList<>(1);
                packageString.add("com.facebook.katana");

                // If the Facebook app is installed, the page opens through its deep link with the
                // page ID; otherwise the page URL from the manifest meta-data is used.
                if (AndroidUtil.searchPackageName(context, packageString)) {
                    intent.setData(Uri.parse("fb://page/" + AndroidUtil.getMetaData(context, "com.facebook.PAGE_ID")));
                } else {
                    intent.setData(Uri.parse(AndroidUtil.getMetaData(context, "com.facebook.PAGE_URL")));
                }
                break;
            case discord:
                intent.setData(Uri.parse(AndroidUtil.getMetaData(context, "com.discord.PAGE_URL")));
                break;
            // Other group types start the VIEW intent without any data.
            default:
                break;
        }
        context.startActivity(intent);
    }

    /**
     * Initialize onResume
     *
     * @param context Current Activity
     */
    public void onResume(Context context) {
        // Refreshing mActivity and the billing listener makes later callbacks and guards use the
        // activity that is now in front.
        mActivity = (Activity) context;

        if (null != billingUpdatesListener) {
            BillingManagerNew.getInstance((Activity) context).setBillingUpdatesListener(billingUpdatesListener);
        }

        // Each resume starts a fresh polling Timer; onPause must be called to cancel it.
        loopRequestPurchases((Activity) context);
    }

    /**
     * Initialize in onPause
     *
     * @param context Current Activity
     */
    public void onPause(Context context) {
        // Cancels the Timer created by the last onResume.
        stopLoopPurchases();
    }

    /**
     * setCacheDataWithCacheId
     *
     * @param cacheId  Your cacheData cacheId
     * @param serverId Your cacheData's server id
     * @param json     Your cacheData content
     * @param callback Request callback
     */
    public void mfSetCachedataWithCacheId(String cacheId, String serverId, String json, MPushDataCallback callback) {
        // androidId is only set by appInit and appId by appInit or MFInit; either missing fails
        // with code 2 before any request.
        if (MFAppInfo.androidId == null || MFAppInfo.androidId.isEmpty()) {
            callback.onFailure(2, "Call appInit first");
            return;
        }

        if (MFAppInfo.appId == null || MFAppInfo.appId.isEmpty()) {
            callback.onFailure(2, "Call MFInit first");
            return;
        }

        ApiService.pushGameData(cacheId, serverId, json, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Only message code 10010 counts as a successful push; any other code is passed on
                // with the server message.
                if (response.body().getMessageCode() == 10010) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse> call, Throwable ex) {
                // Network failures use code 2, the same as the guard failures.
                callback.onFailure(2, ex.getMessage());
            }
        });
    }

    /**
     * Get cacheData with cacheId
     *
     * @param cacheId  Your cacheData cacheId
     * @param sId      Your cacheData's server id
     * @param limit    Pull how many of your data
     * @param order    {@link MFSort}
     * @param callback Request callback
     */
    public void mfGetCacheDataWithQuery(String cacheId, String sId, int limit, MFSort order, MPullDataCallback callback) {

        if (MFAppInfo.androidId == null || MFAppInfo.androidId.isEmpty()) {
            callback.onFailure(2, "Call appInit first");
            return;
        }

        if (MFAppInfo.appId == null || MFAppInfo.appId.isEmpty()) {
            callback.onFailure(2, "Call MFInit first");
            return;
        }

        ApiService.pullGameData(cacheId, sId, limit, order, new ApiCallback<BaseResponse<GameCacheData>>() {
            @Override
            public void onSuccess(Response<BaseResponse<GameCacheData>> response) {
                // Only message code 10020 counts as success, passing the more flag and the data
                // list from the response.
                if (response.body().getMessageCode() == 10020) {
                    callback.onSuccess(response.body().getData().getMore(), response.body().getData().getData());
                } else {
                    callback.onFailure(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<GameCacheData>> call, Throwable ex) {
                callback.onFailure(2, ex.getMessage());
            }
        });
    }

    /**
     * @param activity Current Activity
     * @param callback Request callback
     */
    public void googleGameSignIn(Activity activity, GameDataManager.MGoogleGameSignInCallBack callback) {
        // The Play Games save methods below all delegate to the GameDataManager singleton.
        GameDataManager.getInstance().googleGameSignIn(activity, callback);
    }

    /**
     * @param activity    Current Activity
     * @param displayName DisPlayName
     * @param description Description
     * @param data        Data
     * @param image       Image
     * @param callback    Request callback
     */
    public void saveGameData(Activity activity, String displayName, String description, String data, Bitmap image, GameDataManager.MSaveGameDataCallback callback) {
        GameDataManager.getInstance().saveGameData(activity, displayName, description, data, image, callback);
    }


    /**
     * @param activity     Current Activity
     * @param snapshotName Game SaveName
     * @param callback     Request callback
     */
    public void loadGameData(Activity activity, String snapshotName, GameDataManager.MLoadGameDataCallback callback) {
        GameDataManager.getInstance().loadGameData(activity, snapshotName, callback);
    }

    /**
     * @param activity    Current activity
     * @param title       Activity title
     * @param maxSnapshot Pull how many of your data
     * @param callback    Result Callback
     */
    public void openGameDataUi(Activity activity, String title, int maxSnapshot, GameDataManager.MGameDataSelectedCallback callback) {
        GameDataManager.getInstance().showSavedGamesUI(activity, title, maxSnapshot, callback);
    }

    /**
     * @param activity    Current activity
     * @param requestCode onActivityResultRequestCode
     * @param resultCode  onActivityResultResultCode
     * @param data        onActivityResultData
     */
    public void onGameDataSelectResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult so a selection made in the UI from
        // openGameDataUi reaches its callback.
        GameDataManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * @param activity Current activity
     * @param text     Share text
     * @param callback Share callback
     */
    public void shareTextToLine(Activity activity, String text, MShareCallback callback) {
        shareCallback = callback;

        String content = null;
        try {
            // URLEncoder turns spaces into plus signs, e.g. "Hi there" becomes "Hi+there"; UTF-8
            // is a standard charset, so the catch is not expected to run.
            content = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri uri = Uri.parse("https://line.me/R/share?" + "text=" + content);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The LINE result is not inspected; shareResults reports success for any result with this
        // request code.
        activity.startActivityForResult(intent, SHARE_LINE_REQUEST_CODE);
    }

    /**
     * @param activity Current activity
     * @param path     Share image path
     * @param callback Share callback
     */
    public void shareImageToLine(Activity activity, Uri path, MShareCallback callback) {
        shareCallback = callback;

        String fullPath;
        // The file path is resolved by a different helper below KitKat and inserted into the share
        // URL without encoding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            fullPath = FileUtils.getDataColumn(activity, path, null, null);
        } else {
            fullPath = FileUtils.getFilePathFromUri(activity, path);
        }

        Uri uri = Uri.parse("https://line.me/R/share?image=" + fullPath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivityForResult(intent, SHARE_LINE_REQUEST_CODE);
    }

    /**
     * @param activity Current activity
     * @param path     Share image path
     * @param callback Share callback
     */
    public void shareImageToFacebook(Activity activity, Uri path, MShareCallback callback) {
        shareCallback = callback;

        try {
            // The Uri is decoded into a Bitmap and shared through the Bitmap overload; an
            // IOException is only printed, and the callback is not called.
            shareImageToFacebook(activity, MediaStore.Images.Media.getBitmap(activity.getContentResolver(), path), callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param activity Current activity
     * @param image    Share image
     * @param callback Share callback
     */
    public void shareImageToFacebook(Activity activity, Bitmap image, MShareCallback callback) {
        shareCallback = callback;

        // A fresh CallbackManager per share; the callback registered below fires only once
        // shareResults forwards the activity result to it.
        callbackManager = CallbackManager.Factory.create();
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        SharePhotoContent share = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(share, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * @param requestCode onActivityResultRequestCode
     * @param resultCode  onActivityResultResultCode
     * @param data        onActivityResultData
     */
    public void shareResults(int requestCode, int resultCode, Intent data) {
        // Must be called from onActivityResult; without a stored share callback the result is
        // logged and ignored.
        if (shareCallback == null) {
            MLog.e("SHARE", "ShareCallback is null");
            return;
        }

        // LINE shares count as successful whatever the result code.
        if (requestCode == SHARE_LINE_REQUEST_CODE) {
            shareCallback.onSuccess();
            return;
        }

        // Any other request code goes to the Facebook CallbackManager, which calls the callback
        // registered in shareImageToFacebook.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param activity Current activity
     */
    private void loopRequestPurchases(final Activity activity) {
        mTimer = new Timer();
        // The task runs on the Timer's own background thread, not the UI thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Re-check purchase
                BillingManagerNew.getInstance(activity).queryPurchases();
            }
        };
        // Runs queryPurchases 2000 ms after scheduling and then every 60000 ms until cancel.
        mTimer.schedule(mTimerTask, DELAY, PERIOD);
    }

    /**
     * Stop query google play purchases
     */
    private void stopLoopPurchases() {
        // A cancelled Timer cannot be reused, so the next onResume creates a new one.
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    /**
     * Result of getManageSkuPriceInfo: onField receives a Throwable carrying the billing debug
     * message, and onSuccess the map from product ID to formatted price.
     */
    public interface OnSkuPriceInfoCallback {

        void onField(Throwable th);

        void onSuccess(Map<String, String> info);
    }
}
