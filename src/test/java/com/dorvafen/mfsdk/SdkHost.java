/*
 * Base class for the SDK tests under Robolectric. It starts one StandInServer for the whole run
 * and points the SDK at it through a system property. Before every test it restores the SDK's
 * static fields, clears the Unity message list, resets the PlayStore, PlayGames and MFAds test
 * state, and builds a fresh game activity. Tests then drive the SDK and call await, awaitUnity and
 * launchStarted, which pump the main looper until network answers, Unity messages or activity
 * starts show up. Static state is the only thing the tests share. resetStatics records it once and
 * writes that record back before each later test.
 */
package com.dorvafen.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.PlayStore;
import com.dorvafen.adsdk.MFAds;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GameDataManager;
import com.dorvafen.mfsdk.view.floatbutton.FloatManager;
import com.dorvafen.server.StandInServer;
import com.google.android.gms.games.PlayGames;
import com.prirolia.morefungame.MFGameManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device and Unity around the SDK: the server stand-in, a game activity, Android's
 * activity starts, and the Unity messages. Static SDK state is put back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHost {

    /**
     * APP_ID is registered with the server; initSdk passes both values, and RulesTest signs
     * answers with APP_KEY.
     */
    public static final String APP_ID = "app-1";
    public static final String APP_KEY = "key-1";
    /** A 2x2 red PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    /**
     * Static and started once by the first test, so every subclass and every later test shares one
     * server and its accounts.
     */
    protected static StandInServer server;
    /**
     * Keyed by Field, and holds each reset field's value as first seen.
     */
    private static Map<Field, Object> initialStatics;

    static {
        // On a device Retrofit delivers callbacks on the main thread, which it picks by VM name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * A new activity for each test, also installed as UnityPlayer.currentActivity.
     */
    protected Activity game;

    @Before
    public void setUpHost() throws Exception {
        // Only the first test starts the server and sets the base URL property; both then stay for
        // the rest of the run.
        if (server == null) {
            server = StandInServer.start();
            server.addApp(APP_ID);
            System.setProperty("mfsdk.baseUrl", server.url());
        }
        // The first call records these classes' values as the defaults, so it must run before a
        // test changes them. Every call must name the same classes, because a field missing from
        // the record would be set to null.
        resetStatics(MFAppInfo.class, MF.class, BillingManagerNew.class, GameDataManager.class,
                FloatManager.class, MFGameManager.class);
        UnityPlayer.messages.clear();
        PlayStore.reset();
        PlayGames.reset();
        MFAds.reset();
        // ANDROID_ID is fixed so the SDK sees the same device id in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    private static void resetStatics(Class<?>... classes) throws Exception {
        boolean first = initialStatics == null;
        if (first) {
            initialStatics = new HashMap<>();
        }
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are left out because they cannot be reassigned here.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    // Lets private static fields be read and written.
                    f.setAccessible(true);
                    if (first) {
                        initialStatics.put(f, f.get(null));
                    } else {
                        f.set(null, initialStatics.get(f));
                    }
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive meanwhile. */
    public static void await(BooleanSupplier done) {
        // The deadline is ten seconds of wall time, counted from the start of the wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // Runs the tasks posted to the main looper, where Retrofit delivers callbacks under
            // the Dalvik VM name; the 5 ms sleep gives the network threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so that tasks posted by the work that met the condition also run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next Unity message of that method and returns its paramList. */
    public static String awaitUnity(String method) {
        // A one-element array, because the lambda cannot assign to a local variable.
        String[] found = new String[1];
        await(() -> {
            // The scan holds the list's own lock while it reads and removes entries.
            synchronized (UnityPlayer.messages) {
                for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                    // Index 2 of each message holds a JSON object with methodName and paramList.
                    JSONObject m = JSONObject.parseObject(UnityPlayer.messages.get(i)[2]);
                    if (method.equals(m.getString("methodName"))) {
                        // The match is removed, so a later call waits for the next message of the
                        // same method; messages for other methods stay.
                        UnityPlayer.messages.remove(i);
                        found[0] = m.getString("paramList");
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the activity the SDK asked Android to start last, as Android would. */
    public static <T extends Activity> T launchStarted(Class<T> type) {
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call takes the oldest started intent not yet taken, and
        // returns null until there is one.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The activity is built from the SDK's own intent, so the intent's extras reach it.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Bridge init, as Unity calls it, until Unity hears PriroliaInit. */
    protected String initSdk() {
        MFGameManager.init(game, APP_ID, APP_KEY, "game-1", "key");
        return awaitUnity("PriroliaInit");
    }

    /** Init and a silent (visitor) login. */
    protected String initAndLogin() {
        initSdk();
        MFGameManager.mfLogin(true);
        return awaitUnity("PriroliaLogin");
    }
}
