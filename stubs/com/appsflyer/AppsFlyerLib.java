// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served here): records each call with Log
// tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        // This stub only logs; AppsFlyer's start reports the app launch to its servers.
        Log.d(TAG, "start " + context.getPackageName());
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, "logEvent " + eventName + " " + values);
    }
}
