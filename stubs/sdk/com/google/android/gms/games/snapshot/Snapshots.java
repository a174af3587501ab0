// Stand-in for Google Play Games' saved-games service: snapshots are kept in memory by name, in one store for the
// player whatever the client; open and commit fail with a non-success status while the client is not connected.
// An opened snapshot stays open until it is committed or discarded, and opening it again meanwhile fails.
// Conflicts cannot arise, so the conflict policy is not used.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Snapshots {
    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    private final Map<String, byte[]> mStore = new HashMap<>();
    private final Set<String> mOpen = new HashSet<>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound, int conflictPolicy) {
        final Status status = mOpen.contains(name) ? new Status(CommonStatusCodes.DEVELOPER_ERROR) : statusOf(client);
        final Snapshot snapshot;
        if (status.isSuccess()) {
            byte[] stored = mStore.get(name);
            // A missing snapshot opened without createIfNotFound gives a success status and a null
            // snapshot here, where Play Games reports a not-found status.
            snapshot = stored != null || createIfNotFound ? new Snapshot(name, stored == null ? new byte[0] : stored) : null;
            if (snapshot != null) mOpen.add(name);
        } else {
            snapshot = null;
        }
        return new PendingResult<OpenSnapshotResult>(client, new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }
        });
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        final Status status = statusOf(client);
        if (status.isSuccess()) {
            mStore.put(snapshot.getName(), snapshot.getSnapshotContents().readFully());
        }
        mOpen.remove(snapshot.getName());
        return new PendingResult<CommitSnapshotResult>(client, new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        mOpen.remove(snapshot.getName());
    }

    private static Status statusOf(GoogleApiClient client) {
        return new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
    }
}
