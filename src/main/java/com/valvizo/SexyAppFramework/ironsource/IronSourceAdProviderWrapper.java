/*
 * Routes the game's ad requests to the IronSource SDK, using the framework's single activity
 * because the wrapper is not an Activity itself. setup must run once before showRewardedVideo,
 * loadInterstitial or showInterstitial. It applies consent metadata, initializes the rewarded
 * video and interstitial units, and attaches the listeners on the UI thread, and only then marks
 * the wrapper initialized. pause and resume forward lifecycle events only after that point, and
 * the show and load calls are also posted to the UI thread.
 */
package com.valvizo.SexyAppFramework.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

/**
 * Singleton wrapper around IronSource. It is not an Activity, so it uses SexyApp's Activity.
 */
public class IronSourceAdProviderWrapper {
    //region Constants

    private static final String TAG = IronSourceAdProviderWrapper.class.getSimpleName();

    //endregion Constants

    //region Member Variables

    private boolean mWasInitialized = false;

    /**
     * Created lazily on the first instance() call and then reused for every later call.
     */
    private static IronSourceAdProviderWrapper sInstance;

    //endregion Member Variables

    //region Accessors

    public static IronSourceAdProviderWrapper instance() {
        if (null == sInstance) {
            sInstance = new IronSourceAdProviderWrapper();
        }

        return sInstance;
    }

    //endregion Accessors

    //region Operations

    public void pause() {
        if (mWasInitialized) {
            IronSource.onPause(SexyAppFrameworkActivity.instance());
        }
    }

    public void resume() {
        if (mWasInitialized) {
            IronSource.onResume(SexyAppFrameworkActivity.instance());
        }
    }

    public void destroy() {
    }

    public void setup(final String applicationKey, final String applicationUserId, final IronSourceInterstitialListener rewardedVideoListener, final IronSourceDirectInterstitialListener interstitialListener, final boolean useDemoCampaigns, final boolean hasConsent, final boolean overAgeOfConsent) {
        if (mWasInitialized) {
            throw new IllegalStateException("Called IronSource setup multiple times");
        }

        // Set on the calling thread, so it is applied before the posted initialization runs.
        IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");

        final Activity activity = SexyAppFrameworkActivity.instance();
        // Initialize on the UI thread.
        SexyAppFrameworkActivity.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consent and age metadata are applied before init so they are already in place
                // when the ad units start.
                setConsentChanged(hasConsent, overAgeOfConsent);

                IronSource.init(activity, applicationKey, IronSource.AD_UNIT.REWARDED_VIDEO);
                IronSource.init(activity, applicationKey, IronSource.AD_UNIT.INTERSTITIAL);
                IronSource.setRewardedVideoListener(rewardedVideoListener);
                IronSource.setInterstitialListener(interstitialListener);

                // Set only after both units are initialized and both listeners are attached. Until
                // this runnable has run, pause and resume do nothing and the show and load calls
                // throw.
                mWasInitialized = true;
            }
        });
    }

    public void showRewardedVideo() {
        if (!mWasInitialized) {
            throw new NullPointerException("Called showRewardedVideo without initializing IronSource first");
        }

        SexyAppFrameworkActivity.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
    }

    /**
     * No initialization check here; the SDK is queried directly on the caller's thread.
     */
    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void loadInterstitial() {
        if (!mWasInitialized) {
            throw new NullPointerException("Called loadInterstitial without initializing IronSource first");
        }

        SexyAppFrameworkActivity.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.loadInterstitial();
            }
        });
    }

    public void showInterstitial() {
        if (!mWasInitialized) {
            throw new NullPointerException("Called showInterstitial without initializing IronSource first");
        }

        SexyAppFrameworkActivity.instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showInterstitial();
            }
        });
    }

    public void setConsentChanged(final boolean hasConsent, final boolean overAgeOfConsent) {
        // The flag is the inverse of the age check: overAgeOfConsent false gives "true", marking
        // the user as child-directed for every network below, and true gives "false".
        String isCoppa = overAgeOfConsent ? "false" : "true";

        IronSource.setMetaData("is_child_directed", isCoppa);
        // AdMob
        IronSource.setMetaData("AdMob_TFUA", isCoppa);
        IronSource.setMetaData("AdMob_TFCD", isCoppa);
        // AppLovin
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", isCoppa);
        // UnityAds
        IronSource.setMetaData("UnityAds_COPPA", isCoppa);

        // Data consent is passed on its own, independent of the age-based flags above.
        IronSource.setConsent(hasConsent);
    }

    //endregion Operations
}
