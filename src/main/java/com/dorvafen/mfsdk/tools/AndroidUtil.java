/*
 * Static helpers over a Context: device and app identity, resource and meta-data lookup by name,
 * installed-package checks, and hiding the soft keyboard. Lookups turn a missing value into "" or
 * null instead of throwing, so callers test the result rather than catch exceptions.
 */
package com.dorvafen.mfsdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class AndroidUtil {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null for ANDROID_ID, and callers get "" in that case.
        return id == null ? "" : id;
    }

    /** A string resource of the context's package looked up by name, "" when there is none. */
    public static String getStringResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and getString(0) would throw, hence the
        // check.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** True when any of the packages is installed. */
    public static boolean searchPackageName(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        // The loop stops at the first package that is installed. An empty list gives false, and
        // each missing package costs one caught NameNotFoundException.
        for (String p : packages) {
            try {
                pm.getPackageInfo(p, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** The application's meta-data value as a string, null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. Values that are not
            // strings, such as integers or booleans, are returned through toString, so a value of
            // 5 comes back as "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token still identifies the window, so
        // the keyboard can be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
