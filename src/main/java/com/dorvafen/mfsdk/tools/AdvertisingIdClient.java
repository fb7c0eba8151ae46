/*
 * The work runs on its own named thread, so onComplete is called on that thread and not on the
 * caller's. Code that touches views inside onComplete has to post back to the main thread. A null
 * callback is accepted.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;

import com.dorvafen.mfsdk.base.MFAppInfo;

/**
 * Looks up the advertising id on a background thread and keeps it in MFAppInfo.advertisingId.
 * Reading the id needs the Google Play services client library, which this build does not bundle,
 * so the id stays "" (and is "" wherever Google Play services are absent).
 */
public class AdvertisingIdClient {

    public interface OnAdvertisingCallback {
        void onComplete();
    }

    public static void InitAdvId(final Context context, final OnAdvertisingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MLog.w("Advertising id: no Google Play services client library in this build");
                // The field is set before the callback runs, so onComplete always sees the final
                // value.
                MFAppInfo.advertisingId = "";
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, "MFSdk-AdvertisingId").start();
    }
}
