/*
 * Exercises MFGameManager's static bridge calls end to end against the host from SdkHost: its
 * server, PlayStore, and Robolectric's activity and log shadows. Each answer is read back with
 * awaitUnity under its Unity method name, and a success answer begins with "true~" followed by
 * JSON. Most tests start with initSdk or initAndLogin so the call runs against an initialised SDK,
 * with a logged-in user where purchases or user info are involved. Side effects are checked
 * directly in static holders such as MFAppInfo, ECache and PlayStore, and in the server's recorded
 * requests and events.
 */
package com.prirolia.morefungame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.SdkHost;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.google.GPBridgeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Unity bridge's calls, made as Unity makes them and read back from Unity's messages.
 */
public class UnityBridgeTest extends SdkHost {

    @Test
    public void initAnswersTrueForAKnownAppAndFalseWhenTheServerRefuses() {
        assertEquals("true", initSdk());
        // An app id the server does not know makes init answer "false" under the same PriroliaInit
        // name.
        MFGameManager.init(game, "unknown-app", APP_KEY, "game-1", "key");
        assertEquals("false", awaitUnity("PriroliaInit"));

        // With sandbox_version removed from the server config, init must still succeed; the
        // finally block puts the value back so later tests see the usual config.
        server.setConfig("sandbox_version", null);
        try {
            assertEquals("true", initSdk());
        } finally {
            server.setConfig("sandbox_version", "");
        }
    }

    @Test
    public void silentLoginMakesAVisitorThenLogsInFromTheCachedToken() {
        String first = initAndLogin();
        assertTrue(first, first.startsWith("true~"));
        // substring(5) skips the five characters of "true~", leaving the user JSON; its uuid must
        // also be the global MFAppInfo.UID.
        JSONObject user = JSONObject.parseObject(first.substring(5));
        assertNotNull(user.getString("uuid"));
        assertEquals(user.getString("uuid"), MFAppInfo.UID);
        assertNotNull(ECache.get(game).getAsString("mfToken"));

        // The request count marks the end of the first login. The second login must send nothing
        // to passport/try, so it reuses the cached token instead of creating another visitor.
        int visitorCalls = server.requests().size();
        MFGameManager.mfLogin(true);
        String again = awaitUnity("PriroliaLogin");
        assertEquals(user.getString("uuid"), JSONObject.parseObject(again.substring(5)).getString("uuid"));
        assertTrue(server.requests().subList(visitorCalls, server.requests().size()).stream()
                .noneMatch(p -> p.contains("passport/try")));
    }

    @Test
    public void logOutForgetsTheUserAndTheToken() {
        initAndLogin();
        // Logging out must clear both the in-memory UID and the cached mfToken.
        MFGameManager.logOut();
        assertEquals("true", awaitUnity("PriroliaLogOut"));
        assertNull(MFAppInfo.UID);
        assertNull(ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void cachedDataComesBackSortedAndLimited() {
        initSdk();
        // The ids are saved in the order lv-2, lv-1, lv-3, other, and each save must be confirmed
        // before the next one.
        for (String id : new String[]{"lv-2", "lv-1", "lv-3", "other"}) {
            MFGameManager.setCachedDataWithCachedId(id, "data of " + id);
            assertEquals("true", awaitUnity("SetCachedDataWithCachedId"));
        }
        // Query "lv" matches three ids, sorted as lv-1, lv-2, lv-3; the limit of 2 keeps lv-1 and
        // lv-2, and "other" never matches.
        MFGameManager.getCacheDataWithQuery("lv", 2);
        String answer = awaitUnity("GetCacheDataWithQuery");
        assertTrue(answer, answer.startsWith("true~"));
        JSONArray rows = JSONArray.parseArray(answer.substring(5));
        assertEquals(2, rows.size());
        assertEquals("lv-1", rows.getJSONObject(0).getString("cache_id"));
        assertEquals("data of lv-2", rows.getJSONObject(1).getString("data"));

        // A query that matches nothing still succeeds, with an empty JSON array.
        MFGameManager.getCacheDataWithQuery("nothing_saved_yet", 5);
        assertEquals("true~[]", awaitUnity("GetCacheDataWithQuery"));
    }

    @Test
    public void localCurrencyListsTheCataloguePrices() {
        initSdk();
        PlayStore.addProduct("gem_1", BillingClient.ProductType.INAPP, "$0.99");
        PlayStore.addProduct("gem_2", BillingClient.ProductType.INAPP, "$4.99");
        // The prices come from the PlayStore catalogue and are keyed in the answer by product id.
        MFGameManager.getLocalCurrency(new String[]{"gem_1", "gem_2"});
        String answer = awaitUnity("MFGetLocalCurrency");
        JSONObject prices = JSONObject.parseObject(answer.substring(5));
        assertEquals("$0.99", prices.getString("gem_1"));
        assertEquals("$4.99", prices.getString("gem_2"));
    }

    @Test
    public void googlePayReachesThePurchaseScreenAndTheStoreAnswersUnpaid() {
        initAndLogin();
        PlayStore.addProduct("gem_1", BillingClient.ProductType.INAPP, "$0.99");
        // No purchase was approved, so PlayStore cancels the flow; the answer is "1~" and the
        // bridge activity closes itself.
        MFGameManager.googlePay("gem_1", "0.99", "ext-1");
        GPBridgeActivity bridge = launchStarted(GPBridgeActivity.class);
        assertEquals("1~", awaitUnity("MFGameGooglePay"));
        assertTrue(bridge.isFinishing());

        // An id missing from the catalogue gives the same "1~" answer and also closes the bridge
        // activity.
        MFGameManager.googlePay("no_such_product", "0.99", "ext-2");
        GPBridgeActivity unknown = launchStarted(GPBridgeActivity.class);
        assertEquals("1~", awaitUnity("MFGameGooglePay"));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void googlePayWithAPurchaseIsVerifiedAndConsumed() {
        initAndLogin();
        PlayStore.addProduct("gem_1", BillingClient.ProductType.INAPP, "$0.99");
        // The approval covers only the next flow, so this one purchase is paid and recorded as
        // owned until it is consumed.
        PlayStore.approveNextPurchase();
        // The bridge hands the user id on as the price; a price that is not a number counts as 0.
        MFGameManager.googlePay("gem_1", "U1", "ext-1");
        GPBridgeActivity bridge = launchStarted(GPBridgeActivity.class);
        // The consume result and the verified purchase arrive in either order.
        Set<String> answers = new HashSet<>(Arrays.asList(awaitUnity("MFGameGooglePay"), awaitUnity("MFGameGooglePay")));
        assertEquals(new HashSet<>(Arrays.asList("2~", "0~ext-1")), answers);
        // The verified purchase must have been reported to the server's notify/GooglePlay path.
        assertTrue(server.requests().stream().anyMatch(p -> p.contains("notify/GooglePlay")));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void eventLogAndUpdateUserInfoReachTheirSinks() {
        initAndLogin();
        MFGameManager.eventLog("level_up");
        // The event name must appear under both the AppsFlyer and the Facebook log tags.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("level_up")));
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.contains("level_up")));

        MFGameManager.updateUserInfo("S2", "Server 2", "Hero", true);
        // The server event arrives asynchronously, so the test waits for an "entered" event that
        // names the role, then checks that the server id was kept in MFAppInfo.sId.
        await(() -> server.events().stream().anyMatch(e -> e.startsWith("entered") && e.contains("Hero")));
        assertEquals("S2", MFAppInfo.sId);
    }

    @Test
    public void share2FacebookReportsSharedCancelledOrFailed() throws Exception {
        initSdk();
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), PNG);
        // RESULT_OK is -1 and RESULT_CANCELED is 0, and 7 stands for any other code. The expected
        // answer is the loop index: OK gives "0", cancel gives "1" and 7 gives "2".
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, 7};
        for (int i = 0; i < resultCodes.length; i++) {
            MFGameManager.share2Facebook(Uri.fromFile(image));
            ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
            // The request code is taken from the share activity the bridge started, so
            // shareResults treats the result as belonging to that share.
            MFSdk.getInstance().shareResults(share.requestCode, resultCodes[i], null);
            assertEquals(String.valueOf(i), awaitUnity("MFShare2Facebook"));
        }
    }
}
