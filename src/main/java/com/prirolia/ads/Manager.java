/*
 * Routes ad requests from Unity to the ad backend chosen at init. init records the activity and a
 * platform parsed from its first argument, and every later method reads those two static fields,
 * so init must run first. Each request is posted to the activity's main looper and dispatched by a
 * switch on the platform. In the shown code only MFAd forwards anything, to the MFAdManager
 * singleton.
 */
package com.prirolia.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.prirolia.mfad.MFAdManager;

import java.util.List;

public  class Manager {

    public static Activity gameActivity;

    //平台标示
    enum AdsPlatform{
        None,   //0
        Toutiao,//1
        Vivo,   //2
        Oppo,   //3
        HUAWEI,//4
        Mi,    //5
        QH360, //6
        MEIZU, //7
        NGame,
        C233,
        C233PlusQuick,
        MMY,
        MFAd,
        FyberAd
    }


    /**
     * Set only by init; the dispatch methods dereference it, so calling them before init throws
     * NullPointerException.
     */
    public static AdsPlatform currentPlatform;

    public static void init(String GameId, String AppID) {
        Log.e("Ads", GameId + " is " + AppID);
        gameActivity = UnityPlayer.currentActivity;
        // valueOf needs the exact constant name, such as "MFAd"; any other string, including
        // another case like "mfad", throws IllegalArgumentException before anything is posted.
        currentPlatform = AdsPlatform.valueOf(GameId);
        Log.e("Ads666", currentPlatform.toString());
        // Posting to the main looper runs the SDK setup on the UI thread even when Unity calls
        // from its own thread; init returns before that setup has run.
        new Handler(gameActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                switch (currentPlatform){
                    case MFAd:{
                        MFAdManager.getInstance().init(gameActivity,AppID);
                    }
                        break;
                    default:break;
                }
            }
        });
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }


    public static void loadRewardAd(String AppID, int tapentity) {
        Log.e("Ads", "begin to loadRewardAd");
        new Handler(gameActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Log.e("Ads",currentPlatform.toString());
                switch (currentPlatform){
                    case MFAd:{

                        MFAdManager.getInstance().loadRewardVideo();
                    }
                        break;
                    default:break;
                }
            }
        });
    }

    public  static  void showRewardAd(String AppID, int tapentity){

        Log.e("Ads","ShowRewardAd"+AppID);
        Log.e("Ads","currentPlatform is :"+currentPlatform.toString());

        new Handler(gameActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                switch (currentPlatform){

                    case MFAd:{

                        MFAdManager.getInstance().showRewardVideo();
                    }
                    break;
                    default:break;
                }
            }
        });
    }



    public static void showFullScreenVideo(String AppID, int TapNumber) {
        new Handler(gameActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (currentPlatform) {
                }
            }
        });
    }

    /**
     * Only logs each test parameter with its index, and only when the platform is FyberAd and the
     * list is non-null.
     */
    public static void Test(List<String> testParas) {
        new Handler(gameActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (currentPlatform) {
                    case FyberAd: {
                        if (testParas != null) {
                            for (int i = 0; i < testParas.size(); i++) {
                                Log.e("PriroliaTest", "testParas[" + i + "] is : " + testParas.get(i));
                            }
                        }
                    }
                    break;
                }
            }
        });
    }
}
