package com.valvizo.SexyAppFramework;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.valvizo.SexyAppFramework.cloud.AuthCodeRequestCallback;
import com.valvizo.SexyAppFramework.ironsource.IronSourceAdProviderWrapper;

/**
 * The game's launcher activity: the Java helpers reach the activity and its sign-in client through instance().
 */
public class SexyAppFrameworkActivity extends Activity {
    /**
     * Set on each onCreate and never cleared, so it holds the most recently created activity.
     */
    private static SexyAppFrameworkActivity sInstance;

    private GoogleApiClient mApiClient;

    /**
     * Null until the first onCreate.
     */
    public static SexyAppFrameworkActivity instance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // A new client is built for each created activity.
        mApiClient = new GoogleApiClient.Builder(this).build();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad provider follows the activity's lifecycle: it is paused here and resumed in
        // onResume.
        IronSourceAdProviderWrapper.instance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSourceAdProviderWrapper.instance().resume();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    /** Answers the callback on the UI thread with a server auth code, or null when the client is not signed in. */
    public void requestAuthCode(String serverClientId, final AuthCodeRequestCallback callback) {
        Games.getGamesServerAuthCode(mApiClient, serverClientId).setResultCallback(new ResultCallback<Games.GetServerAuthCodeResult>() {
            @Override
            public void onResult(Games.GetServerAuthCodeResult result) {
                callback.onAuthCode(result.getCode());
            }
        });
    }
}
