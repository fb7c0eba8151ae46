// Stand-in for Play Games Services v2's PlayGames entry class (not served here), plus the
// stand-in's own controls: one sign-in state and one store of named saves shared by all
// clients; addConflict and reset are stand-in calls for tests.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayGames {
    /** Action of the intent getSelectSnapshotIntent gives. */
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";
    /**
     * A new random ID each time the process starts, unlike Play Games, which gives a player the
     * same ID every time.
     */
    static final String PLAYER_ID = "g" + Math.abs(UUID.randomUUID().getLeastSignificantBits());

    private static boolean signedIn;
    private static final Map<String, SnapshotMetadata> metas = new LinkedHashMap<>();
    private static final Map<String, byte[]> datas = new HashMap<>();
    private static final Map<String, Snapshot> conflicts = new HashMap<>();
    private static final Map<String, String> openConflicts = new HashMap<>();
    private static int conflictCount;

    private PlayGames() {
    }

    /**
     * The activity is ignored and every call returns a new client sharing the one static store,
     * where Play Games ties the client to the given activity.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }

    /** The next open of name answers a conflict between the stored save and this copy. */
    public static synchronized void addConflict(String name, byte[] data, long lastModifiedTimestamp) {
        conflicts.put(name, new Snapshot(new SnapshotMetadata(name, "", lastModifiedTimestamp), data));
    }

    /** Signed out, no saves, no conflicts. */
    public static synchronized void reset() {
        signedIn = false;
        metas.clear();
        datas.clear();
        conflicts.clear();
        openConflicts.clear();
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    static synchronized void signIn() {
        signedIn = true;
    }

    static synchronized SnapshotsClient.DataOrConflict<Snapshot> open(String name, boolean create) {
        if (!metas.containsKey(name)) {
            if (!create) {
                return null;
            }
            store(new SnapshotMetadata(name, "", System.currentTimeMillis()), new byte[0]);
        }
        Snapshot other = conflicts.remove(name);
        if (other != null) {
            String id = "conflict-" + (++conflictCount);
            openConflicts.put(id, name);
            return new SnapshotsClient.DataOrConflict<>(null, new SnapshotsClient.SnapshotConflict(id, saved(name), other));
        }
        return new SnapshotsClient.DataOrConflict<>(saved(name), null);
    }

    static synchronized SnapshotsClient.DataOrConflict<Snapshot> resolve(String conflictId, Snapshot chosen) throws IOException {
        String name = openConflicts.remove(conflictId);
        if (name == null) {
            return null;
        }
        SnapshotMetadata m = chosen.getMetadata();
        store(new SnapshotMetadata(name, m.getDescription(), m.getLastModifiedTimestamp()), chosen.getSnapshotContents().readFully());
        return new SnapshotsClient.DataOrConflict<>(saved(name), null);
    }

    static synchronized SnapshotMetadata commit(Snapshot snapshot, SnapshotMetadataChange change) throws IOException {
        SnapshotMetadata old = snapshot.getMetadata();
        String description = change.getDescription() != null ? change.getDescription() : old.getDescription();
        SnapshotMetadata m = new SnapshotMetadata(old.getUniqueName(), description, System.currentTimeMillis());
        store(m, snapshot.getSnapshotContents().readFully());
        return m;
    }

    private static void store(SnapshotMetadata m, byte[] data) {
        metas.put(m.getUniqueName(), m);
        datas.put(m.getUniqueName(), data);
    }

    /** A fresh open copy of the stored save. */
    private static Snapshot saved(String name) {
        return new Snapshot(metas.get(name), datas.get(name));
    }
}
