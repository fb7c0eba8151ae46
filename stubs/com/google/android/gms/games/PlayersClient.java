// Stand-in for Play Games Services' PlayersClient (not served here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        // The id comes from one static PlayGames field, not from a signed-in account.
        return Tasks.forResult(new Player(PlayGames.PLAYER_ID));
    }
}
