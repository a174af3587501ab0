/*
 * Static helpers shared by the adapters read kill switch, debug and custom settings, either from
 * the global rewarded video mediation settings or from a per-load settings map. Each of these
 * getters falls back to a DEFAULT instance when nothing is present. isEnabled turns a kill switch
 * future into a boolean. The remaining helpers build loggers, show debug toasts on the UI thread
 * and read the advanced bidding flag map, and AdapterSettings combines these results when it is
 * constructed.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.KillSwitch;
import csdk.gluads.mopub.MoPubRewardedInterstitialManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdapterUtil extends AdvertisingUtil {

    /**
     * The three rewarded video getters repeat the same lookup of the global mediation settings, so
     * they read one registered object and return the DEFAULT instances when none is registered.
     */
    public static KillSwitch killSwitchForRewardedVideos() {
        final MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager
                .getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.killSwitch : KillSwitch.DEFAULT;
    }

    public static DebugSettings debugSettingsForRewardedVideos() {
        final MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager
                .getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.debugSettings : DebugSettings.DEFAULT;
    }

    public static CustomSettings customSettingsForRewardedVideos() {
        final MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager
                .getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.customSettings : CustomSettings.DEFAULT;
    }

    /**
     * Banner and interstitial settings come from the map given to the adapter under the keys
     * kill-switch, debug-settings and custom-settings, with DEFAULT as fallback; each cast assumes
     * the value under that key has the returned type.
     */
    public static KillSwitch killSwitchForInterstitals(final Map<String, Object> interstitialSettings) {
        return (KillSwitch) Common.get(interstitialSettings, "kill-switch", KillSwitch.DEFAULT);
    }

    public static KillSwitch killSwitchForBanners(final Map<String, Object> bannerSettings) {
        return (KillSwitch) Common.get(bannerSettings, "kill-switch", KillSwitch.DEFAULT);
    }

    public static DebugSettings debugSettingsForInterstitals(final Map<String, Object> interstitialSettings) {
        return (DebugSettings) Common.get(interstitialSettings, "debug-settings", DebugSettings.DEFAULT);
    }

    public static DebugSettings debugSettingsForBanners(final Map<String, Object> bannerSettings) {
        return (DebugSettings) Common.get(bannerSettings, "debug-settings", DebugSettings.DEFAULT);
    }

    public static CustomSettings customSettingsForInterstitals(final Map<String, Object> interstitialSettings) {
        return (CustomSettings) Common.get(interstitialSettings, "custom-settings", CustomSettings.DEFAULT);
    }

    public static CustomSettings customSettingsForBanners(final Map<String, Object> bannerSettings) {
        return (CustomSettings) Common.get(bannerSettings, "custom-settings", CustomSettings.DEFAULT);
    }

    /**
     * An entry counts as enabled only when its future exists, is done and completed without
     * cancellation or an exception, and the result value is ignored. Because isDone is checked
     * first, the zero-timeout get returns at once, and a future that is still running reads as
     * disabled.
     */
    public static boolean isEnabled(final Future<?> future) {
        if (future == null || !future.isDone()) {
            return false;
        }
        try {
            future.get(0, TimeUnit.MILLISECONDS);
            return true;
        }
        catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
            return false;
        }
    }

    /**
     * The logger tag is a fixed prefix followed by the class's simple name; clazz must be
     * non-null, or getSimpleName throws.
     */
    public static YLogger getLogger(final Class<?> clazz) {
        return YLoggerFactory.getLogger("csdk.gluads.-" + clazz.getSimpleName());
    }

    /**
     * Does nothing when toast is false; otherwise context must be non-null. The application
     * context is taken before posting, and the toast is built and shown inside the runnable handed
     * to Common.runOnUIThread, because Android toasts need a looper thread.
     */
    public static void showDebugMessage(final boolean toast, final Context context, final String message) {
        if (toast) {
            final Context applicationContext = context.getApplicationContext();
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A missing map or key reads as disabled, and only the exact, case-sensitive string "true"
     * enables bidding, so values such as "TRUE" or "1" give false.
     */
    public static boolean isAdvancedBiddingEnabled(final String sdk, final Map<String, String> sdkFlags) {
        if (sdkFlags == null ) return false;
        final String sdkFlag = sdkFlags.get(sdk);
        return !TextUtils.isEmpty(sdkFlag) && TextUtils.equals(sdkFlag, "true");
    }
}
