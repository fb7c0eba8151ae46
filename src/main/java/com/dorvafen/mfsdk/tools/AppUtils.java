/*
 * Any exception from the package lookup, not only a missing package, is turned into the empty
 * result instead of reaching the caller.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;

public class AppUtils {

    /** The installed version name, "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
