// Stand-in for the MoPub SDK's MoPubRewardedVideoManager: keeps the mediation settings given at init for
// getGlobalMediationSettings, and only records each video load in LOADED (by ad unit id).
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MediationSettings;

import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideoManager {
    public static final Map<String, RequestParameters> LOADED = new HashMap<>();
    private static MediationSettings[] sSettings = new MediationSettings[0];

    public static class RequestParameters {
        public final String keywords;
        public final String customerId;
        public final Map<String, Object> localExtras = new HashMap<>();

        public RequestParameters(String keywords, String customerId) {
            this.keywords = keywords;
            this.customerId = customerId;
        }
    }

    public static void init(Activity activity, MediationSettings... settings) {
        sSettings = settings;
    }

    /** The settings of the given class handed to init, or null. */
    public static <T extends MediationSettings> T getGlobalMediationSettings(Class<T> cls) {
        for (MediationSettings settings : sSettings) {
            if (cls.isInstance(settings)) return cls.cast(settings);
        }
        return null;
    }

    public static void loadVideo(String adUnitId, RequestParameters parameters) {
        LOADED.put(adUnitId, parameters);
    }
}
