// Stand-in for Google Play services' PendingResult: the stand-ins answer at once, so the result is already there;
// await() returns it, setResultCallback() hands it over on the client's main thread.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final GoogleApiClient mClient;
    private final R mResult;

    public PendingResult(GoogleApiClient client, R result) {
        mClient = client;
        mResult = result;
    }

    public R await() {
        // Works on the main thread too; Play services' await throws there.
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        mClient.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
