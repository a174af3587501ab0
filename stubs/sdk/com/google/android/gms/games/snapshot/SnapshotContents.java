// Stand-in for Google Play Games' SnapshotContents: the bytes of an opened snapshot, stored on commit.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] mBytes;

    SnapshotContents(byte[] bytes) {
        mBytes = bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        mBytes = content.clone();
        return true;
    }

    public byte[] readFully() {
        return mBytes.clone();
    }
}
