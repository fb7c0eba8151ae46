/*
 * Payment events: a verification success with data or a failure with a code, purchases reported by
 * the store, and the result code of consuming a purchase token.
 */
package com.dorvafen.mfsdk.listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface MPaymentCallback {

    void onSuccess(String data);

    void onFailed(int code, String message);

    void onPurchasesUpdated(List<Purchase> purchases);

    void onConsumeFinished(String token, int responseCode);
}
