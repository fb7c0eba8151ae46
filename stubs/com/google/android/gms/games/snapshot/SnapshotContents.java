// Stand-in for Play Games Services' SnapshotContents (not served here): the bytes of an open
// saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    /**
     * Always reports success here; the real call can return false.
     */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
