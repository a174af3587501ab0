/*
 * Checks how adapter settings react to the kill switch and debug settings installed by building a
 * rewarded interstitial manager through settings(). Each test then creates AdapterSettings for a
 * local class whose simple name picks the network and the ad format. Results are read from the
 * failure callback list, from Robolectric's log and toast shadows, and from local broadcasts. Each
 * test calls settings() before creating the AdapterSettings it checks, and the toast test depends
 * on that order.
 */
package com.mopub.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.KillSwitch;
import csdk.gluads.mopub.MoPubRewardedInterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Local classes named after a network and format stand for the adapters. */
@RunWith(RobolectricTestRunner.class)
public class AdapterSettingsTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * activity and its own failures list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects the error codes that checkAndApplyKillSwitch hands to its callback. The first test
     * shares this list between both adapters, so the final size check covers them together.
     */
    private final List<MoPubErrorCode> failures = new ArrayList<>();

    /**
     * The manager is built only for its side effect and is not kept. In the disabled map a network
     * key set to true switches that network off, and toast turns on the debug toast.
     */
    private void settings(Map<String, Object> disabled, boolean toast) {
        new MoPubRewardedInterstitialManager(() -> activity, new KillSwitch(disabled), new DebugSettings(toast), CustomSettings.DEFAULT);
    }

    /**
     * The toast is posted to the main looper, so pending work runs first. The result is null when
     * no toast has been shown in this test.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void adapterSettingsFollowTheRewardedVideoSettings() {
        class BidMachineBanner {}
        class TapjoyRewardedVideo {}
        // Disables the network key that the class name maps to, with the toast turned on.
        settings(Collections.singletonMap("bidMachine", true), true);
        assertEquals(AdapterSettings.BIDMACHINE_INDEX, AdapterSettings.determineNetworkIndex(BidMachineBanner.class));
        // Name and version both come from the class alone, joined with a space by the test.
        assertEquals("bidmachine 1.8.0.28", AdapterSettings.getAdapterNetworkName(BidMachineBanner.class)
                + " " + AdapterSettings.getAdapterVersion(BidMachineBanner.class));

        // Returning true means the switch applied. The callback got INTERNAL_ERROR exactly once,
        // and a log line tagged with the class name records the format, the reason and the key.
        assertTrue(new AdapterSettings(activity, null, BidMachineBanner.class).checkAndApplyKillSwitch(failures::add));
        assertEquals(Collections.singletonList(MoPubErrorCode.INTERNAL_ERROR), failures);
        assertEquals("BANNER.DISABLE.CONFIG l=bidMachine", ShadowLog.getLogsForTag("csdk.gluads.-BidMachineBanner").get(0).msg);

        // This network is not in the disabled map, so the call returns false and adds nothing to
        // failures.
        AdapterSettings tapjoy = new AdapterSettings(activity, null, TapjoyRewardedVideo.class);
        assertFalse(tapjoy.checkAndApplyKillSwitch(failures::add));
        List<String> heard = new ArrayList<>();
        // The receiver is registered before the tracking call so that the broadcast, whose action
        // is the network key, is heard.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("tapjoy"));
        tapjoy.sendImpressionNetworkTracking();
        // SHOW.OK with the toast on shows the network and format name.
        tapjoy.log("SHOW.OK", "n", "p");
        assertEquals("Tapjoy rewarded video", toast());
        assertEquals("[tapjoy]", heard.toString());
        // Still one failure, the one from the disabled adapter.
        assertEquals(1, failures.size());
    }

    @Test
    public void debugToastOnlyForShowOkWithToastOn() {
        class AppLovinInterstitial {}
        // This adapter is made while the toast is off, so its SHOW.OK shows nothing.
        settings(null, false);
        new AdapterSettings(activity, null, AppLovinInterstitial.class).log("SHOW.OK");
        settings(null, true);
        AdapterSettings appLovin = new AdapterSettings(activity, null, AppLovinInterstitial.class);
        appLovin.log("LOAD.OK");
        // LOAD.OK shows no toast even with the toast on. The null also proves the earlier SHOW.OK
        // showed none.
        assertNull(toast());
        appLovin.log("SHOW.OK");
        assertEquals("AppLovin interstitial", toast());
    }

    @Test
    public void advancedBiddingNeedsTheFlagTrueExactlyWhateverTheKillSwitch() {
        class VungleAdapterConfiguration {}
        // The network is disabled in the kill switch, yet the bidding map decides on its own.
        settings(Collections.singletonMap("vungle", true), false);
        assertTrue(new AdapterSettings(activity, Collections.singletonMap("vungle", "true"), VungleAdapterConfiguration.class).isEnabled());
        // "True" fails where "true" passes, so the match is exact and case-sensitive. A null map
        // counts as off.
        assertFalse(new AdapterSettings(activity, Collections.singletonMap("vungle", "True"), VungleAdapterConfiguration.class).isEnabled());
        assertFalse(new AdapterSettings(activity, null, VungleAdapterConfiguration.class).isEnabled());
    }

    @Test
    public void unsetSettingsAndUnknownNetworksAreOnButUnfinishedSwitchesOff() {
        class MintegralBanner {}
        class PlainBanner {}
        // No settings() call has run in this test, so this adapter is checked with nothing
        // installed and is on.
        MoPubRewardedVideoManager.init(activity);
        assertTrue(new AdapterSettings(activity, null, MintegralBanner.class).isEnabled());
        settings(Collections.singletonMap("mintegral", true), false);
        // A class name matching no network is on even while a key is disabled, and has no network
        // name.
        assertTrue(new AdapterSettings(activity, null, PlainBanner.class).isEnabled());
        assertNull(AdapterSettings.getAdapterNetworkName(PlainBanner.class));
        // A future that has not completed counts as not enabled.
        assertFalse(AdapterUtil.isEnabled(new CompletableFuture<Void>()));
    }
}
