/*
 * Tests MoPubBannerManager placing MoPubView banners inside the activity's content view. banners()
 * maps placement "main" to "unit-1" with a KillSwitch built from the given disabled map, and
 * registers this test as the listener, so every PlacementEvent lands in events and statuses.
 * show() passes a bannerSlot extra, idles the looper and returns the banner found by banner().
 * banner() scans the content children and asserts that at most one of them holds a view.
 */
package csdk.gluads.mopub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import csdk.gluads.CustomAction;
import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;

import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoPubBannerManagerTest implements IAdvertisingListener {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<PlacementEvent> events = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    /**
     * This is reassigned by each banners() call, so the identity checks compare against the switch
     * given to that manager.
     */
    private KillSwitch killSwitch;

    private MoPubBannerManager banners(Map<String, Object> disabled) {
        MoPubBannerManager banners = new MoPubBannerManager(() -> activity, Collections.singletonMap("main", "unit-1"), null, 90,
                killSwitch = new KillSwitch(disabled), DebugSettings.DEFAULT, CustomSettings.DEFAULT, true);
        banners.setAdvertisingListener(this);
        return banners;
    }

    private MoPubView show(MoPubBannerManager banners, String slot) {
        banners.show("banner", "main", Collections.singletonMap("bannerSlot", slot));
        shadowOf(Looper.getMainLooper()).idle();
        return banner();
    }

    /**
     * Each content child is cast to ViewGroup and its first child to MoPubView; any other child
     * type throws ClassCastException.
     */
    private MoPubView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        MoPubView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) content.getChildAt(i);
            if (layout.getChildCount() > 0) {
                assertNull("one banner at a time", found);
                found = (MoPubView) layout.getChildAt(0);
            }
        }
        return found;
    }

    /**
     * The slot is applied as the gravity of the RelativeLayout that wraps the banner.
     */
    private static int gravity(MoPubView banner) {
        return ((RelativeLayout) banner.getParent()).getGravity();
    }

    @Test
    public void bannerWithPreBidIsClickedAndDiscarded() {
        MoPubBannerManager banners = banners(null);
        MoPubView banner = show(banners, "bottom");
        assertEquals("unit-1", banner.getAdUnitId());
        // The "bottom" slot gives CENTER_HORIZONTAL|BOTTOM.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravity(banner));
        assertEquals(BannerSize.Size_728x90, ((BannerRequest) banner.getLocalExtras().get(BidMachineUtils.REQUEST)).getSize());
        // The first event carries the ad unit and mediation network in its extra map.
        assertEquals("unit-1", events.get(0).extra.get("adunit_id"));
        assertEquals("moPub", events.get(0).extra.get("mediationNetwork"));

        // The impression is for another unit; after the click, two onResume calls still produce
        // only one showFinished.
        ImpressionsEmitter.send("unit-9", new ImpressionData("{}"));
        banner.performClick();
        banners.onResume();
        banners.onResume();
        assertEquals("[showStarted, showStarted, clicked, showFinished]", statuses.toString());

        // Discarding removes the view once the looper runs, and a later impression for unit-1 adds
        // no event, so the count stays at 4.
        banners.discard("banner", "main", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner());
        ImpressionsEmitter.send("unit-1", new ImpressionData("{}"));
        assertEquals(4, events.size());
    }

    @Test
    public void slotsWithoutPreBid() {
        // With bidMachine disabled no BannerRequest is attached, but the kill switch still reaches
        // the extras.
        MoPubBannerManager banners = banners(Collections.singletonMap("bidMachine", true));
        MoPubView banner = show(banners, "center");
        assertEquals(Gravity.CENTER, gravity(banner));
        assertNull(banner.getLocalExtras().get(BidMachineUtils.REQUEST));
        assertSame(killSwitch, AdapterUtil.killSwitchForBanners(banner.getLocalExtras()));
        banners.discard("banner", "main", null);
        // The "left" slot ends up at CENTER_HORIZONTAL|TOP.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(show(banners, "left")));

        // Discarded while its load is still in flight, the banner can be shown again.
        banners.discard("banner", "main", null);
        // The show is queued and discarded before the looper runs it, and a later show must still
        // place a banner.
        banners.show("banner", "main", null);
        banners.discard("banner", "main", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(show(banners, "top"));
    }

    @Test
    public void noMappingAndSecondShowAreRefused() {
        MoPubBannerManager banners = banners(null);
        // An unmapped placement fails at once with a showStarted event that carries the error.
        banners.show("banner", "other", null);
        assertEquals("No mapping for other.", events.get(0).error.getMessage());

        // This show has no slot, and the next one returns the same banner at the top, so the
        // "center" slot of the second show is ignored.
        banners.show("banner", "main", null);
        MoPubView first = show(banners, "center");
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(first));
        // A further show neither adds a view nor moves it, and no new status is recorded.
        assertSame(first, show(banners, "bottom"));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(first));
        assertEquals("[showStarted, showStarted]", statuses.toString());
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        events.add(event);
        statuses.add(event.status);
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
    }

    @Override
    public void onRewardReceived(Reward reward) {
    }
}
