package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.jsevaluator.JsEvaluator;
import csdk.gluads.jsevaluator.interfaces.JsCallback;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Proxy that asks a JavaScript evaluator whether an interstitial or banner may be loaded or shown,
 * before forwarding the call to the next IAdvertising.
 */
public class SuppressionRulesProxy extends AdvertisingProxy {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    private static final List<String> SUPPORTED_AD_TYPES = Arrays.asList(
            "interstitial",
            "banner");

    private final Object lock = new Object();
    private final String mSuppressionRules;
    private final Long mInstallTimestamp;
    private final long mInitializationTimestamp;
    /**
     * Set only after a successful non-banner show. It starts at 0, which the evaluator receives
     * until the first such show.
     */
    private AtomicLong mLastAdShownTimestamp; // Write is gonna be atomic for now
    private ConcurrentHashMap<String, Object> mCustomData;
    private final boolean mDebug;
    private final boolean mSuppressionRulesDisabled;
    private String mSuppressionRulesEvaluatorJsScript;
    /**
     * Created on the UI thread and used only from UI-thread runnables. This relies on those
     * runnables running in the order they were posted, so the creation comes first.
     */
    private JsEvaluator mJsEvaluator;

    /**
     * Main constructor that will build a SuppressionRulesProxy object
     *
     * @param appCtx           Activity context from which we can fetch stuff
     * @param currentConfig    A config map that has the Suppression Rules from the config
     */
    public SuppressionRulesProxy(Callable<Activity> appCtx, Map<String, Object> currentConfig, long initializationTimestamp) {
        // The context is resolved once. It is kept only for asset and package lookups and for the
        // evaluator.
        Context context = Common.call(appCtx);
        Map<String, Object> disabledFeaturesConfig = ConfigUtil.getMap(currentConfig, "csdk.gluAds.disabled");
        mSuppressionRulesDisabled = ConfigUtil.getBoolean(disabledFeaturesConfig, "suppressionRules");
        // This must come after mSuppressionRulesDisabled is assigned, because
        // getSuppressionRulesFromConfig reads that flag.
        mSuppressionRules = getSuppressionRulesFromConfig(currentConfig);
        mDebug = ConfigUtil.getBoolean(currentConfig, "csdk.gluAds.debug.all");
        mLastAdShownTimestamp = new AtomicLong(0);
        mInitializationTimestamp = initializationTimestamp;
        mInstallTimestamp = getFirstInstallTime(context);
        mCustomData = new ConcurrentHashMap<>();

        // When disabled, neither the script nor the evaluator is ever created. Every path that
        // uses them checks this same flag first.
        if (!mSuppressionRulesDisabled) {
            mSuppressionRulesEvaluatorJsScript = getSuppressionRulesJsScriptAsString(context);
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mJsEvaluator = new JsEvaluator(context);
                }
            });
        }
    }

    @Override
    public void show(final String advertisementType,
                     final String placement,
                     final Map<String, Object> extra) {

        //First thing we do is check if ad suppression is disabled and if the ad is supported.

        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains(advertisementType)) {
            super.show(advertisementType, placement, extra);
            return;
        }

        // A show that is not ready fails right away with a synthetic showStarted error. The rules
        // are not evaluated.
        if (!isLoaded(advertisementType, placement, extra)) {
            IllegalStateException exception = new IllegalStateException("Not ready");
            super.listener().onPlacementEvent(new PlacementEvent(advertisementType, placement, "showStarted", exception, extra));
            return;
        }

        //Now that the state is correct, we build the suppression rules parameters and check the ad
        final String suppressionRulesParameters;
        // Parameters are captured on the calling thread, so currentTimeInMs is the request time,
        // not the evaluation time.
        suppressionRulesParameters = buildSuppressionRulesParameters();
        // The delegate and listener are read before the hop to the UI thread. The callbacks use
        // these values even if the proxy's links change later.
        final IAdvertising advertising = super.next();
        final IAdvertisingListener listener = super.listener();

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                //Here we run the JS and evaluate the ad
                mJsEvaluator.callFunction(mSuppressionRulesEvaluatorJsScript,
                        new JsCallback() {
                            @Override
                            public void onResult(String result) {
                                //If we can load or show the ad (whatever selected) we pass to the caller the command
                                if (Boolean.valueOf(result)) {
                                    //If an interstitial ad is shown, we register the timestamp for future use
                                    //when trying to display new interstitial ads.
                                    if(!advertisementType.equals("banner"))
                                        mLastAdShownTimestamp.set(System.currentTimeMillis());

                                    advertising.show(advertisementType, placement, extra);
                                    //Otherwise, we emulate a failed showStarted event
                                } else {
                                    listener.onPlacementEvent(new PlacementEvent(advertisementType, placement, "showStarted", new Exception("Show suppressed"), extra));
                                }
                            }

                            @Override
                            public void onError(String error) {
                                //In case anything goes wrong, we pass the call to the super and log it
                                SuppressionRulesProxy.this.mLog.w("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigUtil.getString(extra, "mediationNetwork"), "m", error);
                                // On an evaluator error the ad is shown anyway, without the rules.
                                advertising.show(advertisementType, placement, extra);
                            }
                        },
                        "canShowAd",
                        advertisementType,
                        mSuppressionRules,
                        suppressionRulesParameters,
                        String.valueOf(mDebug));
            }
        });
    }

    @Override
    public void load(final String advertisementType,
                     final String placement,
                     final Map<String, Object> extra) {

        //First thing we do is check if ad suppression is disabled and if the ad is supported.
        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains(advertisementType)) {
            super.load(advertisementType, placement, extra);
            return;
        }

        // An ad that is already loaded reports loadFinished straight away, with no new load and no
        // evaluation.
        if (isLoaded(advertisementType, placement, extra)) {
            super.listener().onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadFinished", null, extra));
            return;
        }

        //Now that the state is correct, we build the suppression rules parameters and check the ad
        final String suppressionRulesParameters;
        suppressionRulesParameters = buildSuppressionRulesParameters();
        final IAdvertising advertising = super.next();
        final IAdvertisingListener listener = super.listener();
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                //Here we run the JS and evaluate the ad
                mJsEvaluator.callFunction(mSuppressionRulesEvaluatorJsScript,
                        new JsCallback() {
                            @Override
                            public void onResult(String result) {
                                //If we can load or show the ad (whatever selected) we pass to the caller the command
                                if (Boolean.valueOf(result)) {
                                    advertising.load(advertisementType, placement, extra);
                                    //Otherwise, we emulate a failed loadStarted event
                                } else {
                                    listener.onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadStarted", new Exception("Load suppressed"), extra));
                                }
                            }

                            @Override
                            public void onError(String error) {
                                //In case anything goes wrong, we pass the call to the super and log it
                                SuppressionRulesProxy.this.mLog.w("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigUtil.getString(extra, "mediationNetwork"), "m", error);
                                // On an evaluator error the load goes ahead anyway, without the
                                // rules.
                                advertising.load(advertisementType, placement, extra);
                            }
                        },
                        "canLoadAd",
                        advertisementType,
                        mSuppressionRules,
                        suppressionRulesParameters,
                        String.valueOf(mDebug));
            }
        });
    }

    @Override
    public void destroy() {
        if (!mSuppressionRulesDisabled) {
            // The evaluator is destroyed asynchronously on the UI thread. The next link is
            // destroyed right away on the calling thread.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SuppressionRulesProxy.this.mJsEvaluator.destroy();
                }
            });
        }
        super.next().destroy();
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        // Entries are merged, never removed, so a later map overrides earlier values only for the
        // keys it contains.
        synchronized (lock) {
            // ConcurrentHashMap rejects null keys and values, so putAll throws on any null entry
            // before the call is forwarded.
            mCustomData.putAll(properties);
        }
        super.setCustomProperties(properties);
    }

    /**
     * Reads the contents of the JavaScript file that is used b the SuppressionRulesProxy
     * to build the constructor
     *
     * @param context The app Context in which we can open the file
     * @return The JavaScript content of the file
     */
    private static String getSuppressionRulesJsScriptAsString(Context context) {
        InputStream inputStream = null;
        String jsScriptContents = "";
        try {
            inputStream = context.getAssets().open("js/SuppressionRulesEvaluator.js");
            // This reads a single buffer sized by available(). If the asset cannot be opened, the
            // result is an empty string.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // The bytes are decoded with the platform default charset.
            jsScriptContents = new String(buffer);
        } catch (IOException e) {
        } finally {
            // Close the stream if it's initialized
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return jsScriptContents;
    }

    /**
     * Constructs a string with the parameters required be the suppression rules evaluator
     *
     * @return The suppression rules parameters as a JSON string
     */
    private String buildSuppressionRulesParameters() {
        Map<String, Object> map = Common.createMap();
        map.put("appInstallTimeInMs", mInstallTimestamp);
        map.put("currentLaunchTimeInMs", mInitializationTimestamp);
        map.put("currentTimeInMs", System.currentTimeMillis());
        // Despite the key name, this holds the time of the last permitted interstitial show, not
        // the time it was dismissed.
        map.put("lastAdDismissedTimeInMs", mLastAdShownTimestamp.get());
        // Custom data goes in last, so a custom property with the same name overrides a built-in
        // timestamp key.
        map.putAll(mCustomData);
        return JsonUtil.toJson(map);
    }

    /**
     * Gets the suppression rules configuration from the passed map the the csdk.gluAds.suppressionRules
     * and builds it as a real serialized JSON string to be passed to the JavaScript evaluator, which needs
     * the parameters as a string.
     *
     * @param currentConfig The passed configuration
     * @return The suppression rules configuration as a JSON serialized string
     */
    private String getSuppressionRulesFromConfig(Map<String, Object> currentConfig) {
        // Returns null when disabled. That is never used, because the evaluator path is skipped in
        // that case.
        if(mSuppressionRulesDisabled){
            YLoggers.sdkConfiguration(mLog, "suppressionRules", "l", "gluAds", "enabled", false);
            return null;
        }
        Map<String, Object> suppressionRulesConfig = ConfigUtil.getMap(currentConfig, "csdk.gluAds.suppressionRules");
        // A missing rules map is sent to the evaluator as an empty JSON object.
        String suppressionRules = "{}";
        if (suppressionRulesConfig != null) {
            suppressionRules = JsonUtil.toJson(suppressionRulesConfig);
        }
        return suppressionRules;
    }

    private Long getFirstInstallTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A null result is carried into the parameters as appInstallTimeInMs.
            return null;
        }
    }
}
