// Stand-in for Google Play Billing's BillingClient (not served here): connects at once and
// answers from the stand-in PlayStore (unpaid unless a test approves a purchase). Listener
// callbacks are posted to the main looper; calls are recorded with Log tag "Billing".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "Billing";
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real client needs it to bind to Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects at once and calls back on the caller's thread before returning; the real client
     * binds to the Play service and reports later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? ok()
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported.");
    }

    /**
     * No purchase screen is shown, unlike the real client. The outcome is posted to the listener,
     * and the call returns OK except for an unknown product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.productDetailsParamsList;
        String id = list.isEmpty() ? null : list.get(0).productDetails.getProductId();
        final BillingResult outcome;
        final List<Purchase> purchases = new ArrayList<>();
        try {
            outcome = PlayStore.has(id) ? PlayStore.buy(id, activity.getPackageName(), purchases)
                    : new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available.");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.d(TAG, "launchBillingFlow " + id + " -> " + outcome.getResponseCode());
        PlayStore.post(() -> listener.onPurchasesUpdated(outcome, purchases.isEmpty() ? null : purchases));
        return outcome.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE ? outcome : ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = PlayStore.find(params.productList);
        Log.d(TAG, "queryProductDetails " + params.productList.size() + " -> " + found);
        PlayStore.post(() -> l.onProductDetailsResponse(ok(), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        BillingResult r = PlayStore.consume(token) ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        Log.d(TAG, "consume " + token + " -> " + r.getResponseCode());
        PlayStore.post(() -> l.onConsumeResponse(r, token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> res = PlayStore.owned(params.productType);
        Log.d(TAG, "queryPurchases " + params.productType + " -> " + res.size());
        PlayStore.post(() -> l.onQueryPurchasesResponse(ok(), res));
    }

    /**
     * Only purchases still owned are returned, so consumed ones never show up, unlike the real
     * purchase history.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> res = new ArrayList<>();
        for (Purchase p : PlayStore.owned(params.productType)) {
            res.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        }
        Log.d(TAG, "queryPurchaseHistory " + params.productType + " -> " + res.size());
        PlayStore.post(() -> l.onPurchaseHistoryResponse(ok(), res));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
