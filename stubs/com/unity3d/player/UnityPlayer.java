// Stand-in for the Unity engine's UnityPlayer (not served here): the current activity and the
// messages sent to Unity game objects, printed and kept in a list tests can read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as {gameObject, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        Log.d("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
