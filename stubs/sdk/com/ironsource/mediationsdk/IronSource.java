// Stand-in for the ironSource mediation SDK: it records what the app hands it (meta data, init, listeners, consent,
// pause/resume, loads and shows) in CALLS, readable by tests and examples, and writes each to android.util.Log.
// It reaches no ad network, so no ad is ever available: loads and shows are answered with failures to the listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    public static final List<String> CALLS = new ArrayList<>();

    private static final String NO_FILL = "no ad available";
    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;

    private IronSource() {
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
        Log.i("IronSource", call);
    }

    public static void setMetaData(String key, String value) {
        record("setMetaData " + key + "=" + value);
    }

    public static void setConsent(boolean consent) {
        record("setConsent " + consent);
    }

    public static void init(Activity activity, String appKey, AD_UNIT adUnit) {
        record("init " + appKey + " " + adUnit);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
        record("setRewardedVideoListener");
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
        record("setInterstitialListener");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        record("showRewardedVideo");
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoAdShowFailed(NO_FILL);
        }
    }

    public static void loadInterstitial() {
        record("loadInterstitial");
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdLoadFailed(NO_FILL);
        }
    }

    public static void showInterstitial() {
        record("showInterstitial");
        if (sInterstitialListener != null) {
            sInterstitialListener.onInterstitialAdShowFailed(NO_FILL);
        }
    }
}
