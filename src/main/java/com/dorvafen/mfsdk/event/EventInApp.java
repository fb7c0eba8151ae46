/*
 * Every event goes through log, which always sends it to AppsFlyer under the AppsFlyer name with
 * the parameter map. If AnalyticsInitialize already holds a logger, it also sends the same map to
 * Facebook under the Facebook name, as a Bundle of strings, with a value to sum when one is given.
 * Events sent before the logger exists reach only AppsFlyer and are not replayed later.
 */
package com.dorvafen.mfsdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app events, each sent to AppsFlyer and, once MFInit created its logger, to Facebook.
 */
public class EventInApp {

    public static void setCustomer() {
        // Sets AppsFlyer's customer user id to the current MFAppInfo.UID, which is null while no
        // user is set.
        AppsFlyerLib.getInstance().setCustomerUserId(MFAppInfo.UID);
    }

    public static void loginEvent(Activity activity) {
        log(activity, "af_login", "fb_mobile_login", null, new HashMap<String, Object>());
    }

    public static void signUpEvent(Activity activity) {
        log(activity, "af_complete_registration", "fb_mobile_complete_registration", null, new HashMap<String, Object>());
    }

    /** A custom event; with valToSum it counts 1 towards the event's sum. */
    public static void logEvent(Activity activity, String name, boolean valToSum) {
        // AppsFlyer gets an empty map; the sum of 1.0 goes only to Facebook, and both services see
        // the same event name.
        log(activity, name, name, valToSum ? 1.0 : null, new HashMap<String, Object>());
    }

    /** A custom event with a value to sum; isBatch is passed along as a parameter. */
    public static void logEvent(Activity activity, String name, int valueToSum, boolean isBatch) {
        Map<String, Object> values = new HashMap<>();
        values.put("value", valueToSum);
        values.put("is_batch", isBatch);
        // The value travels in the map as well: 3 with isBatch true gives {value=3, is_batch=true}
        // and a Facebook sum of 3.0.
        log(activity, name, name, (double) valueToSum, values);
    }

    public static void payEvent(Context context, String orderId, Purchase purchase, double value) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", value);
        values.put("af_order_id", orderId);
        // Products are joined with commas, so gem_100 and gem_500 give "gem_100,gem_500".
        values.put("af_content_id", TextUtils.join(",", purchase.getProducts()));
        log(context, "af_purchase", "fb_mobile_purchase", value, values);
    }

    private static void log(Context context, String afName, String fbName, Double valueToSum, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, afName, values);

        AppEventsLogger logger = AnalyticsInitialize.getInstance().getLogger();
        if (logger == null) {
            return;
        }
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // Every value becomes a string through String.valueOf, so 0.99 becomes "0.99" and a
            // null value becomes "null".
            params.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        // A null valueToSum picks the overload without a sum, so Facebook records no value for the
        // event.
        if (valueToSum == null) {
            logger.logEvent(fbName, params);
        } else {
            logger.logEvent(fbName, valueToSum, params);
        }
    }
}
