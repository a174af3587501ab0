// Stand-in for Google Play Games' entry point: the snapshot store (kept in memory) and the server auth code.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.UUID;

public final class Games {
    public static final Snapshots Snapshots = new Snapshots();

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    private Games() {
    }

    /** Answers a fresh one-time code for the given server client id, or a failure when not signed in. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        final boolean connected = client.isConnected();
        final String code = connected ? serverClientId + "/" + UUID.randomUUID() : null;
        return new PendingResult<GetServerAuthCodeResult>(client, new GetServerAuthCodeResult() {
            @Override
            public Status getStatus() {
                return new Status(connected ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
            }

            @Override
            public String getCode() {
                return code;
            }
        });
    }
}
