/*
 * Derives per-adapter settings from the adapter class. The lowercased class string is matched
 * against network and component substrings to pick a network index and a component index. The
 * constructor turns those indices into an enabled flag, a debug flag, a log prefix and the pieces
 * of a toast label. Banner, interstitial and rewarded video adapters read their enabled and debug
 * flags from the rewarded video mediation settings through AdapterUtil, while a configuration
 * class is enabled only by the bidding flag map passed in. After construction,
 * checkAndApplyKillSwitch gates loading, and log writes tagged lines and, in debug, shows a toast
 * on a successful show; static helpers map a class to a network name or version string without an
 * instance.
 */
package com.mopub.mobileads;

import android.content.Context;

import csdk.gluads.util.log.YLogger;

import java.util.Map;

public class AdapterSettings {
    /**
     * Network labels form the first half of the debug toast text, and a component suffix below is
     * appended to them, so a banner adapter's toast reads the label followed by " banner".
     */
    public static final String ADCOLONY_TOAST = "AdColony";
    public static final String ADMOB_TOAST = "AdMob";
    public static final String APPLOVIN_TOAST = "AppLovin";
    public static final String BIDMACHINE_TOAST = "BidMachine";
    public static final String FACEBOOK_AUDIENCE_NETWORK_TOAST = "Facebook Audience Network";
    public static final String IRONSOURCE_TOAST = "ironSource";
    public static final String MINTEGRAL_TOAST = "Mintegral";
    public static final String TAPJOY_TOAST = "Tapjoy";
    public static final String UNITY_ADS_TOAST = "Unity Ads";
    public static final String VUNGLE_TOAST = "Vungle";

    /**
     * Network indices run 0 through 9 in declaration order, each one more than the previous, and
     * must stay distinct for the switches below; -1 means no network matched.
     */
    public static final int ADCOLONY_INDEX = 0;
    public static final int ADMOB_INDEX = ADCOLONY_INDEX + 1;
    public static final int APPLOVIN_INDEX = ADMOB_INDEX + 1;
    public static final int BIDMACHINE_INDEX = APPLOVIN_INDEX + 1;
    public static final int FACEBOOK_AUDIENCE_NETWORK_INDEX = BIDMACHINE_INDEX + 1;
    public static final int IRONSOURCE_INDEX = FACEBOOK_AUDIENCE_NETWORK_INDEX + 1;
    public static final int MINTEGRAL_INDEX = IRONSOURCE_INDEX + 1;
    public static final int TAPJOY_INDEX = MINTEGRAL_INDEX + 1;
    public static final int UNITY_ADS_INDEX = TAPJOY_INDEX + 1;
    public static final int VUNGLE_INDEX = UNITY_ADS_INDEX + 1;

    /**
     * Component indices 0 through 3 are independent of the network indices; ADVANCED_BIDDING_INDEX
     * marks configuration classes, and -1 means the class matched no component.
     */
    public static final int BANNER_INDEX = 0;
    public static final int INTERSTITIAL_INDEX = BANNER_INDEX + 1;
    public static final int REWARDED_VIDEO_INDEX = INTERSTITIAL_INDEX + 1;
    public static final int ADVANCED_BIDDING_INDEX = REWARDED_VIDEO_INDEX + 1;

    /**
     * These are substrings searched for in the lowercased class string, some derived from the
     * toast labels and some literal, and each must be lowercase or contains() can never match.
     */
    public static final String SDK_ADCOLONY_LC = ADCOLONY_TOAST.toLowerCase();
    public static final String SDK_ADMOB_LC = "google";
    public static final String SDK_APPLOVIN_LC = APPLOVIN_TOAST.toLowerCase();
    public static final String SDK_BID_MACHINE_LC = "bidmachine";
    public static final String SDK_FACEBOOK_AUDIENCE_NETWORK_LC = "facebook";
    public static final String SDK_IRONSOURCE_LC = IRONSOURCE_TOAST.toLowerCase();
    public static final String SDK_MINTEGRAL_LC = "mintegral";
    public static final String SDK_TAPJOY_LC = TAPJOY_TOAST.toLowerCase();
    public static final String SDK_UNITY_ADS_LC = "unity";
    public static final String SDK_VUNGLE_LC = "vungle";

    /**
     * Log prefixes go in front of every log format for the component, and toast suffixes are
     * appended to the network label; each toast suffix starts with a space to separate it from the
     * label.
     */
    public static final String BAN_LOG = "BANNER.";
    public static final String BAN_TOAST = " banner";
    public static final String INT_LOG = "INTERSTITIAL.";
    public static final String INT_TOAST = " interstitial";
    public static final String RV_LOG = "REWARDED_INTERSTITIAL.";
    public static final String RV_TOAST = " rewarded video";

    public AdapterSettings(final Context context, final Map<String, String> advBidXandrParams, final Class<?> clazz) {
        // The network index is resolved first because determineNetworkFromIndex and
        // determineNetworkEnabled both read it; before this line mNetworkIndex holds the int
        // default 0, which is ADCOLONY_INDEX.
        mNetworkIndex = determineNetworkIndex(clazz);
        // mNetwork is the camel-case key, null for an unknown network, and it is the key looked up
        // in the bidding flag map.
        mNetwork = determineNetworkFromIndex(mNetworkIndex);
        mComponentIndex = determineComponentIndexFromClass(clazz);
        // Advanced bidding is enabled only by the bidding flag map. Its log has no component
        // prefix; debug and toast fields are never set on this branch, so mIsDebug stays false
        // and no debug toast is shown.
        if (mComponentIndex == ADVANCED_BIDDING_INDEX) {
            mEnabled = AdapterUtil.isAdvancedBiddingEnabled(mNetwork, advBidXandrParams);
            mLogComponentPrefix = "";
        } else {
            // When the component index is -1 this branch still runs, but neither switch matches,
            // so the log prefix and both toast pieces stay null.
            mEnabled = determineNetworkEnabled();
            mIsDebug = determineNetworkDebug();
            switch (mComponentIndex) {
                case BANNER_INDEX:
                    mLogComponentPrefix = BAN_LOG;
                    mToastComponent = BAN_TOAST;
                    break;
                case INTERSTITIAL_INDEX:
                    mLogComponentPrefix = INT_LOG;
                    mToastComponent = INT_TOAST;
                    break;
                case REWARDED_VIDEO_INDEX:
                    mLogComponentPrefix = RV_LOG;
                    mToastComponent = RV_TOAST;
                    break;
            }
            switch (mNetworkIndex) {
                case ADCOLONY_INDEX:
                    mToastNetwork = ADCOLONY_TOAST;
                    break;
                case ADMOB_INDEX:
                    mToastNetwork = ADMOB_TOAST;
                    break;
                case APPLOVIN_INDEX:
                    mToastNetwork = APPLOVIN_TOAST;
                    break;
                case BIDMACHINE_INDEX:
                    mToastNetwork = BIDMACHINE_TOAST;
                    break;
                case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                    mToastNetwork = FACEBOOK_AUDIENCE_NETWORK_TOAST;
                    break;
                case IRONSOURCE_INDEX:
                    mToastNetwork = IRONSOURCE_TOAST;
                    break;
                case MINTEGRAL_INDEX:
                    mToastNetwork = MINTEGRAL_TOAST;
                    break;
                case TAPJOY_INDEX:
                    mToastNetwork = TAPJOY_TOAST;
                    break;
                case UNITY_ADS_INDEX:
                    mToastNetwork = UNITY_ADS_TOAST;
                    break;
                case VUNGLE_INDEX:
                    mToastNetwork = VUNGLE_TOAST;
                    break;
            }
        }
        // Context and logger are assigned after the branches; getLogger needs a non-null clazz,
        // whereas the index lookups accept null.
        mContext = context;
        mLog = AdapterUtil.getLogger(clazz);
    }

    /**
     * Matches the lowercased Class.toString() text, which includes the package path, against each
     * network substring in a fixed order, and the first hit wins; null or no hit gives -1. For
     * example, a string containing both SDK_UNITY_ADS_LC and SDK_VUNGLE_LC resolves to
     * UNITY_ADS_INDEX because that test comes first.
     */
    public static int determineNetworkIndex(final Class<?> clazz) {
        int networkIndex = -1;
        if (clazz == null) {
            return networkIndex;
        }
        String str = clazz.toString().toLowerCase();
        if (str.contains(SDK_ADCOLONY_LC)) {
            networkIndex = ADCOLONY_INDEX;
        }
        else if (str.contains(SDK_ADMOB_LC)) {
            networkIndex = ADMOB_INDEX;
        }
        else if (str.contains(SDK_APPLOVIN_LC)) {
            networkIndex = APPLOVIN_INDEX;
        }
        else if (str.contains(SDK_BID_MACHINE_LC)) {
            networkIndex = BIDMACHINE_INDEX;
        }
        else if (str.contains(SDK_FACEBOOK_AUDIENCE_NETWORK_LC)) {
            networkIndex = FACEBOOK_AUDIENCE_NETWORK_INDEX;
        }
        else if (str.contains(SDK_IRONSOURCE_LC)) {
            networkIndex = IRONSOURCE_INDEX;
        }
        else if (str.contains(SDK_MINTEGRAL_LC)) {
            networkIndex = MINTEGRAL_INDEX;
        }
        else if (str.contains(SDK_TAPJOY_LC)) {
            networkIndex = TAPJOY_INDEX;
        }
        else if (str.contains(SDK_UNITY_ADS_LC)) {
            networkIndex = UNITY_ADS_INDEX;
        }
        else if (str.contains(SDK_VUNGLE_LC)) {
            networkIndex = VUNGLE_INDEX;
        }
        return networkIndex;
    }

    /**
     * Maps the class to a lowercase network name, or null when no network matches; these names
     * differ from the camel-case keys of determineNetworkFromIndex, so the two cannot be swapped.
     */
    public static String getAdapterNetworkName(final Class<?> clazz) {
        String name = null;
        final int networkIndex = determineNetworkIndex(clazz);
        if (networkIndex < 0) {
            return name;
        }
        switch (networkIndex) {
            case ADCOLONY_INDEX:
                name = "adcolony";
                break;
            case ADMOB_INDEX:
                name = "admob_native";
                break;
            case APPLOVIN_INDEX:
                name = "applovin_sdk";
                break;
            case BIDMACHINE_INDEX:
                name = "bidmachine";
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                name = "facebook";
                break;
            case IRONSOURCE_INDEX:
                name = "ironsource";
                break;
            case MINTEGRAL_INDEX:
                name = "mintegral";
                break;
            case TAPJOY_INDEX:
                name = "tapjoy";
                break;
            case UNITY_ADS_INDEX:
                name = "unity";
                break;
            case VUNGLE_INDEX:
                name = "vungle";
                break;
        }
        return name;
    }

    /**
     * Returns a hard-coded version string for the matched network, or null when the class matches
     * none; nothing is queried at runtime.
     */
    public static String getAdapterVersion(final Class<?> clazz) {
        String version = null;
        final int networkIndex = determineNetworkIndex(clazz);
        if (networkIndex < 0) {
            return version;
        }
        switch (networkIndex) {
            case ADCOLONY_INDEX:
                version = "4.5.0.1";
                break;
            case ADMOB_INDEX:
                version = "19.3.0.1";
                break;
            case APPLOVIN_INDEX:
                version = "10.3.0.0";
                break;
            case BIDMACHINE_INDEX:
                version = "1.8.0.28";
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                version = "6.5.0.0";
                break;
            case IRONSOURCE_INDEX:
                version = "7.1.5.1.1";
                break;
            case MINTEGRAL_INDEX:
                version = "15.7.11.0";
                break;
            case TAPJOY_INDEX:
                version = "12.8.0.0";
                break;
            case UNITY_ADS_INDEX:
                version = "3.7.2.0";
                break;
            case VUNGLE_INDEX:
                version = "6.10.2.0";
                break;

        }
        return version;
    }

    /**
     * Returns true when the adapter is disabled, after logging DISABLE.CONFIG and reporting
     * INTERNAL_ERROR to the listener if one is given. A caller that gets true should stop loading,
     * since the failure has already been reported; a null listener only skips the callback.
     */
    public boolean checkAndApplyKillSwitch(final AdLifecycleListener.LoadListener loadListener) {
        final boolean result = !isEnabled();
        if (result) {
            log("DISABLE.CONFIG");
            if (loadListener != null) {
                loadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
        return result;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * Writes an info log with the component prefix in front of format and always appends "l" and
     * the network key as the last two arguments. For example, log("LOAD", x) passes [x, "l",
     * mNetwork], and with no arguments only that pair is passed.
     */
    public void log(final String format, final Object... args) {
        if (args != null && args.length > 0) {
            // A new array two longer than args is built, so the caller's varargs array is left
            // unchanged.
            final Object[] array = new Object[args.length + 2];
            System.arraycopy(args, 0, array, 0, args.length);
            array[args.length] = "l";
            array[args.length + 1] = mNetwork;
            mLog.i(mLogComponentPrefix + format, array);
        }
        else {
            mLog.i(mLogComponentPrefix + format, "l", mNetwork);
        }
        if (mIsDebug) {
            // The toast fires only for formats containing SHOW.OK, so each successful show in
            // debug mode pops one toast made of the network label and the component suffix.
            if (format.contains("SHOW.OK")) {
                AdapterUtil.showDebugMessage(mIsDebug, mContext, mToastNetwork + mToastComponent);
            }
        }
    }

    /**
     * Broadcasts the camel-case network key through AdapterUtil.broadcastNetworkIntent; for an
     * unknown network that key is null.
     */
    public void sendImpressionNetworkTracking() {
        AdapterUtil.broadcastNetworkIntent(mContext, mNetwork);
    }

    private String determineComponentFromClass(final Class<?> clazz) {
        if (clazz == null) {
            return null;
        } else {
            String str = clazz.toString().toLowerCase();
            if (str.contains("adapterconfiguration")) return "advancedBidding";
            else if (str.contains("banner")) return "banner";
            else if (str.contains("interstitial")) return "interstitial";
            else if (str.contains("rewardedvideo")) return "rewardedInterstitial";
            else return null;
        }
    }

    /**
     * Uses the same first-match rule as the network lookup, with configuration classes tested
     * first. A name containing both adapterconfiguration and banner becomes
     * ADVANCED_BIDDING_INDEX, and one containing both interstitial and rewardedvideo becomes
     * INTERSTITIAL_INDEX.
     */
    private int determineComponentIndexFromClass(final Class<?> clazz) {
        if (clazz == null) {
            return -1;
        } else {
            String str = clazz.toString().toLowerCase();
            if (str.contains("adapterconfiguration")) return ADVANCED_BIDDING_INDEX;
            else if (str.contains("banner")) return BANNER_INDEX;
            else if (str.contains("interstitial")) return INTERSTITIAL_INDEX;
            else if (str.contains("rewardedvideo")) return REWARDED_VIDEO_INDEX;
            else return -1;
        }
    }

    /**
     * Every non-bidding component takes its toast flag from the rewarded video debug settings,
     * which fall back to DebugSettings.DEFAULT when none are registered.
     */
    private boolean determineNetworkDebug() {
        return AdapterUtil.debugSettingsForRewardedVideos().isToastEnabled;
    }

    /**
     * Picks this network's entry from the rewarded video kill switch for banners and interstitials
     * as well, and an entry counts as enabled only when its future completed normally. An unknown
     * network index reaches the default and is treated as enabled.
     */
    private boolean determineNetworkEnabled() {
        switch (mNetworkIndex) {
            case ADCOLONY_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().adColonyEnabled);
            case ADMOB_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().adMobEnabled);
            case APPLOVIN_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().appLovinEnabled);
            case BIDMACHINE_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().bidMachineEnabled);
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().facebookAudienceNetworkEnabled);
            case IRONSOURCE_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().ironSourceEnabled);
            case MINTEGRAL_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().mintegralEnabled);
            case TAPJOY_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().tapjoyEnabled);
            case UNITY_ADS_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().unityAdsEnabled);
            case VUNGLE_INDEX:
                return AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().vungleEnabled);
            default:
                return true;
        }
    }

    /**
     * Converts an index to the camel-case key used for bidding flags, log lines and broadcasts;
     * any index outside 0 through 9, including -1, yields null.
     */
    public static String determineNetworkFromIndex(final int index) {
        String network = null;

        switch (index) {
            case ADCOLONY_INDEX:
                network = "adColony";
                break;
            case ADMOB_INDEX:
                network = "adMob";
                break;
            case APPLOVIN_INDEX:
                network = "appLovin";
                break;
            case BIDMACHINE_INDEX:
                network = "bidMachine";
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                network = "facebookAudienceNetwork";
                break;
            case IRONSOURCE_INDEX:
                network = "ironSource";
                break;
            case MINTEGRAL_INDEX:
                network = "mintegral";
                break;
            case TAPJOY_INDEX:
                network = "tapjoy";
                break;
            case UNITY_ADS_INDEX:
                network = "unityAds";
                break;
            case VUNGLE_INDEX:
                network = "vungle";
                break;
        }
        return network;
    }


    /**
     * The constructor sets this state and nothing writes it afterwards, so one settings object
     * describes one adapter class for its whole lifetime.
     */
    private String mLogComponentPrefix;
    private String mToastComponent;
    private String mNetwork;
    private String mToastNetwork;
    private int mComponentIndex;
    private int mNetworkIndex;
    private boolean mEnabled;
    private boolean mIsDebug;
    private YLogger mLog;
    private Context mContext;
}
