// Stand-in for Play Games Services v2's PlayGamesSdk (not served here).
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * Only logs here; the real call sets up the Play Games SDK for the app.
     */
    public static void initialize(Context context) {
        Log.d("PlayGames", "initialize " + context.getPackageName());
    }
}
