// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): a random token
// made once per install and kept in the app's SharedPreferences "firebase_messaging".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Creates a new object on each call here, whereas the real getInstance hands back the one
     * instance tied to the default app.
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken() {
        String token;
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
        }
        Log.d("Firebase", "getToken " + token);
        return Tasks.forResult(token);
    }
}
