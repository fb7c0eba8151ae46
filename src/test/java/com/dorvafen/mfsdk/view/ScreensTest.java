/*
 * Opens the SDK's login, notice, web page, float button and rating screens the way the bridge and
 * MFSdk open them. Views are found by resource name and clicked as a user would click them. Each
 * test reads its result from Unity messages, toasts, started activities or view state. It relies
 * on SdkHost's looper-pumping waits so that answers from the shared server arrive in between.
 * Server settings changed for one test, such as a notice or the customer page, are reset in
 * finally blocks so later tests see the defaults.
 */
package com.dorvafen.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.SdkHost;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.prirolia.morefungame.MFGameManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/**
 * The SDK's screens, opened as the bridge and native games open them.
 */
public class ScreensTest extends SdkHost {

    /**
     * Ids are resolved by name at run time, so views are found by their layout names without using
     * the R class.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * The dialog version takes the package name from the application, then looks the id up with
     * the dialog context's resources.
     */
    private static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * A non-silent login starts MFActivity, which launchStarted then builds from the SDK's intent.
     */
    private MFActivity openLoginScreen() {
        initSdk();
        MFGameManager.mfLogin(false);
        return launchStarted(MFActivity.class);
    }

    /**
     * The arguments are name/value pairs; an odd count throws on the missing value.
     */
    private static void type(Activity screen, String... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            ((EditText) view(screen, nameValues[i])).setText(nameValues[i + 1]);
        }
    }

    private static void click(Activity screen, String name) {
        view(screen, name).performClick();
        // The condition is already true, so the wait only runs the final idle, and work that the
        // click posts to the main thread runs before returning.
        await(() -> true);
    }

    @Test
    public void accountLoginOnTheLoginScreen() {
        server.addAccount("alice", "secret", "alice@example.com");
        MFActivity screen = openLoginScreen();
        // The wrong password is sent first; it reports "false" to Unity and shows the server's
        // toast.
        type(screen, "account", "alice", "password", "wrong");
        click(screen, "login");
        assertEquals("false", awaitUnity("PriroliaLogin"));
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());

        type(screen, "password", "secret");
        // The user moves on to sign-up before the answer comes.
        view(screen, "login").performClick();
        screen.showView(103);
        screen.getSupportFragmentManager().executePendingTransactions();
        String answer = awaitUnity("PriroliaLogin");
        // The paramList starts with "true~", five characters, so substring(5) leaves the user
        // JSON.
        assertEquals("alice", JSONObject.parseObject(answer.substring(5)).getString("username"));
        // A successful answer still finishes the screen, even though the user has moved to another
        // view.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signUpMakesAnAccountAndLogsIn() {
        MFActivity screen = openLoginScreen();
        // The same id works twice: the first click opens the sign-up view, and the click after
        // typing submits it.
        click(screen, "sign_up");
        type(screen, "account", "bob", "password", "pw-1", "confirm_password", "pw-1", "email", "bob@example.com");
        click(screen, "sign_up");
        String answer = awaitUnity("PriroliaLogin");
        assertEquals("bob", JSONObject.parseObject(answer.substring(5)).getString("username"));
    }

    @Test
    public void forgotPasswordToastsTheServersAnswer() {
        server.addAccount("carol", "secret", "carol@example.com");
        MFActivity screen = openLoginScreen();
        click(screen, "forgot_psw");
        type(screen, "email", "carol@example.com");
        click(screen, "submit");
        // The toast appears only after the server's reply, so the test polls for its text instead
        // of reading it once.
        await(() -> "Reset mail sent to carol@example.com".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, "email", "nobody@example.com");
        click(screen, "submit");
        await(() -> "Email not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServerNoticeShowsBeforeLoginAndLoginGoesOnAfterIt() {
        // With third value "0" the notice can be dismissed and login goes on; the next test uses
        // "1", where it stays.
        server.setNotice("Servers restart at 3:00", "", "0");
        try {
            initSdk();
            MFGameManager.mfLogin(true);
            // The notice dialog is already showing before the silent login has reported anything.
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof MFNoticeDialog);
            TextView content = view(notice, "notice_content");
            assertEquals("Servers restart at 3:00", content.getText().toString());
            await(() -> true);
            // The width is checked after layout; the view two levels above the content must be at
            // least 260 dp, converted by density, so 520 px at density 2.
            assertTrue(((View) content.getParent().getParent()).getWidth() >= 260 * content.getResources().getDisplayMetrics().density);
            view(notice, "notice_ok").performClick();
            assertTrue(awaitUnity("PriroliaLogin").startsWith("true~"));
            // Dismissing the notice clears needNotice, which lets login report "true~".
            assertFalse(MFAppInfo.needNotice);
        } finally {
            server.setNotice(null, null, null);
        }
    }

    @Test
    public void aForcedNoticeStaysAndHoldsLoginBack() {
        server.setNotice("Update the game", "", "1");
        try {
            initSdk();
            MFGameManager.mfLogin(true);
            Dialog notice = ShadowDialog.getLatestDialog();
            // After OK the notice stays open and needNotice stays true, so no login message is
            // waited for.
            view(notice, "notice_ok").performClick();
            await(() -> true);
            assertTrue(notice.isShowing());
            assertTrue(MFAppInfo.needNotice);
        } finally {
            server.setNotice(null, null, null);
        }
    }

    @Test
    public void feedbackOpensTheCustomerPageOrWarnsWithoutOne() {
        initAndLogin();
        MFGameManager.openFeedBack();
        MFActivity web = launchStarted(MFActivity.class);
        // The URL is passed as the message, so a failure shows it; app_id comes first in the
        // query, then token.
        assertTrue(web.getUrl(), web.getUrl().startsWith(server.url() + "/web/customer?app_id=" + APP_ID + "&token="));
        // The page's MFWebView is the first child of the frame that holds the back button.
        assertTrue(((FrameLayout) view(web, "back").getParent()).getChildAt(0) instanceof MFWebView);

        // With the customer address emptied on the server, a new init loads that config, and
        // feedback only toasts warn_notice.
        server.setConfig("customer", "");
        try {
            initSdk();
            MFGameManager.openFeedBack();
            assertEquals(game.getString(game.getResources().getIdentifier("warn_notice", "string", game.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // Puts back the customer page that the other tests expect.
            server.setConfig("customer", server.url() + "/web/customer");
        }
    }

    @Test
    public void floatButtonOpensTheUserCenterAndHides() {
        initAndLogin();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The count is read first, so the float button is the child added at index before.
        int before = content.getChildCount();
        MFGameManager.showFloatButton(game);
        await(() -> content.getChildCount() == before + 1);
        content.getChildAt(before).performClick();
        assertTrue(launchStarted(MFActivity.class).getUrl().startsWith(server.url() + "/web/user_center?app_id="));
        // Hiding removes the button right away, since the count is checked with no wait.
        MFGameManager.hideFloatButton();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void userCenterAndGameHubOpenTheirPages() {
        initAndLogin();
        MFGameManager.openUserCenter();
        assertTrue(launchStarted(MFActivity.class).getUrl().startsWith(server.url() + "/web/user_center?"));
        MF.openGameHub();
        assertTrue(launchStarted(MFActivity.class).getUrl().startsWith(server.url() + "/web/gamehub?"));

        // launchStarted already took the earlier intents, so null here means this call started
        // nothing.
        MFAppInfo.gamehub_ctrl = "0";
        MF.openGameHub();
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void evaluationDialogAnswersWithTheRatingOrCancel() {
        initAndLogin();
        MFGameManager.showEvaluationDialog(game, "Rate us", "Like it?", "Rate now", "Later");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate now", ((Button) view(dialog, "ok")).getText().toString());
        ((RatingBar) view(dialog, "rating")).setRating(4);
        view(dialog, "ok").performClick();
        assertEquals("1~4.0", awaitUnity("MFShowEvaluationDialog"));

        MFGameManager.showEvaluationDialog(game, "Rate us", "Like it?", "Rate now", "Later");
        view(ShadowDialog.getLatestDialog(), "cancel").performClick();
        assertEquals("2~0", awaitUnity("MFShowEvaluationDialog"));

        // With assess_ctrl "0" the call answers "0~0".
        MFAppInfo.assess_ctrl = "0";
        MFGameManager.showEvaluationDialog(game, "Rate us", "Like it?", "Rate now", "Later");
        assertEquals("0~0", awaitUnity("MFShowEvaluationDialog"));
    }

    @Test
    public void loginScreenTakesTheGamesCustomisation() throws Exception {
        // Every path returns the same PNG, so the background, logo and button icon all load the
        // same image.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            // The customisation is set before the login screen opens, so MFActivity finds it when
            // it is built.
            MFSdk.getInstance().setLoginBackground(url + "bg.png");
            MFSdk.getInstance().setLoginLogo(url + "logo.png");
            MFSdk.getInstance().setLoginButtonLogo(url + "button.png");
            MFSdk.getInstance().setLoginButtonText("Play now");
            MFActivity screen = openLoginScreen();
            Button login = view(screen, "login");
            assertEquals("Play now", login.getText().toString());
            ImageView logo = view(screen, "logo");
            // The content view's first child carries the login background.
            View root = ((View) logo.getParent()).getRootView().findViewById(android.R.id.content);
            // The images load in the background, so the test waits for all three; the button icon
            // is the left compound drawable, at index 0.
            await(() -> logo.getDrawable() instanceof BitmapDrawable && login.getCompoundDrawables()[0] != null
                    && ((ViewGroup) root).getChildAt(0).getBackground() instanceof BitmapDrawable);
        } finally {
            // stop(0) closes the image server at once, even if the assertions failed.
            images.stop(0);
        }
    }
}
