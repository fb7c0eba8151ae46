/*
 * Drives the SDK end to end inside a Robolectric test. It starts a local StandInServer, points the
 * SDK at it through the mfsdk.baseUrl property, and then calls the ads and game bridges in the
 * order a Unity game would. Every bridge answers asynchronously by adding an entry to
 * UnityPlayer.messages. awaitUnity takes the first entry whose methodName matches. It and the
 * intent and dialog lookups all go through await, which keeps idling the main looper so that
 * callbacks posted there get to run. Each call waits for its own answer before the next call is
 * made, and the server is stopped in finally whichever step fails.
 */
package com.dorvafen.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.server.StandInServer;
import com.prirolia.ads.Manager;
import com.prirolia.morefungame.MFGameManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * The start: plays Unity's part around the SDK, with Robolectric as the Android host and the
 * server stand-in on this machine. It calls the ads and game bridges as a Unity game would and
 * waits for each answer; the Unity stand-in prints every message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    static {
        // On a device Retrofit delivers callbacks on the main thread, which it picks by VM name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * JUnit runs this single method, and the static block has already set java.vm.name when the
     * class was initialised, before any SDK request is made.
     */
    @Test
    public void run() throws Exception {
        // Started first so that its url() can be handed to the SDK before any SDK call.
        StandInServer server = StandInServer.start();
        try {
            // The same app id that MFGameManager.init is given further down.
            server.addApp("demo-app");
            System.setProperty("mfsdk.baseUrl", server.url());
            Application app = RuntimeEnvironment.getApplication();
            // Gives the device a fixed ANDROID_ID before init, so every run presents the same
            // device.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");

            // Robolectric's setup() takes the activity through create, start and resume, so it can
            // host the dialog and the activity start further down.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = game;
            // These products and prices are the ones the price step expects to find in its answer.
            PlayStore.addProduct("gem_100", BillingClient.ProductType.INAPP, "$0.99");
            PlayStore.addProduct("gem_500", BillingClient.ProductType.INAPP, "$4.99");

            // Rewarded ads.
            Manager.init("MFAd", "demo-ads");
            // Each answer's paramList is the result as text; here "true" stands for a successful
            // init.
            assertEquals("true", awaitUnity("PriroliaAdsInit"));
            Manager.loadRewardAd("demo-ads", 1);
            // The expected answer joins the 1 passed to loadRewardAd and the result true with "~".
            assertEquals("1~true", awaitUnity("RewardVideoResult"));
            Manager.showRewardAd("demo-ads", 1);
            // awaitUnity searches the whole message list, so these two may arrive in either order;
            // only their arrival is checked, not their paramList.
            awaitUnity("RewardVerifyComplete");
            awaitUnity("RewardVideoClose");

            // Init and a silent (visitor) login.
            MFGameManager.init(game, "demo-app", "demo-key", "demo-game", "key");
            assertEquals("true", awaitUnity("PriroliaInit"));
            MFGameManager.mfLogin(true);
            String login = awaitUnity("PriroliaLogin");
            // A successful answer is "true~" followed by a JSON object; substring(5) skips exactly
            // those five characters, and a missing uuid fails assertNotNull.
            assertTrue(login, login.startsWith("true~"));
            assertNotNull(login, JSONObject.parseObject(login.substring(5)).getString("uuid"));

            // Game data cache.
            MFGameManager.setCachedDataWithCachedId("level-1", "{\"stars\":3}");
            // Waiting after each set keeps the two answers of the same name apart; otherwise one
            // awaitUnity could take either.
            assertEquals("true", awaitUnity("SetCachedDataWithCachedId"));
            MFGameManager.setCachedDataWithCachedId("level-2", "{\"stars\":1}");
            assertEquals("true", awaitUnity("SetCachedDataWithCachedId"));
            // The query "level" is expected to return both rows just stored, and the limit of 10
            // leaves room for both on the single page.
            MFGameManager.getCacheDataWithQuery("level", 10);
            String rows = awaitUnity("GetCacheDataWithQuery");
            assertTrue(rows, rows.startsWith("true~"));
            // After "true~" the paramList is a JSON array with one element per row, here 2.
            assertEquals(rows, 2, JSONArray.parseArray(rows.substring(5)).size());

            // Store prices, then a purchase the store answers unpaid.
            MFGameManager.getLocalCurrency(new String[]{"gem_100", "gem_500"});
            String prices = awaitUnity("MFGetLocalCurrency");
            // Only checks that both prices appear somewhere in the answer, not its format.
            assertTrue(prices, prices.contains("$0.99") && prices.contains("$4.99"));
            MFGameManager.googlePay("gem_100", "0.99", "order-ext");
            // The purchase opens GPBridgeActivity through an intent, which Robolectric records on
            // the shadow application instead of launching it.
            Intent started = await(() -> shadowOf(app).getNextStartedActivity(), "the purchase screen");
            assertEquals(GPBridgeActivity.class.getName(), started.getComponent().getClassName());
            // Robolectric only records started activities, so the test must build and set up
            // GPBridgeActivity from the captured intent for the purchase to go on.
            Robolectric.buildActivity(GPBridgeActivity.class, started).setup();
            // An unpaid purchase answers "1~", with nothing after the separator.
            assertEquals("1~", awaitUnity("MFGameGooglePay"));

            // Events and the player's server.
            MFGameManager.eventLog("example_event");
            // No answer is awaited for these two calls.
            MFGameManager.updateUserInfo("S1", "Server 1", "Hero", true);

            // The rating dialog: the player gives five stars.
            MFGameManager.showEvaluationDialog(game, "Rate us", "Do you like the game?", "Rate", "Later");
            // The dialog may be shown only after the looper runs, so null is returned until a
            // showing dialog exists and await keeps trying.
            Dialog dialog = await(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() ? d : null;
            }, "the rating dialog");
            ((RatingBar) dialog.findViewById(id(app, "rating"))).setRating(5);
            dialog.findViewById(id(app, "ok")).performClick();
            assertEquals("1~5.0", awaitUnity("MFShowEvaluationDialog"));

            // Logging out comes last so that every earlier step runs with the logged-in user.
            MFGameManager.logOut();
            assertEquals("true", awaitUnity("PriroliaLogOut"));
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }

    private static int id(Application app, String name) {
        // getIdentifier returns 0 when no id of that name exists in the app's package.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Waits for the next Unity message of that method and returns its paramList. */
    private static String awaitUnity(String method) {
        // Each entry is a String array whose third element is a JSON message with methodName and
        // paramList; returning null makes await idle the looper and look again.
        return await(() -> {
            for (String[] m : UnityPlayer.messages) {
                JSONObject message = JSONObject.parseObject(m[2]);
                if (method.equals(message.getString("methodName"))) {
                    // Removing the match means a later call for the same method waits for a new
                    // message instead of returning this one again; the return right after keeps
                    // the loop's iterator from being used after the change.
                    UnityPlayer.messages.remove(m);
                    return message.getString("paramList");
                }
            }
            return null;
        }, "Unity message " + method);
    }

    /** Runs the main looper, where network answers arrive, until found gives a value (10 s at most). */
    private static <T> T await(Supplier<T> found, String what) {
        // Wall-clock deadline ten seconds from the first call.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass first runs what is queued on the main looper, so callbacks posted there
            // since the last pass have run before found is checked.
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            // The deadline is tested only after one more check, so a value arriving at the last
            // moment is still returned.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No " + what + " arrived within 10 s");
            }
            try {
                // The 10 ms pause lets the network threads progress between passes instead of
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than a silent retry.
                throw new AssertionError(e);
            }
        }
    }
}
