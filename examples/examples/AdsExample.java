/*
 * Drives the ads library under Robolectric and prints what each step yields. One activity backs
 * every handler through a Callable. The dispatcher gets three per-type handlers and a suppression
 * proxy initialized on top of it, and ad calls go through the queue, which is pointed at the proxy
 * from the init callback. After each batch of calls the main looper is idled so posted UI work
 * runs before results are read back from the view tree, dialogs, toasts and the MoPub LOADED
 * registries. The run ends by destroying through the queue.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mopub.mobileads.AdapterSettings;
import com.mopub.mobileads.BidMachineUtils;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubView;
import com.tapjoy.Tapjoy;

import csdk.gluads.Consts;
import csdk.gluads.CustomAction;
import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.QueuingAdvertising;
import csdk.gluads.impl.SuppressionRulesProxy;
import csdk.gluads.mopub.BidMachineMoPubManager;
import csdk.gluads.mopub.MoPubBannerManager;
import csdk.gluads.mopub.MoPubInterstitialManager;
import csdk.gluads.mopub.MoPubRewardedInterstitialManager;
import csdk.gluads.tapjoy.TapjoyOfferWallManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.broadcastmanager.BroadcastManger;
import csdk.glucentralservices.eventbus.GluEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The ads library's caller: builds the dispatcher, its handlers, proxy and queue, reports privacy, then shows ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its content
        // view exists for the banner lookups below.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Handlers receive a Callable rather than the activity; LoadingScreen, for one, calls it
        // only when it first builds its dialog.
        Callable<Activity> activitySource = () -> activity;

        AdvertisingImpl ads = new AdvertisingImpl(new BroadcastManger(activity), activity);
        Map<String, IAdvertising> handlers = new HashMap<>();
        // Placement "main" maps to ad unit "banner-unit". KillSwitch.DEFAULT is built from a null
        // map, which leaves bidMachineEnabled completed, so the pre-bid flag printed for this
        // banner shows the BidMachine path.
        handlers.put("banner", new MoPubBannerManager(activitySource, Collections.singletonMap("main", "banner-unit"), null, 50,
                KillSwitch.DEFAULT, DebugSettings.DEFAULT, CustomSettings.DEFAULT, true));
        // The offer wall maps placement "store" to "wall-store" and gets its own LoadingScreen;
        // the cancel step below reaches that dialog through ShadowDialog.
        handlers.put("offerWall", new TapjoyOfferWallManager(activitySource, Collections.singletonMap("store", "wall-store"), null,
                new LoadingScreen(activitySource)));
        handlers.put("interstitial", new DummyAdvertising());
        ads.setComponentHandlers(handlers);
        QueuingAdvertising queue = new QueuingAdvertising();
        // The interstitial rule sets minTimeSinceLaunchInMs to 600000 (10 minutes), and the launch
        // time passed is now, so every interstitial in this run falls inside that window.
        SuppressionRulesProxy proxy = new SuppressionRulesProxy(activitySource, JsonUtil.parseJsonObject(
                "{'csdk': {'gluAds': {'suppressionRules': {'interstitial': {'minTimeSinceLaunchInMs': 600000}}}}}"), System.currentTimeMillis());
        // The proxy is set up on the dispatcher before the dispatcher initializes, so it is ready
        // by the time the init callback hands it to the queue.
        proxy.init(ads);
        // Delegation is wired in the completion callback, so the queue forwards to the proxy only
        // after the dispatcher has finished initializing.
        ads.initialize(() -> {
            System.out.println("init");
            queue.delegateTo(proxy);
        }, () -> System.out.println("destroyed"), new GluAdsEventHandler());

        // Listens on the channel GluAdsEventHandler publishes to; the placement and extra are
        // printed only when the event carries data.
        GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, GluAdsEventHandler.CHANNEL, null, (bus, subscription, channel, event) ->
                System.out.println("bus " + event.action + " " + (event.data != null ? event.data.get("placement") + " " + event.data.get("extra") : "")));

        // Calls made before init wait in the queue.
        IAdvertisingListener printer = new IAdvertisingListener() {
            public void onCustomActionReceived(CustomAction action) {
            }

            public void onPlacementEvent(PlacementEvent e) {
                // The error is appended only when the event has one.
                System.out.println("event " + e.advertisementType + " " + e.placement + " " + e.status + (e.error != null ? " " + e.error : ""));
            }

            public void onRewardReceived(Reward reward) {
                System.out.println("reward " + reward.amount + " " + reward.item);
            }
        };
        queue.setAdvertisingListener(printer);
        queue.internal_setGemsData("gems-1", null);
        // The bannerSlot extra picks the slot; the gravity printed later reads it back from the
        // banner's RelativeLayout parent.
        queue.show("banner", "main", Collections.singletonMap("bannerSlot", "bottom"));
        queue.load("interstitial", "levelEnd", null);
        queue.show("offerWall", "store", null);

        // Reports every network key as "added"; only moPub gets a callback, which prints
        // gdprApplies, and the rest pass null.
        for (String network : Consts.SDK_ARRAY_AD_NETWORKS) {
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, network, "added",
                    "moPub".equals(network) ? status -> System.out.println("privacy gdprApplies=" + status.gdprApplies) : null, ads);
        }
        // Drains the main looper so everything the calls above posted runs before the custom
        // properties change.
        shadowOf(Looper.getMainLooper()).idle();
        // Wrapped in a HashMap so the receiver gets a mutable map rather than the immutable one
        // Map.of builds.
        queue.setCustomProperties(new HashMap<>(Map.of("gdprApplies", true, "ccpaApplies", false, "underAgeUser", false)));
        // Shown well inside the ten-minute minTimeSinceLaunchInMs window set on the proxy.
        queue.show("interstitial", "levelEnd", null);
        // No handler was put under "rewarded", so this call takes the path for a type missing from
        // the handler map.
        queue.show("rewarded", "bonus", null);
        shadowOf(Looper.getMainLooper()).idle();

        // The banner shown above at the bottom, with the BidMachine pre-bid (KillSwitch.DEFAULT).
        MoPubView banner = banner(activity);
        // Pre-bid is true when the banner's local extras hold BidMachineUtils.REQUEST; gravity
        // comes from the wrapper layout the helper found.
        System.out.println("banner " + banner.getAdUnitId() + " gravity=" + ((RelativeLayout) banner.getParent()).getGravity()
                + " pre-bid=" + banner.getLocalExtras().containsKey(BidMachineUtils.REQUEST));
        // A second show of a placement whose banner is already up; the identity check below prints
        // true when no new view replaced it.
        queue.show("banner", "main", null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("second show refused: " + (banner(activity) == banner));
        banner.performClick();
        // Cycles the activity out of the foreground and back without destroying it, so the content
        // view the helper scans is the same one.
        controller.pause().stop().start().resume();
        queue.discard("banner", "main", null);
        // "nowhere" has no entry in the banner map, which maps only "main", so this show adds no
        // view.
        queue.show("banner", "nowhere", null);
        shadowOf(Looper.getMainLooper()).idle();
        // True only when no RelativeLayout holding a MoPubView is left in the content view.
        System.out.println("discarded: " + (banner(activity) == null));
        // This manager's kill switch maps "bidMachine" to true, which cancels bidMachineEnabled;
        // the pre-bid flag printed in the loop shows whether the request was still added.
        MoPubBannerManager noPreBid = new MoPubBannerManager(activitySource, Collections.singletonMap("main", "banner-unit"), null, 50,
                new KillSwitch(Collections.singletonMap("bidMachine", true)), DebugSettings.DEFAULT, CustomSettings.DEFAULT, true);
        noPreBid.setAdvertisingListener(printer);
        for (String slot : new String[] {"top", "center"}) {
            noPreBid.show("banner", "main", Collections.singletonMap("bannerSlot", slot));
            shadowOf(Looper.getMainLooper()).idle();
            banner = banner(activity);
            System.out.println("banner " + slot + " gravity=" + ((RelativeLayout) banner.getParent()).getGravity()
                    + " pre-bid=" + banner.getLocalExtras().containsKey(BidMachineUtils.REQUEST));
            // Discarding before the next slot keeps banner(activity), which returns the first
            // match, from finding the previous view.
            noPreBid.discard("banner", "main", null);
        }

        // The offer wall shown above for gems-1; click it, close it; then a show whose loading screen the user cancels.
        System.out.println("tapjoy user id " + Tapjoy.getUserID());
        // getLatestDialog returns the most recently shown dialog, which this step treats as the
        // wall.
        Dialog wall = ShadowDialog.getLatestDialog();
        ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0).performClick();
        wall.dismiss();
        // Idled so the work posted by the click and the dismiss runs before the next show.
        shadowOf(Looper.getMainLooper()).idle();
        queue.show("offerWall", "store", null);
        // runOneTask runs only the next main-looper task, where idle would run them all, so the
        // show is left partway and its loading dialog can be cancelled before it finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // cancel() acts like a Back press, which the dialog allows because LoadingScreen makes it
        // cancelable.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        queue.show("offerWall", "nowhere", null);
        // Tapjoy is disconnected only around the next show, then reconnected so the calls after it
        // see the normal state.
        Tapjoy.setConnected(false);
        queue.show("offerWall", "store", null);
        Tapjoy.setConnected(true);
        queue.setUserIdentifier("", null);
        queue.show("offerWall", "store", null);

        // Local classes stand for mediation adapters; the rewarded manager registers the settings they read.
        class BidMachineBanner {}
        class TapjoyRewardedVideo {}
        class VungleAdapterConfiguration {}
        // Besides registering adapter settings, this manager is reused for the rewarded requests
        // at the end. bidMachine is off here, and DebugSettings(true) turns on the step toasts
        // that the toast print below reads back.
        MoPubRewardedInterstitialManager rewarded = new MoPubRewardedInterstitialManager(activitySource,
                new KillSwitch(Collections.singletonMap("bidMachine", true)), new DebugSettings(true), CustomSettings.DEFAULT);
        System.out.println("adapter " + AdapterSettings.determineNetworkIndex(BidMachineBanner.class) + " "
                + AdapterSettings.getAdapterNetworkName(BidMachineBanner.class) + " " + AdapterSettings.getAdapterVersion(BidMachineBanner.class));
        // With bidMachine killed, the callback prints the code it receives for a failed load.
        new AdapterSettings(activity, null, BidMachineBanner.class).checkAndApplyKillSwitch(code -> System.out.println("load failed " + code));
        AdapterSettings tapjoy = new AdapterSettings(activity, null, TapjoyRewardedVideo.class);
        // Registered on the local broadcast manager for action "tapjoy", so it prints any
        // broadcast sendImpressionNetworkTracking sends under that name.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                System.out.println("impression broadcast " + intent.getAction());
            }
        }, new IntentFilter("tapjoy"));
        tapjoy.log("SHOW.OK");
        tapjoy.sendImpressionNetworkTracking();
        // LocalBroadcastManager delivers on the main looper, so the receiver prints only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tapjoy enabled=" + tapjoy.isEnabled() + " toast=" + ShadowToast.getTextOfLatestToast());
        // The two instances differ only in the case of the "vungle" value, showing whether "True"
        // is read the same as "true".
        System.out.println("advanced bidding true=" + new AdapterSettings(activity, Collections.singletonMap("vungle", "true"), VungleAdapterConfiguration.class).isEnabled()
                + " True=" + new AdapterSettings(activity, Collections.singletonMap("vungle", "True"), VungleAdapterConfiguration.class).isEnabled());

        // The caller's pre-bid before each MoPub load; with a null context the bid fails and MoPub loads without it.
        MoPubInterstitialManager interstitials = new MoPubInterstitialManager(activitySource, KillSwitch.DEFAULT, DebugSettings.DEFAULT, CustomSettings.DEFAULT);
        Map<String, Object> keywords = Collections.singletonMap("keywords", "level:3");
        // One pass with the activity and one with null; the "-bid" or "-no-bid" unit suffix tags
        // each request so the LOADED lines show which load carried a bid.
        for (Context context : new Context[] {activity, null}) {
            String unit = context != null ? "-bid" : "-no-bid";
            BidMachineMoPubManager.getInterstitialRequest(interstitials, context, "levelEnd", "interstitial" + unit, keywords);
            BidMachineMoPubManager.getRewardedRequest(rewarded, context, "rewarded" + unit, "bonus", keywords, "player-7");
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Keyed by ad unit, so each unit that loaded prints once, with its keywords and whether
        // REQUEST reached its local extras.
        MoPubInterstitial.LOADED.forEach((unit, ad) -> System.out.println("mopub load " + unit + " keywords=" + ad.getKeywords()
                + " bid=" + ad.getLocalExtras().containsKey(BidMachineUtils.REQUEST)));
        MoPubRewardedVideoManager.LOADED.forEach((unit, ad) -> System.out.println("mopub load " + unit + " keywords=" + ad.keywords
                + " bid=" + ad.localExtras.containsKey(BidMachineUtils.REQUEST) + " customer=" + ad.customerId));

        // The idle after destroy lets any work it posted run before the test returns, including
        // the "destroyed" callback passed to initialize.
        queue.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner that MoPubBannerManager placed over the activity's content, or null. */
    private static MoPubView banner(Activity activity) {
        // Scans only direct children of the content frame and returns the first RelativeLayout
        // whose first child is a MoPubView, so when several banners are up, the earliest added
        // wins.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof RelativeLayout && ((RelativeLayout) child).getChildAt(0) instanceof MoPubView) {
                return (MoPubView) ((RelativeLayout) child).getChildAt(0);
            }
        }
        // Null when no banner wrapper is attached, which the discard check relies on.
        return null;
    }
}
