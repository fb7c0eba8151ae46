// Stand-in for the maker's ad SDK MFAds (not served here): a rewarded ad "plays" at once after
// init (opened, rewarded, closed); before init the show fails. Listener callbacks are posted to
// the main looper; calls are recorded with Log tag "MFAds". reset() is a stand-in call for tests.
package com.dorvafen.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.List;

public final class MFAds {
    private static final String TAG = "MFAds";
    private static volatile boolean rewardedReady;
    private static volatile LevelPlayRewardedVideoListener rewardedListener;

    private MFAds() {
    }

    public static void init(Activity activity, String appId, IronSource.AD_UNIT... units) {
        List<IronSource.AD_UNIT> list = Arrays.asList(units);
        Log.d(TAG, "init " + appId + " " + list);
        rewardedReady = list.contains(IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public static void setRewardedListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void showRewarded() {
        LevelPlayRewardedVideoListener l = rewardedListener;
        AdInfo info = new AdInfo("rewarded_video", "MFAds");
        Handler main = new Handler(Looper.getMainLooper());
        if (!rewardedReady) {
            Log.d(TAG, "showRewarded failed: not initialized");
            if (l != null) {
                main.post(() -> l.onAdShowFailed(new IronSourceError(509, "Show Fail - rewarded video is not initialized"), info));
            }
            return;
        }
        Log.d(TAG, "showRewarded");
        if (l != null) {
            Placement placement = new Placement("DefaultRewardedVideo", "Reward", 1);
            main.post(() -> {
                l.onAdOpened(info);
                l.onAdRewarded(placement, info);
                l.onAdClosed(info);
            });
        }
    }

    /** Forgets the init (the listener stays). */
    public static void reset() {
        rewardedReady = false;
    }
}
