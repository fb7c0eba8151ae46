/*
 * Drives the ads bridge through Manager's static calls the way Unity would, and checks each answer
 * read back with awaitUnity from SdkHost. Each rewarded-ad step needs the one before it: init must
 * answer "true" before a load, and a load must report success before a show reports verify and
 * close. One test fires MFAdManager's private LevelPlay listener by reflection to check that a
 * click sends no close. Another calls Callback directly to inspect the raw message it builds.
 */
package com.prirolia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.adsdk.MFAds;
import com.dorvafen.mfsdk.SdkHost;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.prirolia.mfad.MFAdManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The ads bridge, called as Unity calls it.
 */
public class AdsBridgeTest extends SdkHost {

    @Test
    public void initLoadAndShowARewardedAd() throws Exception {
        Manager.init("MFAd", "ad-app");
        assertEquals("true", awaitUnity("PriroliaAdsInit"));
        Manager.loadRewardAd("ad-app", 1);
        assertEquals("1~true", awaitUnity("RewardVideoResult"));
        Manager.showRewardAd("ad-app", 1);
        assertEquals("placementId", awaitUnity("RewardVerifyComplete"));
        assertEquals("placementId", awaitUnity("RewardVideoClose"));

        // A tap on the ad is no close.
        Field listener = MFAdManager.class.getDeclaredField("levelPlayRewardedVideoListener");
        listener.setAccessible(true);
        ((LevelPlayRewardedVideoListener) listener.get(MFAdManager.getInstance()))
                .onAdClicked(new Placement("DefaultRewardedVideo", "Reward", 1), new AdInfo("rewarded_video", "MFAds"));
        awaitUnity("RewardVideoClick");
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m[2].contains("RewardVideoClose")));
    }

    @Test
    public void showingBeforeTheAdSdkIsReadyFails() {
        Manager.init("MFAd", "ad-app");
        awaitUnity("PriroliaAdsInit");
        // Resetting MFAds after init leaves the bridge initialised but the ad SDK not ready, so
        // the show must fail with a non-empty reason.
        MFAds.reset();
        Manager.showRewardAd("ad-app", 1);
        assertTrue(awaitUnity("RewardVideoFailed").length() > 0);
    }

    @Test
    public void testLogsItsParametersOnlyForFyber() {
        Manager.init("MFAd", "ad-app");
        Manager.Test(Arrays.asList("a"));
        await(() -> true);
        assertTrue(ShadowLog.getLogsForTag("PriroliaTest").isEmpty());
        // Re-initialising as FyberAd turns the logging on: two parameters give two PriroliaTest
        // lines, and the second one names index 1 and "b".
        Manager.init("FyberAd", "ad-app");
        Manager.Test(Arrays.asList("a", "b"));
        await(() -> ShadowLog.getLogsForTag("PriroliaTest").size() == 2);
        assertEquals("testParas[1] is : b", ShadowLog.getLogsForTag("PriroliaTest").get(1).msg);
    }

    @Test
    public void callbackSendsEveryParameterWithItsSeparator() {
        new Callback().callback("RewardVideoResult", Arrays.asList("1", true));
        String[] sent = UnityPlayer.messages.get(0);
        assertEquals("PriroliaAdsGameObject", sent[0]);
        // The raw paramList ends every parameter with '~', so "1" and true give "1~true~", one
        // separator more than the answers awaitUnity returns.
        assertEquals("1~true~", JSONObject.parseObject(sent[2]).getString("paramList"));
    }
}
