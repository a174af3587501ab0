/*
 * Tests TapjoyOfferWallManager showing an offer wall behind a LoadingScreen, both tied to the one
 * activity. showUntilLoadingScreen supplies gems data, which gives the user id, calls show, and
 * runs just one looper task, so the loading screen is observed before the rest of the show runs on
 * idle. Events are recorded as the status followed by the error message. Tapjoy's connection flag
 * is static and is restored after each test.
 */
package csdk.gluads.tapjoy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.tapjoy.Tapjoy;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferWallManagerTest implements IAdvertisingListener {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LoadingScreen loading = new LoadingScreen(() -> activity);
    private final TapjoyOfferWallManager wall = new TapjoyOfferWallManager(() -> activity, Collections.singletonMap("store", "Offers"), null, loading);
    private final List<String> events = new ArrayList<>();

    private void showUntilLoadingScreen() {
        wall.setAdvertisingListener(this);
        // Without this data, show fails with "UserId is empty."; the Tapjoy user id asserted later
        // is derived from this JSON.
        wall.internal_setGemsData("{\"gems\":\"??>\"}", null);
        wall.show("offerWall", "store", null);
        // runOneTask instead of idle stops after the first posted step, while the loading screen
        // is up and before the wall replaces it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(loading.isShowing());
    }

    @After
    public void reconnect() {
        Tapjoy.setConnected(true);
    }

    @Test
    public void offerWallShowsBehindLoadingScreenForGemsUser() {
        showUntilLoadingScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eyJnZW1zIjoiPz8-In0=", Tapjoy.getUserID());
        assertFalse(loading.isShowing());

        // The latest dialog is the wall; clicking its first content child reports clicked, and
        // dismissing it reports showFinished.
        Dialog offerWall = ShadowDialog.getLatestDialog();
        ((ViewGroup) offerWall.findViewById(android.R.id.content)).getChildAt(0).performClick();
        offerWall.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[showStarted null, clicked null, showFinished null]", events.toString());
    }

    @Test
    public void loadingScreenCancelledBeforeContentEndsTheShow() {
        showUntilLoadingScreen();
        // Cancelling the loading screen before the wall appears reports only showFinished and
        // leaves the loading screen initialized.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isInitialized());
        assertEquals("[showFinished null]", events.toString());
    }

    @Test
    public void showFailsWithoutUserIdMappingOrConnection() {
        wall.setAdvertisingListener(this);
        wall.show("offerWall", "store", null);
        // With a user id present, the next failure reported is the missing mapping.
        wall.setUserIdentifier("user", null);
        wall.show("offerWall", "other", null);
        Tapjoy.setConnected(false);
        wall.show("offerWall", "store", null);
        Tapjoy.setConnected(true);
        // Null gems data clears the user id again, so the failure returns to "UserId is empty."
        wall.internal_setGemsData(null, null);
        wall.show("offerWall", "store", null);
        assertEquals("[showStarted UserId is empty., showStarted No mapping for other, showStarted Tapjoy is not connected., "
                + "showStarted UserId is empty.]", events.toString());
    }

    @Test
    public void pauseDismissesLoadingScreenAndEndsSession() {
        showUntilLoadingScreen();
        // Pausing dismisses the loading screen and ends the Tapjoy session, and resuming starts it
        // again.
        wall.onPause();
        assertFalse(loading.isShowing() || Tapjoy.isSessionStarted());
        wall.onResume();
        assertTrue(Tapjoy.isSessionStarted());
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        events.add(event.status + " " + (event.error == null ? null : event.error.getMessage()));
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
    }

    @Override
    public void onRewardReceived(Reward reward) {
    }
}
