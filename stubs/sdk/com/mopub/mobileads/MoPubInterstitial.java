// Stand-in for the MoPub SDK's MoPubInterstitial: keeps what it is given and only records each load in LOADED
// (by ad unit id); it shows nothing.
package com.mopub.mobileads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
    public static final Map<String, MoPubInterstitial> LOADED = new HashMap<>();

    private final String mAdUnitId;
    private String mKeywords;
    private Map<String, Object> mLocalExtras = new HashMap<>();

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setKeywords(String keywords) { mKeywords = keywords; }
    public String getKeywords() { return mKeywords; }
    public void setLocalExtras(Map<String, Object> localExtras) { mLocalExtras = new HashMap<>(localExtras); }
    public Map<String, Object> getLocalExtras() { return mLocalExtras; }

    public void load() {
        LOADED.put(mAdUnitId, this);
    }
}
