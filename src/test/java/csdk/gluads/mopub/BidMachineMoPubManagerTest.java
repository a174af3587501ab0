/*
 * Checks that the BidMachine request helpers hand the MoPub managers a bid only on the call that
 * passes an Activity. The call with null still loads the ad, but without the request in its local
 * extras. Results are read back from the static LOADED maps, keyed by the id each call passes.
 */
package csdk.gluads.mopub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.KillSwitch;

import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.rewarded.RewardedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BidMachineMoPubManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Map<String, Object> extra = Collections.singletonMap("keywords", "age:30");
    /**
     * The same instance is later compared by identity with what reaches the adapters.
     */
    private final KillSwitch killSwitch = new KillSwitch(null);

    @Test
    public void interstitialLoadsWithTheBidOnlyAfterSuccess() {
        MoPubInterstitialManager manager = new MoPubInterstitialManager(() -> activity, killSwitch, DebugSettings.DEFAULT, CustomSettings.DEFAULT);
        // For interstitials the ad id is the fourth argument, after "p".
        BidMachineMoPubManager.getInterstitialRequest(manager, activity, "p", "won", extra);
        BidMachineMoPubManager.getInterstitialRequest(manager, null, "p", "lost", extra);
        // Idling lets the loads posted by the helpers reach the LOADED maps.
        shadowOf(Looper.getMainLooper()).idle();

        MoPubInterstitial won = MoPubInterstitial.LOADED.get("won");
        assertTrue(won.getLocalExtras().get(BidMachineUtils.REQUEST) instanceof InterstitialRequest);
        assertEquals("age:30", won.getKeywords());
        // The interstitial kill switch reaches the adapter through the local extras.
        assertSame(killSwitch, AdapterUtil.killSwitchForInterstitals(won.getLocalExtras()));
        assertFalse(MoPubInterstitial.LOADED.get("lost").getLocalExtras().containsKey(BidMachineUtils.REQUEST));
    }

    @Test
    public void rewardedLoadsForTheUserWithTheBidOnlyAfterSuccess() {
        MoPubRewardedInterstitialManager manager = new MoPubRewardedInterstitialManager(() -> activity, killSwitch, DebugSettings.DEFAULT, CustomSettings.DEFAULT);
        // For rewarded ads the id is the third argument, and the last argument becomes the
        // customer id.
        BidMachineMoPubManager.getRewardedRequest(manager, activity, "won", "p", extra, "user");
        BidMachineMoPubManager.getRewardedRequest(manager, null, "lost", "p", extra, "user");
        shadowOf(Looper.getMainLooper()).idle();

        MoPubRewardedVideoManager.RequestParameters won = MoPubRewardedVideoManager.LOADED.get("won");
        assertTrue(won.localExtras.get(BidMachineUtils.REQUEST) instanceof RewardedRequest);
        // The keywords come from the extra map and the customer id from the final argument.
        assertEquals("age:30 user", won.keywords + " " + won.customerId);
        // The rewarded kill switch is read without any extras, unlike the interstitial one.
        assertSame(killSwitch, AdapterUtil.killSwitchForRewardedVideos());
        MoPubRewardedVideoManager.RequestParameters lost = MoPubRewardedVideoManager.LOADED.get("lost");
        assertEquals("user", lost.customerId);
        // The failed bid still loads for the user, with empty local extras.
        assertTrue(lost.localExtras.isEmpty());
    }
}
