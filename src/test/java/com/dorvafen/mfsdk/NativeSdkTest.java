/*
 * Drives MFSdk.getInstance() the way a native game does, under Robolectric from SdkHost: game is
 * the calling activity and server is the backend whose requests and logs are checked. Results from
 * asynchronous callbacks are collected into plain lists (paid, updated, results), and each test
 * calls await on those lists before asserting. ownedPurchase and save are shared steps: the first
 * logs in and buys a product through BillingManagerNew, and the second saves a snapshot and
 * returns its metadata, or null when the save is refused.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.client.ApiInterface;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.enums.GroupType;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GameDataManager;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MShareCallback;
import com.dorvafen.mfsdk.tools.MLog;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK calls native games make through MFSdk.getInstance().
 */
public class NativeSdkTest extends SdkHost {

    /**
     * A single SDK singleton is used throughout, so anything set through it (payment callback,
     * environment, log flag) stays in effect for the rest of a test.
     */
    private final MFSdk sdk = MFSdk.getInstance();
    /**
     * Payment callbacks are recorded as short strings such as "verified reward_1", "failed 200" or
     * "consumed 0", in arrival order, so a test can compare the whole list at once.
     */
    private final List<String> paid = new ArrayList<>();
    /**
     * Filled by onPurchasesUpdated. ownedPurchase takes the first entry and clears the list.
     */
    private final List<Purchase> updated = new ArrayList<>();

    private final MPaymentCallback payment = new MPaymentCallback() {
        public void onSuccess(String data) {
            paid.add("verified " + data);
        }

        public void onFailed(int code, String message) {
            paid.add("failed " + code);
        }

        public void onPurchasesUpdated(List<Purchase> purchases) {
            updated.addAll(purchases);
        }

        public void onConsumeFinished(String token, int responseCode) {
            paid.add("consumed " + responseCode);
        }
    };

    /**
     * Shared by the load callbacks and save's failure callbacks, so a failed save or a signed-out
     * save appears here too, and tests remove entries as they check them.
     */
    private final List<String> results = new ArrayList<>();

    private final GameDataManager.MLoadGameDataCallback load = new GameDataManager.MLoadGameDataCallback() {
        public void onSuccess(String data) {
            results.add(data);
        }

        public void onFailure(String msg) {
            results.add("failure " + msg);
        }

        public void onNonSignIn() {
            results.add("signed out");
        }
    };

    /** A purchase the store owns, bought through the SDK's billing manager as a game resumes. */
    private Purchase ownedPurchase(String productId) {
        initAndLogin();
        sdk.setPaymentCallback(payment);
        // Calling onPause right after onResume leaves the game paused, so, as the first test
        // shows, no purchase polling runs while the helper buys.
        sdk.onResume(game);
        sdk.onPause(game);
        // The product is registered and the next purchase approved beforehand, so googleBilling
        // completes without any user step.
        PlayStore.addProduct(productId, BillingClient.ProductType.INAPP, "$1.99");
        PlayStore.approveNextPurchase();
        BillingManagerNew.getInstance(game).googleBilling(productId, "");
        // The bought purchase arrives through onPurchasesUpdated, and this is the only signal the
        // helper waits for.
        await(() -> !updated.isEmpty());
        Purchase purchase = updated.get(0);
        // Cleared so that the calling test sees only purchases reported after this point.
        updated.clear();
        return purchase;
    }

    private SnapshotMetadata save(String name, String data) {
        List<SnapshotMetadata> saved = new ArrayList<>();
        sdk.saveGameData(game, name, "a save", data, null, new GameDataManager.MSaveGameDataCallback() {
            public void onSuccess(SnapshotMetadata metadata) {
                saved.add(metadata);
            }

            public void onFailure(String msg) {
                results.add("failure " + msg);
            }

            public void onNonSignIn() {
                results.add("signed out");
            }
        });
        await(() -> !saved.isEmpty() || !results.isEmpty());
        return saved.isEmpty() ? null : saved.get(0);
    }

    @Test
    public void purchasePollingFindsOwnedPurchasesWhileResumed() throws Exception {
        Purchase purchase = ownedPurchase("reward_1");
        // Resuming again starts polling, which reports the purchase already owned, recognised by
        // the same token.
        sdk.onResume(game);
        await(() -> !updated.isEmpty());
        assertEquals(purchase.getPurchaseToken(), updated.get(0).getPurchaseToken());

        updated.clear();
        // After onPause the test sleeps 2.5 s and then requires that no update arrived, so polling
        // must stop on pause.
        sdk.onPause(game);
        Thread.sleep(2500);
        await(() -> true);
        assertTrue(updated.isEmpty());
    }

    @Test
    public void registrationRewardIsVerifiedAndConsumed() {
        Purchase purchase = ownedPurchase("prereg_reward");
        // Verifying a pre-registration reward produces two entries, the verification and the
        // consume, in either order, which is why the check uses contains rather than list
        // equality.
        sdk.verifyRegistrationReward(game, purchase, "pre-registration");
        await(() -> paid.size() == 2);
        assertTrue(paid.toString(), paid.contains("verified prereg_reward") && paid.contains("consumed 0"));
    }

    @Test
    public void purchasesWithoutAKnownOrderAreNotVerified() {
        Purchase purchase = ownedPurchase("gem_x");
        // With no order id saved for gem_x, this first call adds nothing to paid, as the exact
        // list check below proves. The request count taken after it is the baseline for the next
        // call.
        sdk.verifyManageProduct(game, purchase);
        int requests = server.requests().size();

        // With an order id the server does not know, the notify request is sent and fails with
        // code 200, the server logs the failure for that order, and the purchase is still
        // consumed.
        BillingManagerNew.getInstance(game).saveOrderId("gem_x", "MF-unknown");
        sdk.verifyManageProduct(game, purchase);
        await(() -> paid.size() == 2);
        assertEquals("[failed 200, consumed 0]", paid.toString());
        // The first request after the baseline must go to the Google Play notify path.
        assertEquals("/rest/v2/pay/notify/GooglePlay", server.requests().get(requests));
        assertTrue(server.logs().contains("MF-unknown Notify order fail"));
    }

    @Test
    public void consumePurchaseFreesIt() {
        Purchase purchase = ownedPurchase("potion");
        // The first consume reports "consumed 0". Consuming the same spent purchase again adds
        // nothing to paid, so exactly one entry remains.
        sdk.consumePurchase(game, purchase);
        await(() -> paid.contains("consumed 0"));
        sdk.consumePurchase(game, purchase);
        await(() -> true);
        assertEquals(1, paid.size());
    }

    @Test
    public void gameDataIsSavedAndLoadedOnceSignedIn() {
        // Before any sign-in, a save reports onNonSignIn instead of saving.
        save("slot1", "level 3");
        assertEquals("signed out", results.remove(0));

        List<String> signIn = new ArrayList<>();
        // Signing in through the SDK must succeed before saves and loads are accepted.
        sdk.googleGameSignIn(game, new GameDataManager.MGoogleGameSignInCallBack() {
            public void onSuccess() {
                signIn.add("in");
            }

            public void onFailure(String msg) {
                signIn.add(msg);
            }
        });
        await(() -> !signIn.isEmpty());
        assertEquals("in", signIn.get(0));

        // The second save to slot1 replaces "level 3", and its metadata gives the time used to
        // stamp the conflict below.
        SnapshotMetadata metadata = save("slot1", "level 4");
        sdk.loadGameData(game, "slot1", load);
        await(() -> !results.isEmpty());
        assertEquals("level 4", results.remove(0));

        // A conflicting copy is resolved to the newer of the two.
        PlayGames.addConflict("slot1", "level 9".getBytes(), metadata.getLastModifiedTimestamp() + 1000);
        // The conflicting copy is stamped 1000 ms after the saved version, so the load must return
        // its "level 9".
        sdk.loadGameData(game, "slot1", load);
        await(() -> !results.isEmpty());
        assertEquals("level 9", results.remove(0));
    }

    @Test
    public void savedGamesPickerLoadsTheSelectedSave() {
        // Signs in directly through PlayGames rather than the SDK; the save is still accepted
        // afterwards.
        PlayGames.getGamesSignInClient(game).signIn();
        SnapshotMetadata metadata = save("slot2", "boss beaten");
        List<String> selected = new ArrayList<>();
        // openGameDataUi starts the picker for a result. Its request code is read back from the
        // shadow activity so the result can be routed as if the picker had returned it.
        sdk.openGameDataUi(game, "Saves", 5, (name, data) -> selected.add(name + "=" + data));
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        int requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;

        Intent result = new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, metadata);
        // Picking existing metadata loads that snapshot and reports it as name=data.
        sdk.onGameDataSelectResult(game, requestCode, Activity.RESULT_OK, result);
        await(() -> !selected.isEmpty());
        assertEquals("slot2=boss beaten", selected.get(0));

        // Choosing a new save reports a generated name of the form snapshotTemp- followed by
        // digits, with empty data.
        sdk.onGameDataSelectResult(game, requestCode, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        assertTrue(selected.get(1), selected.get(1).matches("snapshotTemp-\\d+="));
    }

    @Test
    public void sharesToLineReportSuccess() throws Exception {
        List<String> shared = new ArrayList<>();
        MShareCallback callback = new MShareCallback() {
            public void onSuccess() {
                shared.add("ok");
            }

            public void onCancel() {
                shared.add("cancel");
            }

            public void onFailure(String message) {
                shared.add("failed");
            }
        };
        // A text share opens the LINE share address with the text form-encoded, so the space in
        // "join me" becomes '+'.
        sdk.shareTextToLine(game, "join me", callback);
        org.robolectric.shadows.ShadowActivity.IntentForResult text = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("https://line.me/R/share?text=join+me", text.intent.getDataString());

        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        sdk.shareImageToLine(game, Uri.fromFile(image), callback);
        org.robolectric.shadows.ShadowActivity.IntentForResult picture = shadowOf(game).getNextStartedActivityForResult();
        // An image is shared by appending the file's path to the same share address.
        assertEquals("https://line.me/R/share?image=" + image.getPath(), picture.intent.getDataString());

        // A cancelled result for the LINE request still reports success, as the following
        // assertion requires.
        sdk.shareResults(picture.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("ok", shared.get(0));
        // A result for another request, with no Facebook share begun, is let pass.
        sdk.shareResults(64206, Activity.RESULT_OK, null);
    }

    @Test
    public void storeReviewAndGroupPagesOpenTheirPages() throws Exception {
        // With assess_ctrl "1", the store review opens the market details page for the game's
        // package, aimed at the Play Store app. With "0" nothing is started.
        MFAppInfo.assess_ctrl = "1";
        MF.evaluateByStore(game, null);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        MFAppInfo.assess_ctrl = "0";
        MF.evaluateByStore(game, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Bundle meta = new Bundle();
        meta.putString("com.facebook.PAGE_ID", "1234");
        meta.putString("com.facebook.PAGE_URL", "https://facebook.example/game");
        meta.putString("com.discord.PAGE_URL", "https://discord.example/game");
        // The application meta-data is replaced so that the SDK finds these page keys when it
        // opens group pages.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;

        // With the Facebook app not installed, the page's web URL is opened.
        sdk.openGroupPage(game, GroupType.facebook);
        assertEquals("https://facebook.example/game", shadowOf(game).getNextStartedActivity().getDataString());
        sdk.openGroupPage(game, GroupType.discord);
        assertEquals("https://discord.example/game", shadowOf(game).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the Facebook package is installed, the same call opens the app's page scheme built
        // from the page id instead.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        sdk.openGroupPage(game, GroupType.facebook);
        assertEquals("fb://page/1234", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void envLogsNavAndEventsWithAValue() {
        // The local base URL property is cleared so that pro_us_eu uses its built-in host, and it
        // is restored in finally for the checks that follow.
        String local = System.clearProperty("mfsdk.baseUrl");
        try {
            sdk.setEnv(MFHostType.pro_us_eu);
            assertEquals("https://us.single.api.example", RetrofitClient.baseUrl);
        } finally {
            System.setProperty("mfsdk.baseUrl", local);
        }
        // debug points both RetrofitClient base fields at the test server.
        sdk.setEnv(MFHostType.debug);
        assertEquals(server.url(), RetrofitClient.baseUrl);
        assertEquals(server.url(), RetrofitClient.xtj_base);
        sdk.setEnv(MFHostType.pro_hk);

        // Two lines contain "line", but only the one logged while logging is enabled may be
        // recorded under the MFSdk tag.
        sdk.setLogEnable(false);
        MLog.d("hidden line");
        sdk.setLogEnable(true);
        MLog.d("shown line");
        assertEquals(1, ShadowLog.getLogsForTag("MFSdk").stream().filter(l -> l.msg.contains("line")).count());

        MF.hideNav(game);
        // hideNav must set the hide-navigation flag on the decor view.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        initAndLogin();
        // A client obtained earlier still builds requests against the test server after
        // getInstance is called with another URL.
        RetrofitClient held = RetrofitClient.getInstance();
        RetrofitClient.getInstance("http://other.example/");
        assertEquals(server.url() + "/rest/v2/passport/reset",
                held.create(ApiInterface.class).resetPassword("a@example.com", "").request().url().toString());
        // An event with a value is passed on to both AppsFlyer and Facebook, and each log line
        // must name both the event and the value.
        sdk.logEvent(game, "coins", 25);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("coins") && l.msg.contains("25")));
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.contains("coins") && l.msg.contains("25")));
    }
}
