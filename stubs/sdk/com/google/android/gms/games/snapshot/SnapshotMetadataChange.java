// Stand-in for Google Play Games' SnapshotMetadataChange: the stand-in keeps no metadata, so only the empty change.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
