// Stand-in for Play Games Services' GamesSignInClient (not served here): signed out until
// signIn() is called; the state lives in the stand-in PlayGames.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.isSignedIn()));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signIn();
        Log.d("PlayGames", "signIn");
        // Always succeeds at once here; Play Games may show UI or fail.
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
