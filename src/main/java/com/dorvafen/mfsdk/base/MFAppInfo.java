/*
 * Holds the SDK's shared state as plain static fields without synchronization. Any class reads or
 * writes them directly, and ApiService reads them at the moment each request is built.
 */
package com.dorvafen.mfsdk.base;

/**
 * The SDK's state: app keys, the device, the logged-in user, the server's init configuration and
 * the login screen's customisation.
 */
public class MFAppInfo {

    public static String appId = "";
    public static String appKey = "";
    public static String FB_ID = "";
    public static String androidId = "";
    public static String advertisingId = "";
    public static String fcmToken = "";

    /**
     * UID and userName start null rather than empty, so an unset user can be told apart from an
     * empty name.
     */
    public static String UID = null;
    public static String userName = null;

    public static String facebookPage = "";
    public static String customerUrl = "";
    public static String userCenter = "";
    public static String gameHubUrl = "";
    public static String noticeContent = "";
    public static String mHref = "";
    public static String mForce = "";
    public static boolean needNotice = true;
    /**
     * The control flags are strings, not booleans, starting at "0".
     */
    public static String cs_ctrl = "0";
    public static String assess_ctrl = "0";
    public static String gamehub_ctrl = "0";
    public static boolean isSendBox = false;

    /**
     * Starts empty, like the other string fields.
     */
    public static String PRODUCT_PRICE = "";

    public static String sId = "";
    public static String sName = "";
    public static String role = "";
    public static boolean isNewRole = false;

    public static String mfLoginBackground = "";
    public static String mfLoginLogo = "";
    public static String mfLoginButtonLogo = "";
    public static String mfLoginButtonText = "";
}
