/*
 * Drives the game activity through start, sign-in, a rotation, an auth-code request and
 * pause/resume. It checks the callbacks into native code and the calls recorded by the ad SDK
 * stub. Static state is reset first, meaning the recorded native calls and the ad wrapper
 * singleton, so earlier tests do not leak into this one.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.valvizo.SexyAppFramework.cloud.Cloud;
import com.valvizo.SexyAppFramework.ironsource.IronSourceAdProviderWrapper;
import com.valvizo.SexyAppFramework.ironsource.IronSourceDirectInterstitialListener;
import com.valvizo.SexyAppFramework.ironsource.IronSourceInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SexyAppFrameworkActivityTest {
    @Test
    public void startSignsInAnswersAuthCodesAndPassesOnPauseResume() {
        NativeCalls.clear();
        // Clearing the singleton lets setup() run below; the wrapper test shows that a second
        // setup throws IllegalStateException.
        ReflectionHelpers.setStaticField(IronSourceAdProviderWrapper.class, "sInstance", null);
        ActivityController<SexyAppFrameworkActivity> controller = Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup();
        assertSame(controller.get(), SexyAppFrameworkActivity.instance());

        Cloud cloud = new Cloud();
        cloud.Cloud_Connect();
        // The sign-in result is posted to the main looper, and idling delivers the first
        // AuthStatusChanged(true).
        shadowOf(Looper.getMainLooper()).idle();
        // A suspension reports AuthStatusChanged(false), the middle entry of the expected list.
        cloud.onConnectionSuspended(1);
        // A rotation keeps the activity and its signed-in client; signing in again reports it.
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        assertTrue(SexyAppFrameworkActivity.instance().getApiClient().isConnected());
        cloud.Cloud_Connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Native_AuthStatusChanged(true), Native_AuthStatusChanged(false), Native_AuthStatusChanged(true)]",
                NativeCalls.all().toString());

        // A one-element array lets the lambda store the code it receives.
        final String[] code = new String[1];
        cloud.Cloud_RequestAuthCode("server-client", authCode -> code[0] = authCode);
        // The auth code callback runs on the main looper, so the code is set only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(code[0]);

        IronSourceAdProviderWrapper.instance().setup("key", "user", new IronSourceInterstitialListener(), new IronSourceDirectInterstitialListener(), false, true, true);
        // Setup's own SDK calls are cleared, so only what pause and resume forward remains.
        IronSource.CALLS.clear();
        // The activity forwards its pause and then its resume to the ad wrapper, in that order.
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), IronSource.CALLS);
    }
}
