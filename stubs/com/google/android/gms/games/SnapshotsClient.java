// Stand-in for Play Games Services' SnapshotsClient (not served here): saved games kept in the
// stand-in PlayGames store; needs a signed-in player. Calls are recorded with Log tag "PlayGames".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    private static final String TAG = "PlayGames";

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return open(name, createIfNotFound, -1);
    }

    /** The stand-in does not resolve by policy: a pending conflict is always handed back. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Log.d(TAG, "open " + name + " create=" + createIfNotFound + " policy=" + conflictPolicy);
        if (!PlayGames.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        DataOrConflict<Snapshot> r = PlayGames.open(name, createIfNotFound);
        return r == null ? Tasks.forException(new IllegalStateException("Snapshot not found: " + name)) : Tasks.forResult(r);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        Log.d(TAG, "resolveConflict " + conflictId);
        try {
            DataOrConflict<Snapshot> r = PlayGames.resolve(conflictId, snapshot);
            return r == null ? Tasks.forException(new IllegalStateException("Unknown conflict: " + conflictId)) : Tasks.forResult(r);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Only the description is applied, and the cover image is merely logged, whereas Play Games
     * stores the cover with the save.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Log.d(TAG, "commitAndClose " + snapshot.getMetadata().getUniqueName() + " " + change.getDescription()
                + (change.getCoverImage() != null ? " with cover" : ""));
        try {
            return Tasks.forResult(PlayGames.commit(snapshot, change));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Closes an open copy without saving it. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        Log.d(TAG, "discardAndClose " + snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    /** The host answers with a SnapshotMetadata under EXTRA_SNAPSHOT_METADATA (or EXTRA_SNAPSHOT_NEW). */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        Log.d(TAG, "selectSnapshot " + title + " max=" + maxSnapshots);
        if (!PlayGames.isSignedIn()) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        Intent intent = new Intent(PlayGames.ACTION_SELECT_SNAPSHOT)
                .putExtra("title", title)
                .putExtra("allowAdd", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("max", maxSnapshots);
        return Tasks.forResult(intent);
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
