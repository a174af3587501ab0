// Stand-in for Google Play services' sign-in client: connect() signs in at once (no account, no network) and tells
// the registered connection callbacks on the main thread, as it tells callbacks registered once connected; the
// games-server stand-ins refuse work while it is not connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public GoogleApiClient build() {
            // Builds with no API added; Play services' builder throws unless addApi was called.
            return new GoogleApiClient(new Handler(mContext.getMainLooper()));
        }
    }

    private final Handler mMainHandler;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private volatile boolean mConnected;

    private GoogleApiClient(Handler mainHandler) {
        mMainHandler = mainHandler;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
        if (mConnected) {
            tellConnected(callbacks);
        }
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        for (ConnectionCallbacks callbacks : mCallbacks) {
            tellConnected(callbacks);
        }
    }

    private void tellConnected(final ConnectionCallbacks callbacks) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Posts a result to the main thread, as the real client delivers result callbacks. */
    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
