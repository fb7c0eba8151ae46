/*
 * Wraps the MFAds rewarded-video SDK behind a singleton that Manager drives. init starts the SDK
 * and registers one listener. The listener's callbacks, along with init and loadRewardVideo
 * themselves, report events to Unity through MFAdCallBack under fixed method names.
 * showRewardVideo asks the SDK to play, while load results are reported locally rather than from
 * an SDK event.
 */
package com.prirolia.mfad;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.dorvafen.adsdk.MFAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFAdManager extends Activity {
    private static final MFAdManager ourInstance = new MFAdManager();

    public static final MFAdManager getInstance() {
        return ourInstance;
    }

    private static String TAG = "MFAd";


    /**
     * The rewarded listener is registered before onStart. PriroliaAdsInit true is then reported
     * right away, without waiting for any SDK result.
     */
    public void init(final Activity activity,final String appId){
        Log.e(TAG,"init MFAd!");

        MFAds.init(activity, appId, IronSource.AD_UNIT.REWARDED_VIDEO);
        MFAds.setRewardedListener(levelPlayRewardedVideoListener);
        MFAds.onStart(activity);

        callback("PriroliaAdsInit",new ArrayList<>(Arrays.asList(true)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG,"activity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are passed on to the SDK with this object as the activity.
        MFAds.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MFAds.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MFAds.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the superclass tears the activity down.
        MFAds.onDestroy(this);
        super.onDestroy();

    }


    /**
     * Only show failure, click, reward and close reach Unity; availability and open events are
     * ignored. Reward and close send the literal text "placementId", not the Placement object.
     */
    private LevelPlayRewardedVideoListener levelPlayRewardedVideoListener = new LevelPlayRewardedVideoListener() {
        @Override
        public void onAdAvailable(AdInfo adInfo) {
            
        }

        @Override
        public void onAdUnavailable() {

        }

        @Override
        public void onAdOpened(AdInfo adInfo) {

        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            Log.e(TAG, "onRewardedVideoAdShowFailed");
            // The error object's toString becomes the single parameter, so Unity receives whatever
            // text IronSourceError prints.
            callback("RewardVideoFailed", new ArrayList<>(Arrays.asList(ironSourceError)));
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            Log.e(TAG, "onRewardedVideoAdClicked");
            callback("RewardVideoClick", new ArrayList<>(Arrays.asList(placement)));
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            Log.e(TAG, "onRewardedVideoAdRewarded");
            callback("RewardVerifyComplete", new ArrayList<>(Arrays.asList("placementId")));
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.e(TAG, "onRewardedVideoAdClosed");
            callback("RewardVideoClose", new ArrayList<>(Arrays.asList("placementId")));
        }
    };


    public void callback(String methodName, List<Object> paramList){
        MFAdCallBack.getInstance().callback(methodName,paramList);
    }

    public void loadRewardVideo() {
        // Answers at once with success, serialized as "1~true", without asking the SDK whether a
        // video is ready.
        callback("RewardVideoResult",new ArrayList<>(Arrays.asList("1",true)));

    }

    public void showRewardVideo(){
        // The playback outcome arrives later through the listener above.
        MFAds.showRewarded();
    }
}
