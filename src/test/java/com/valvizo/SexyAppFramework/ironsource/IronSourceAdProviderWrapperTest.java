/*
 * Checks the ad wrapper singleton against the SDK stub's list of recorded calls. Setup sends
 * privacy metadata and consent, then initialises the rewarded video and interstitial units, then
 * sets the listeners. Later calls pass straight through, and a second setup is refused. Before
 * setup, pause and resume do nothing while show and load throw. setUp clears the singleton and the
 * call list, builds the game activity, then takes instance().
 */
package com.valvizo.SexyAppFramework.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdProviderWrapperTest {
    private IronSourceAdProviderWrapper mWrapper;

    @Before
    public void setUp() {
        // Without this reset the singleton kept from another test would already be set up and
        // would throw on setup().
        ReflectionHelpers.setStaticField(IronSourceAdProviderWrapper.class, "sInstance", null);
        Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup();
        IronSource.CALLS.clear();
        mWrapper = IronSourceAdProviderWrapper.instance();
    }

    private void setup() {
        // With all three flags false, the expected list shows the child-directed metadata as true
        // and consent as false.
        mWrapper.setup("app-key", "user", new IronSourceInterstitialListener(), new IronSourceDirectInterstitialListener(), false, false, false);
    }

    @Test
    public void setupWithConsentThenShowsLoadsAndConsentChanges() {
        setup();
        mWrapper.showRewardedVideo();
        mWrapper.loadInterstitial();
        mWrapper.showInterstitial();
        // Calling this with (true, true) flips every child-directed value to false and consent to
        // true, resent in the same order as at setup.
        mWrapper.setConsentChanged(true, true);
        mWrapper.pause();
        mWrapper.resume();
        // At setup, all metadata precedes setConsent, which precedes init for each unit, and the
        // listeners are set last.
        assertEquals(Arrays.asList("setMetaData Facebook_IS_CacheFlag=IMAGE",
                "setMetaData is_child_directed=true", "setMetaData AdMob_TFUA=true", "setMetaData AdMob_TFCD=true",
                "setMetaData AppLovin_AgeRestrictedUser=true", "setMetaData UnityAds_COPPA=true", "setConsent false",
                "init app-key REWARDED_VIDEO", "init app-key INTERSTITIAL", "setRewardedVideoListener", "setInterstitialListener",
                "showRewardedVideo", "loadInterstitial", "showInterstitial",
                "setMetaData is_child_directed=false", "setMetaData AdMob_TFUA=false", "setMetaData AdMob_TFCD=false",
                "setMetaData AppLovin_AgeRestrictedUser=false", "setMetaData UnityAds_COPPA=false", "setConsent true",
                "onPause", "onResume"), IronSource.CALLS);
        // The wrapper is already set up, so a second setup throws IllegalStateException.
        assertThrows(IllegalStateException.class, this::setup);
    }

    @Test
    public void beforeSetupPauseResumeDoNothingAndShowsLoadsThrow() {
        mWrapper.pause();
        mWrapper.resume();
        assertTrue(IronSource.CALLS.isEmpty());
        // Without setup there is nothing to call through, so each show and load throws
        // NullPointerException.
        assertThrows(NullPointerException.class, mWrapper::showRewardedVideo);
        assertThrows(NullPointerException.class, mWrapper::loadInterstitial);
        assertThrows(NullPointerException.class, mWrapper::showInterstitial);
    }
}
