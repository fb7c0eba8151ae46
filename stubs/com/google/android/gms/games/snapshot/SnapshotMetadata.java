// Stand-in for Play Games Services' SnapshotMetadata (not served here): name, description and
// last-modified time of a saved game; Parcelable so it can travel in an Intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;

    /**
     * Public here, whereas the real SnapshotMetadata is an interface with no constructor.
     */
    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
        dest.writeString(description);
        dest.writeLong(lastModifiedTimestamp);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };

    @Override
    public String toString() {
        return "SnapshotMetadata " + uniqueName + " " + description + " " + lastModifiedTimestamp;
    }
}
