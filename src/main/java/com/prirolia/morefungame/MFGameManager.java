/*
 * Bridges Unity to the MFSdk account, billing, sharing, feedback and cloud-data services. init
 * stores the activity in a static field, which the login, billing, pricing, event, user-info and
 * sharing calls pass to the SDK, so init has to be called first. Each SDK result comes back
 * asynchronously through an anonymous listener. The listener reports a fixed method name plus a
 * status value, and sometimes data, through callBack to MFCallBack and on to Unity.
 */
package com.prirolia.morefungame;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;
import com.dorvafen.mfsdk.listener.MShareCallback;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MFGameManager {


    private static final String TAG = "MFGame";

    private static MFGameManager ourInstance = new MFGameManager();

    /**
     * Shared by all static methods; null until init runs.
     */
    private static Activity curActivity;

    public int page;
    public StringBuilder totalData;
    public ArrayList<String> datas = new ArrayList<>();


    public static MFGameManager getInstance()
    {
        return ourInstance;
    }



    public static void init(Activity activity, String planid, String appid, String gameid, String mekey)
    {
        Log.e(TAG,"Begin to init!");
        curActivity = activity;

        // Environment and logging are configured first, then application setup, then MFInit, whose
        // callback reports PriroliaInit as "true" or "false".
        MFSdk.getInstance().setEnv(MFHostType.pro_hk);
        MFSdk.getInstance().setLogEnable(true);
        MFSdk.getInstance().appInit(curActivity.getApplication(), planid);
        MFSdk.getInstance().MFInit(curActivity, planid, appid, new MInitCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e(TAG, "初始化成功！");
                callBack("PriroliaInit", new ArrayList<>(Arrays.asList(true)));
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e(TAG, "初始化失败！code is :" + code + " message is : " + message);
                callBack("PriroliaInit", new ArrayList<>(Arrays.asList(false)));
            }
        });
    }

    /**
     * Both branches report PriroliaLogin. A success sends true and the SDK's data string.
     */
    public static void mfLogin(boolean mfsilentLogin)
    {
        // true selects the silent login and false the interactive one; both use the stored
        // activity.
        if(mfsilentLogin)
        {
            MFSdk.getInstance().loginSilent(curActivity, new MLoginCallback() {
                @Override
                public void onSuccess(String s) {
                    // 静默登录成功 返回参数
                    Log.e(TAG, "静默登录成功！");

                    // A success with data "xyz" reaches Unity as paramList "true~xyz".
                    callBack("PriroliaLogin", new ArrayList<>(Arrays.asList(true,s)));
                }

                @Override
                public void onFailed(int code, String msg) {
                    // 静默登录失败 回调

                    Log.e(TAG, "静默登录失败！");

                    // A silent failure sends false plus an empty string, giving "false~", while
                    // the normal login failure below sends only false, giving "false".
                    callBack("PriroliaLogin", new ArrayList<>(Arrays.asList(false,"")));
                }
            });
        }
        else {
            MFSdk.getInstance().login(curActivity, new MLoginCallback() {
                @Override
                public void onSuccess(String s) {
                    // 登录成功 返回参数
                     Log.e(TAG, "普通登录成功！");

                    callBack("PriroliaLogin", new ArrayList<>(Arrays.asList(true,s)));
                }

                @Override
                public void onFailed(int code, String msg) {
                    // 登录失败 回调
                    Log.e(TAG, "普通登录失败！");

                    callBack("PriroliaLogin", new ArrayList<>(Arrays.asList(false)));
                }
            });
        }
    }

    public static void logOut()
    {
        // Only success is handled, reported as PriroliaLogOut with true.
        MFSdk.getInstance().logout(new MLogoutCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "登出成功！");

                callBack("PriroliaLogOut", new ArrayList<>(Arrays.asList(true)));
            }
        });
    }

    /**
     * Reports MFGameGooglePay with a leading status code: 0 on success with the caller's
     * extensionInfoString echoed back, 1 on failure, and 2 once the purchase has been consumed.
     * Unity may therefore see more than one MFGameGooglePay for one purchase.
     */
    public static void googlePay(String productID, String userId, String extensionInfoString )
    {
        MFSdk.getInstance().googleBilling(curActivity, productID, userId, extensionInfoString, new MPaymentCallback() {
            @Override
            public void onSuccess(String s) {
                // 交易成功
                Log.e(TAG, "支付成功, onSuccess data is :"+s);
                // The SDK's data string s is only logged. Unity gets extensionInfoString, so
                // "order42" arrives as "0~order42".
                callBack("MFGameGooglePay", new ArrayList<>(Arrays.asList(0,extensionInfoString)));
            }

            @Override
            public void onFailed(int code, String s) {
                // 交易失败 回调
                Log.e(TAG, "支付失败, onFailed message is :"+s);
                callBack("MFGameGooglePay", new ArrayList<>(Arrays.asList(1,"")));
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                //根据sku进行相应处理：

                   for (Purchase purchase: purchases){
                       //预注册奖励商品 调用 verifyRegistrationReward
                       if (purchase.getProducts().get(0).equals("预注册奖励商品id")){
                           // Purchases whose first product id equals the fixed registration-reward
                           // id go to verifyRegistrationReward with a fixed extension text. Every
                           // other purchase is verified as a managed product below. Only index 0
                           // of getProducts is checked.
                           MFSdk.getInstance().verifyRegistrationReward(curActivity, purchase, "扩展信息");
                       }
                       //商品 需要调用 verifyManageProduct
                       else {
                           MFSdk.getInstance().verifyManageProduct(curActivity, purchase);
                       }
                   }
            }

            @Override
            public void onConsumeFinished(String s, int i) {
                Log.e(TAG, "支付结束, onConsumeFinished, token is :"+s);

                callBack("MFGameGooglePay", new ArrayList<>(Arrays.asList(2,"")));

            }

        });
    }

    /**
     * 获取本地货币和价格，成功时回调价格信息的JSON字符串
     * @param skus 商品id列表
     */
    public static void getLocalCurrency(String[] skus)
    {
        // The array is copied into an ArrayList because the SDK call takes a list; an empty skus
        // array yields an empty list.
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
        MFSdk.getInstance().getManageSkuPriceInfo(curActivity, skuList, new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // fastjson turns the id-to-price map into a JSON object string, so Unity receives
                // "true~" followed by that object, for instance "true~{"sku1":"$0.99"}".
                String jsonStr = JSON.toJSONString(map);
                callBack("MFGetLocalCurrency", new ArrayList<>(Arrays.asList(true,jsonStr)));
            }

            @Override
            public void onField(Throwable throwable) {
                // Any failure reports false with an empty string, giving "false~"; the throwable
                // is dropped.
                callBack("MFGetLocalCurrency", new ArrayList<>(Arrays.asList(false,"")));
            }
        });
    }

    /**
     * Passes the name straight to the SDK's event logging; nothing is reported back to Unity.
     */
    public static void eventLog(String eventName)
    {
        Log.e(TAG, "自定义事件统计，事件名为："+eventName);
        MFSdk.getInstance().logEvent(curActivity, eventName);
    }

    /**
     * Passes the user profile and game flag to the SDK with the stored activity; no result is
     * reported.
     */
    public static void updateUserInfo(String id, String nickName, String imgUrl, boolean isGame)
    {
        MFSdk.getInstance().updateUserInfo(curActivity, id, nickName, imgUrl, isGame);
    }

    public static void openFeedBack()
    {
        Log.e(TAG,"openFeedBack");
        MFSdk.getInstance().openFeedback();
    }

    /**
     * The SDK call is pushed onto the given activity's UI thread, so this can be invoked from a
     * non-UI thread. It returns before the button is shown.
     */
    public static void showFloatButton(final Activity activity)
    {
        Log.e(TAG,"call showFloatButton!");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"begin to call showFloatButton in uithread!");

                MFSdk.getInstance().showFloatButton(activity);
            }
        });
    }

    /**
     * Unlike showFloatButton, this calls the SDK directly on the caller's thread.
     */
    public static void hideFloatButton()
    {
        MFSdk.getInstance().hideFloatButton();
    }

    public static void openUserCenter()
    {
        MFSdk.getInstance().openUserCenter();
    }

    /**
     * Unity receives MFShowEvaluationDialog with a code and a score: "0~0" when the dialog did not
     * open, "1~" plus the float score on a rating (such as "1~4.5"), and "2~0" on cancel. The
     * texts are handed to the SDK as title, content, noText, then yesText.
     */
    public static void showEvaluationDialog(final Activity activity, String title, String content, String yesText, String noText)
    {
        MFSdk.getInstance().showEvaluationDialog(activity, title, content, noText, yesText, new OnEvaluationDialogClickListener() {
            @Override
            public void onUnopened() {
                callBack("MFShowEvaluationDialog", new ArrayList<>(Arrays.asList(0,0)));
               
            }

            @Override
            public void onEvaluate(float score) {
                callBack("MFShowEvaluationDialog", new ArrayList<>(Arrays.asList(1,score)));
            }

            @Override
            public void onCancel() {
                callBack("MFShowEvaluationDialog", new ArrayList<>(Arrays.asList(2,0)));
            }
        });
    }

    /**
     * Reports MFShare2Facebook with a single code: 0 for shared, 1 for cancelled and 2 for failed.
     * The failure text is not forwarded.
     */
    public static void share2Facebook(Uri imageuri)
    {
        MFSdk.getInstance().shareImageToFacebook(curActivity, imageuri, new MShareCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG,"分享成功！");
                callBack("MFShare2Facebook", new ArrayList<>(Arrays.asList(0)));
            }

            @Override
            public void onCancel() {
                Log.e(TAG,"分享取消！");
                callBack("MFShare2Facebook", new ArrayList<>(Arrays.asList(1)));
            }

            @Override
            public void onFailure(String s) {
                Log.e(TAG,"分享失败！");
                callBack("MFShare2Facebook", new ArrayList<>(Arrays.asList(2)));
            }
        });
    }



    /**
     * The SDK receives an empty device id on every call, which the fixed log line records. The
     * result goes back as SetCachedDataWithCachedId true or false.
     */
    public static void setCachedDataWithCachedId(final String cacheId, final String data)
    {
        Log.e(TAG, "deviceId is empty!");
        MFSdk.getInstance().mfSetCachedataWithCacheId("", cacheId, data, new MPushDataCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "上传数据成功！！！");
                callBack("SetCachedDataWithCachedId", new ArrayList<>(Arrays.asList(true)));
            }

            @Override
            public void onFailure(int messageCode, String message) {
                Log.e(TAG, "messageCode is : " + messageCode + ", message is : " + message);

                callBack("SetCachedDataWithCachedId", new ArrayList<>(Arrays.asList(false)));

            }
        });
    }


    /**
     * Rows are requested in ascending order with an empty device id. A success with a null or
     * empty array answers true with "[]".
     */
    public static void getCacheDataWithQuery(String dataId, int count)
    {
        MFSdk.getInstance()
                .mfGetCacheDataWithQuery("", dataId, count, MFSort.asc,
                        new MPullDataCallback() {
                            @Override
                            public void onSuccess(int code, Object[] data) {
                                if (data != null){

                                    // fastjson serializes the returned rows as a JSON array
                                    // string, so two rows arrive as "true~[row1,row2]", with each
                                    // row in its own JSON form.
                                    String dataString = JSON.toJSONString(data);


                                    Log.e(TAG, "getCacheDataWithQuery success!!!  dataString is : " + dataString);
                                    callBack("GetCacheDataWithQuery", new ArrayList<>(Arrays.asList(true,dataString)));
                                } else {
                                    callBack("GetCacheDataWithQuery", new ArrayList<>(Arrays.asList(true,"[]")));
                                }
                            }

                            @Override
                            public void onFailure(int messageCode, String message) {
                                Log.e(TAG, "getCacheDataWithQuery failed!!!  messageCode is : " + messageCode + "message is :"+message);
                                // Failures send false and an empty string, so the message code and
                                // text reach only the log.
                                callBack("GetCacheDataWithQuery", new ArrayList<>(Arrays.asList(false, "")));
                            }

                        });
    }

    /**
     * Every listener above funnels through here. MFCallBack's instance is created when its class
     * loads, so each call is forwarded to MFCallBack.callback.
     */
    public static void callBack(String methodName, ArrayList<Object> params)
    {
        Log.e(TAG,"callback");
        if(MFCallBack.getInstance() != null){
            Log.e(TAG, "MFCallBack is not null");
            MFCallBack.getInstance().callback(methodName, params);
        }
    }

}
