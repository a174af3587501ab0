// Stand-in for Google Play services' Status: the outcome of a call, as a status code.
package com.google.android.gms.common.api;

public final class Status {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        // Only 0 succeeds; Play services also counts negative codes as success.
        return mStatusCode == CommonStatusCodes.SUCCESS;
    }
}
