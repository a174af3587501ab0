/*
 * Both load and show failures are only logged as warnings tagged with the class's simple name,
 * with the error text appended; neither triggers a retry or any other report.
 */
package com.valvizo.SexyAppFramework.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * The game's interstitial listener for IronSource.
 */
public class IronSourceDirectInterstitialListener implements InterstitialListener {
    private static final String TAG = IronSourceDirectInterstitialListener.class.getSimpleName();

    @Override
    public void onInterstitialAdLoadFailed(String error) {
        Log.w(TAG, "Interstitial not loaded: " + error);
    }

    @Override
    public void onInterstitialAdShowFailed(String error) {
        Log.w(TAG, "Interstitial not shown: " + error);
    }
}
