/*
 * A single volatile flag, set through init, gates every level, so switching logging on or off from
 * any thread takes effect at once. join and its string conversions run only while logging is
 * enabled.
 */
package com.dorvafen.mfsdk.tools;

import android.util.Log;

/**
 * The SDK's log: the parts of a call joined with spaces, a Throwable with its stack trace, under
 * the tag "MFSdk" and only once enabled.
 */
public class MLog {

    private static final String TAG = "MFSdk";
    private static volatile boolean enabled = false;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(Object... parts) {
        if (enabled) Log.d(TAG, join(parts));
    }

    public static void i(Object... parts) {
        if (enabled) Log.i(TAG, join(parts));
    }

    public static void w(Object... parts) {
        if (enabled) Log.w(TAG, join(parts));
    }

    public static void e(Object... parts) {
        if (enabled) Log.e(TAG, join(parts));
    }

    /**
     * A null varargs array, as from d((Object[]) null), logs "null". Null items inside the array
     * also print as "null" through String.valueOf.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return "null";
        }
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(' ');
            // A Throwable in any position expands to its full stack trace, so w("load", e) logs
            // "load", a space, and then the trace.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
