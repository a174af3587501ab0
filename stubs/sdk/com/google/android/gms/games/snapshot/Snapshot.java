// Stand-in for Google Play Games' Snapshot: one opened saved game, its name and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String mName;
    private final SnapshotContents mContents;

    Snapshot(String name, byte[] bytes) {
        mName = name;
        mContents = new SnapshotContents(bytes);
    }

    String getName() {
        return mName;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
