// Stand-in for the ironSource SDK's interstitial listener: the events the stand-in SDK sends (no ad to load or show).
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialAdLoadFailed(String error);

    void onInterstitialAdShowFailed(String error);
}
