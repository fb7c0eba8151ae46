/*
 * Wraps the Play Billing client for one activity. googleBilling stores the caller's order id in
 * the default SharedPreferences under the product id, looks the product up first as a one-time
 * item and then as a subscription, and launches the billing flow. Results reach onPurchasesUpdated
 * and go on to the BillingUpdatesListener; handlePurchase, called from outside this class, sends
 * purchased items with their order id to the server and, on an "ok" reply, consumes them, records
 * a pay event and clears the stored id. Each billing call is wrapped in a Runnable and run through
 * executeServiceRequest, which connects first when needed. setBillingUpdatesListener must be
 * called before any callback fires, because the listener is used without a null check.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManagerNew implements PurchasesUpdatedListener {
    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        /**
         * Fires on every successful connection, including each reconnect made by
         * executeServiceRequest, not only the first.
         */
        void onBillingClientSetupFinished();

        /**
         * Called only after a consume returns OK, with the purchase token and that OK code.
         */
        void onConsumeFinished(String token, int result);

        /**
         * Gets billing response codes from the billing library, or the HTTP status code when the
         * server does not answer "ok" in dealPaySuccess.
         */
        void onError(int code, String message);

        /**
         * Receives purchases from the purchase flow, from queryPurchases after ITEM_ALREADY_OWNED,
         * and from history restore; the manager does not verify them at this point.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * Receives the first product id of a purchase that the server accepted with "ok".
         */
        void onVerifySuccess(String sku);
    }

    /**
     * This listener will notify the BillingManager that the Google Play service is connected,
     * so it can notify 'onConnect' listener that can start making request to the Play service.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    private static final String TAG = "BillingManager";
    private BillingClient mBillingClient;
    /**
     * True from a successful setup until a disconnect; it decides whether executeServiceRequest
     * runs a request at once or reconnects first.
     */
    private boolean mIsServiceConnected;
    /**
     * Stays -1 until the first setup callback, then holds the latest setup result code, whether OK
     * or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private BillingUpdatesListener mBillingUpdatesListener;
    private final Activity mActivity;
    /**
     * Purchases passed to handlePurchase; emptied whenever a fresh queryPurchases result comes in.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Tokens whose consume returned OK; created on the first consumeAsync call and used to skip
     * consuming a token a second time.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Set only by getInstance; volatile so other threads see the assigned reference.
     */
    private static volatile BillingManagerNew mBillingManager;

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Constructor for billing manager, wraps the whole interaction with Play Billing library
     */
    public BillingManagerNew(Activity activity) {
        MLog.d(TAG, "Creating Billing client.");
        mActivity = activity;
        // With pending purchases enabled, purchases in a pending state can be delivered;
        // verifyValidDate acts only on those already in the PURCHASED state.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this)
                .enablePendingPurchases().build();
    }

    /**
     * Later calls return the instance built first and ignore the activity passed, so the manager
     * keeps the activity it was created with.
     */
    public static BillingManagerNew getInstance(Activity activity) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManagerNew(activity);
        }
        return mBillingManager;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static BillingManagerNew getManager() {
        return mBillingManager;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        //如果支付成功，并且支付信息集合不为空
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            //走回调进行具体业务处理
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel is passed on as an error carrying the USER_CANCELED code.
            mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            MLog.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned, so owned purchases are queried again and come back
            // through this method as an OK result, reaching the listener's onPurchasesUpdated.
            queryPurchases();
        } else {
            // An OK result with a null purchase list also ends up here and is reported with the OK
            // code.
            MLog.i(TAG, "onPurchasesUpdated() got unknown responseCode: " + billingResult.getResponseCode());
            mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * set new purchase updates listener
     */
    public BillingManagerNew setBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        mBillingUpdatesListener = billingUpdatesListener;
        // Returns the static instance rather than this; the two are the same only when this object
        // came from getInstance.
        return mBillingManager;
    }

    /**
     * 谷歌支付之前调用，用于先查看此商品是否存在，若存在才调用支付，不存在则不调用支付
     */
    public void googleBilling(String sku, String orderId) {
        // Saved before the lookup so that a purchase without a developer payload can be matched to
        // this order later; a second order for the same product overwrites the first.
        saveOrderId(sku, orderId);
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        // Tries the id as a one-time product first, then as a subscription. Only when both lookups
        // fail is the screen's listener told, with the subscription lookup's result.
        querySkuDetailsAsync(BillingClient.ProductType.INAPP, skuList,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                        // An OK result with an empty list means the id is unknown as a one-time
                        // product, so the subscription lookup follows.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                            initiatePurchaseFlow(skuDetailsList, BillingClient.ProductType.INAPP);
                        } else {
                            querySkuDetailsAsync(BillingClient.ProductType.SUBS, skuList,
                                    new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                                                initiatePurchaseFlow(skuDetailsList, BillingClient.ProductType.SUBS);
                                            } else {
                                                mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param skuDetailsList 商品列表
     * @param itemType       商品类型，一次性商品或是订阅商品
     */
    public void initiatePurchaseFlow(final List<ProductDetails> skuDetailsList, final String itemType) {
        initiatePurchaseFlow(skuDetailsList, null, itemType);
    }

    public void initiatePurchaseFlow(final List<ProductDetails> skuDetailsList, final ArrayList<String> oldSkus, final String itemType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));

                List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>(skuDetailsList.size());
                for (ProductDetails productDetails : skuDetailsList) {
                    products.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                }

                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build();
                // The outcome of the flow arrives later in onPurchasesUpdated, through the
                // listener set in the constructor.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Exposes the activity that is used for preferences and for the pay event.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        MLog.d(TAG, "Destroying the manager.");

        // The client is ended and dropped only when it is ready; otherwise it is kept as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final ProductDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Every id in the list is queried with the same product type.
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>(skuList.size());
                for (String sku : skuList) {
                    //goods 商品
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku).setProductType(itemType).build());
                }
                QueryProductDetailsParams.Builder paramsBuilder =
                        QueryProductDetailsParams.newBuilder();
                paramsBuilder.setProductList(productList);
                // Passes the billing result and product list straight to the caller's listener.
                mBillingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        listener.onProductDetailsResponse(billingResult, list);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * 消耗商品并发消息告知应用
     *
     * @param consumeParams 消耗数据
     * @param sku           商品ID，用于清空其保存的订单ID
     */
    public void consumeAsync(final ConsumeParams consumeParams, String sku) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // On the first call the set is created empty, so the duplicate check cannot match
            // anything yet.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            MLog.i(TAG, "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                //消费成功后记录
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
                    //清空保存的orderId
                    saveOrderId(sku, "");
                    // A consume that is not OK calls no listener and leaves the order id stored,
                    // so it can still be found for this product later.
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handles the purchase
     *
     * @param purchase Purchase to be handled
     */
    public void handlePurchase(Purchase purchase) {
        MLog.d(TAG, "HandlePurchase : Got a purchase: " + purchase);

        // A purchase already in the list is not added again, but verification below runs on every
        // call.
        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }
        verifyValidDate(purchase);
    }

    /**
     * 已购买状态的订单交给服务器验证
     */
    private void verifyValidDate(Purchase purchase) {
        //PURCHASED
        //PENDING
        //UNSPECIFIED_STATE
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Logs the purchase time in the device's default locale.
            MLog.i(TAG, "chaseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
            MLog.i(TAG, "Start deal pay success");
            // Pending and unspecified purchases are left alone until a later call sees them as
            // PURCHASED.
            dealPaySuccess(purchase);
        }
    }

    private void dealPaySuccess(final Purchase purchase) {
        // The developer payload is used as the order id when it is present; when it is empty, the
        // id that googleBilling saved under the first product id is used instead.
        String orderId = purchase.getDeveloperPayload();
        if (orderId.isEmpty()) {
            orderId = loadOrderId(purchase.getProducts().get(0), "");
        }
        // With no order id from either source nothing is sent, and the purchase stays unconsumed.
        if (orderId == null || orderId.isEmpty()) {
            MLog.e(TAG, "Order id do not exist");
        } else {
            final String finalOrderId = orderId;
            // The server receives the purchase's original JSON, its signature and the order id.
            ApiService.notifyGp2(purchase.getOriginalJson(), purchase.getSignature(), orderId, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is logged and reported to the server through uploadLog,
                    // whose reply can still lead to a consume.
                    MLog.e(TAG, "DealPayFailed message: " + e.getMessage());
                    uploadLog(purchase, "Notify order onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a body that reads exactly "ok" counts as accepted; any other body, even
                    // with HTTP 200, becomes an error with the HTTP status code. The body can be
                    // read only once.
                    if (response.body().string().equals("ok")) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Uses the first product id, so a successful consume also clears that
                        // product's stored order id.
                        consumeAsync(consumeParams, purchase.getProducts().get(0));
                        // A PRODUCT_PRICE that is not a number counts as 0 for the pay event.
                        double value = 0;
                        try {
                            value = Double.parseDouble(MFAppInfo.PRODUCT_PRICE);
                        } catch (NumberFormatException e) {
                            MLog.e(TAG, "Price is not a number: " + MFAppInfo.PRODUCT_PRICE);
                        }
                        // 订单监听
                        EventInApp.payEvent(getContext(), finalOrderId, purchase, value);
                        MLog.i(TAG, "DealPaySuccess");
                        mBillingUpdatesListener.onVerifySuccess(purchase.getProducts().get(0));
                    } else {
                        mBillingUpdatesListener.onError(response.code(), response.message());
                        // A rejected purchase is reported to the server as well, and that reply
                        // decides whether it gets consumed.
                        uploadLog(purchase, "Notify order fail");
                    }
                }
            });
        }
    }

    /**
     * Returns the JSON with developerPayload set to orderId, or the input unchanged if it cannot
     * be parsed as JSON.
     */
    private String addPayload(String originalJson, String orderId) {
        try {
            JSONObject jsonObject = new JSONObject(originalJson);
            jsonObject.put("developerPayload", orderId);
            originalJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }

    private void uploadLog(final Purchase purchase, String msg) {
        // The stored order id for the first product, or an empty string if there is none.
        String orderId = loadOrderId(purchase.getProducts().get(0), "");
        ApiService.uploadLog(purchase.getOriginalJson(), purchase.getSignature(), orderId, purchase.getPurchaseTime(), msg,
                new ApiCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(retrofit2.Response<BaseResponse> response) {
                        try {
                            // Only a reply with message code 10770 leads to a consume.
                            if (response.body().getMessageCode() == 10770) {
                                MLog.i(TAG, "Upload log success");
                                // Only a purchase that is not acknowledged is consumed here.
                                if (!purchase.isAcknowledged()) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    consumeAsync(consumeParams, purchase.getProducts().get(0));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the reply, such as a missing body, is
                            // logged and then ignored.
                            MLog.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(retrofit2.Call call, Throwable error) {
                        MLog.e(TAG, error.getMessage());
                    }
                });
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(final BillingResult result, final List<Purchase> res) {
        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        onPurchasesUpdated(result, res);
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        // A synchronous check that needs a connected client, since it is not routed through
        // executeServiceRequest.
        final BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            MLog.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Start time for both elapsed-time log lines.
                long time = System.currentTimeMillis();
                QueryPurchasesParams queryInApp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(queryInApp, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> res) {
                        MLog.i(TAG, "Querying purchases" + "Result code: " + billingResult.getResponseCode()
                                + " res: " + res.size());
                        MLog.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                                + "ms");
                        // If there are subscriptions supported, we add subscription rows as well
                        //首先判断是否支持了订阅，我们才去查询订阅商品
                        if (areSubscriptionsSupported()) {
                            QueryPurchasesParams querySub = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                            mBillingClient.queryPurchasesAsync(querySub, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> subsRes) {
                                    MLog.i(TAG, "Querying subscriptions result code: "
                                            + billingResult.getResponseCode()
                                            + " res: " + subsRes.size());
                                    MLog.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                            + (System.currentTimeMillis() - time) + "ms");
                                    // The subscriptions are appended to the in-app list, so the
                                    // listener gets both in one list.
                                    res.addAll(subsRes);
                                    // Sent through onPurchasesUpdated, so a non-OK code here
                                    // reaches the listener's onError.
                                    onQueryPurchasesFinished(billingResult, res);
                                }
                            });
                        } else {
                            onQueryPurchasesFinished(billingResult, res);
                        }

                    }
                });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * 用于还原支持非消耗品
     */
    public void queryPurchasesHistory() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Looks only at one-time products.
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
                        // A non-OK or null result notifies no one.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null) {
                            List<Purchase> purchases = new ArrayList<>();
                            for (PurchaseHistoryRecord purchaseHistoryRecord : records) {
                                try {
                                    // Each history record is rebuilt as a Purchase from its JSON
                                    // and signature; a record that cannot be parsed is logged and
                                    // skipped.
                                    purchases.add(new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature()));
                                } catch (JSONException e) {
                                    MLog.e("Purchase JSONException", e.getMessage());
                                }
                            }
                            // Passed through the same path as new purchases; unlike
                            // queryPurchases, mPurchases is not cleared first.
                            onPurchasesUpdated(billingResult, purchases);
                        }

                    }
                });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Start a connection to the play store
     *
     * @param executeOnSuccess 需要进行请求的任务
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        MLog.d(TAG, "Starting setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            /**
             * Called to notify that setup is complete.
             *
             * @param billingResult The billing result of the setup. If successful, will return an
             *                      OK response code.
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MLog.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // On any non-OK setup result the listener is not called and the queued request is
                // dropped.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Notifying the listener that billing client is ready
                    mIsServiceConnected = true;
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // IAB is ready there.
                    if (executeOnSuccess != null) {
                        // The queued request runs only after the listener has been told that setup
                        // is finished.
                        executeOnSuccess.run();
                    }
                }
                // Recorded after the success handling, for OK and failed setups alike.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            /**
             * Called to notify that the connection to the billing service was lost.
             */
            @Override
            public void onBillingServiceDisconnected() {
                // The next request through executeServiceRequest will reconnect before it runs.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Every billing request in this class goes through here; when a reconnect fails, the request
     * is dropped with no callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            // If billing service was connected, we can execute the request directly
            runnable.run();
        } else {
            // If billing service is not connected, we try to reconnect it
            // Then we execute our runnable after we reconnect successfully
            startServiceConnection(runnable);
        }
    }

    /**
     * 存储OrderId
     */
    public boolean saveOrderId(String key, String orderId) {
        // apply writes in the background, so true means the write was queued, not that it has
        // finished.
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (pre != null) {
            SharedPreferences.Editor editor = pre.edit();
            editor.putString(key, orderId);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * 读取OrderId
     */
    private String loadOrderId(String key, String defaultOrderId) {
        // Returns the default when no id is stored for the product.
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (pre != null) {
            return pre.getString(key, defaultOrderId);
        }

        return defaultOrderId;
    }
}
