/*
 * Checks the SDK's fixed rules by calling its public methods and listeners and recording every
 * callback outcome as a string in one shared list. Each test then compares the whole list in call
 * order. Response checks feed hand-built BaseResponse bodies straight into an ApiCallback. The
 * login tests go through MFSdk, the bridge and the started login activity. The cache and payment
 * tests call before their prerequisites are met and read the error codes or toasts. Static values
 * set here, such as MFAppInfo.UID or the Retrofit base URL, are put back by SdkHost or by finally
 * blocks, so they do not leak into other tests.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.Object2map;
import com.prirolia.morefungame.MFGameManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The rules the SDK rests on: answer checks, login state, and the calls' preconditions.
 */
public class RulesTest extends SdkHost {

    /**
     * Outcomes in arrival order; the assertions compare the list's toString, so both the order and
     * the count of entries matter.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * The inherited onResponse decides which of these two hooks runs, so only the verdicts are
     * recorded here.
     */
    private final ApiCallback<BaseResponse<String>> answer = new ApiCallback<BaseResponse<String>>() {
        public void onFailed(Call<BaseResponse<String>> call, Throwable t) {
            seen.add("failed " + t.getMessage());
        }

        public void onSuccess(Response<BaseResponse<String>> response) {
            seen.add("success " + response.body().getData());
        }
    };

    /**
     * Builds a body with no signature; callers that need one compute it afterwards from the other
     * fields.
     */
    private static BaseResponse<String> body(String status, String message, String data) {
        BaseResponse<String> body = new BaseResponse<>();
        body.setStatus(status);
        body.setMessage(message);
        body.setData(data);
        return body;
    }

    @Test
    public void answersAreJudgedByStatusAndLocalSignature() throws Exception {
        // The signature is computed with the app key, so the key must be set before MakeSignature2
        // runs.
        MFAppInfo.appKey = APP_KEY;
        BaseResponse<String> signed = body("success", "ok", "gold");
        Map<String, Object> fields = Object2map.objectToMap(signed);
        // The signature is taken over every field except itself, so that entry is dropped from the
        // map before signing.
        fields.remove("signature");
        signed.setSignature(Crypto.MakeSignature2(fields));
        answer.onResponse(null, Response.success(signed));

        // Changing the data after signing leaves the old signature in place, so this answer
        // becomes "failed Local VerifyValid Signature Error" in the list.
        signed.setData("diamonds");
        answer.onResponse(null, Response.success(signed));
        // A non-success status fails with the server's message as the Throwable message, whatever
        // the data holds.
        answer.onResponse(null, Response.success(body("error", "Invalid token", null)));
        // A success body that was never signed is still accepted, as the last expected entry
        // shows.
        answer.onResponse(null, Response.success(body("success", "ok", "unsigned")));

        assertEquals("[success gold, failed Local VerifyValid Signature Error, failed Invalid token, success unsigned]",
                seen.toString());
    }

    @Test
    public void loginEventsSetTheUserAndLogoutClearsItWithTheToken() {
        MF.mActivity = game;
        MFSdk.getInstance().login(game, new MLoginCallback() {
            public void onSuccess(String data) {
                seen.add("in " + MFAppInfo.UID);
            }

            public void onFailed(int code, String message) {
                seen.add("failed " + code + " " + message);
            }
        });
        // login starts MFActivity, and launchStarted builds it; launchStarted fails if any other
        // activity was started.
        launchStarted(com.dorvafen.mfsdk.view.MFActivity.class);
        // A failure is reported to the listener without ending the login, so the later success
        // still arrives and makes the second entry.
        MF.loginFailed(304, "Results is null");
        // The JSON fills UID from uuid and userName from username before onSuccess runs, which is
        // why the listener already reads "U9".
        MF.loginSuccess("{\"uuid\":\"U9\",\"username\":\"neo\"}");
        // Both results come through the main looper, so the test waits for two entries instead of
        // asserting at once.
        await(() -> seen.size() == 2);
        assertEquals("[failed 304 Results is null, in U9]", seen.toString());
        assertEquals("neo", MFAppInfo.userName);

        // A token is cached first so that its removal by logout can be seen.
        ECache.get(game).put("mfToken", "t-1");
        // Even with a null listener, logout clears the UID, the user name and the cached mfToken.
        MFSdk.getInstance().logout(null);
        await(() -> MFAppInfo.UID == null);
        assertNull(MFAppInfo.userName);
        assertNull(ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void anInvalidCachedTokenFallsBackToAVisitor() throws Exception {
        initSdk();
        ECache.get(game).put("mfToken", "expired");
        MFGameManager.mfLogin(true);
        // The expired token does not fail the silent login: it still reports "true~", and the
        // server has seen a passport/try request.
        assertTrue(awaitUnity("PriroliaLogin").startsWith("true~"));
        assertTrue(server.requests().contains("/rest/v2/passport/try"));

        // A server that takes the token but sends no user back.
        HttpServer noUser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers success with no data, so a token check passes but carries no user.
        noUser.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noUser.start();
        // Only this login talks to the local server; the finally block restores the shared server
        // URL for later tests.
        RetrofitClient.baseUrl = "http://127.0.0.1:" + noUser.getAddress().getPort();
        try {
            MFGameManager.mfLogin(true);
            // A success answer without a user makes the silent login report "false~" to Unity.
            assertEquals("false~", awaitUnity("PriroliaLogin"));
        } finally {
            RetrofitClient.baseUrl = server.url();
            noUser.stop(0);
        }
    }

    @Test
    public void cacheCallsNeedAppInitThenMFInit() {
        MPushDataCallback push = new MPushDataCallback() {
            public void onSuccess() {
                seen.add("pushed");
            }

            public void onFailure(int code, String message) {
                seen.add(code + " " + message);
            }
        };
        MPullDataCallback pull = new MPullDataCallback() {
            public void onSuccess(int more, Object[] data) {
                seen.add("pulled");
            }

            public void onFailure(int code, String message) {
                seen.add(code + " " + message);
            }
        };
        MFSdk.getInstance().mfSetCachedataWithCacheId("", "slot", "{}", push);
        // Setting androidId alone moves the failure to the next check, so the two preconditions
        // run in this order, both with code 2.
        MFAppInfo.androidId = "device-1";
        MFSdk.getInstance().mfGetCacheDataWithQuery("", "slot", 1, MFSort.asc, pull);
        assertEquals("[2 Call appInit first, 2 Call MFInit first]", seen.toString());
    }

    @Test
    public void paymentNeedsInitLoginAndAToken() {
        // Before init, billing stops at a toast, so a null listener is enough here.
        MFSdk.getInstance().googleBilling(game, "gem_1", "0.99", "ext", null);
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        initSdk();
        MFGameManager.googlePay("gem_1", "0.99", "ext");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        // Setting UID directly meets the login check without a login round trip; the purchase then
        // reports "1~" under MFGameGooglePay.
        MFAppInfo.UID = "U1";
        MFGameManager.googlePay("gem_1", "0.99", "ext");
        assertEquals("1~", awaitUnity("MFGameGooglePay"));
    }
}
