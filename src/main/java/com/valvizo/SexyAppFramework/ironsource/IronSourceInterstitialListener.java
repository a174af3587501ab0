/*
 * A failed rewarded-video show is logged as a warning tagged with the class's simple name; nothing
 * else is done with the error.
 */
package com.valvizo.SexyAppFramework.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * The game's rewarded-video listener for IronSource.
 */
public class IronSourceInterstitialListener implements RewardedVideoListener {
    private static final String TAG = IronSourceInterstitialListener.class.getSimpleName();

    @Override
    public void onRewardedVideoAdShowFailed(String error) {
        Log.w(TAG, "Rewarded video not shown: " + error);
    }
}
