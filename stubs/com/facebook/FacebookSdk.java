// Stand-in for the Facebook SDK's FacebookSdk settings (not served here): records the calls
// with Log tag "Facebook".
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        // This stub only logs; the Facebook SDK keeps the setting.
        Log.d("Facebook", "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.d("Facebook", "addLoggingBehavior " + behavior);
    }
}
