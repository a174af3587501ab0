/*
 * Tests the ad front end. It runs its init callback once, only after every network has left the
 * started stage. Loads and lifecycle go to the handler registered for the ad type, privacy
 * settings wait for final network stages, placement events are relayed to the shared event bus,
 * and the user's age is added to a copy of the extras. One Recorder serves as the interstitial
 * handler and another as the listener. setUp builds one activity, wires both in and calls
 * initialize with callbacks that log into lifecycle.
 */
package csdk.gluads.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import csdk.gluads.Consts;
import csdk.gluads.IAdvertising;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.broadcastmanager.BroadcastManger;
import csdk.glucentralservices.eventbus.GluEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingImplTest {
	/**
	 * Receives the calls forwarded for the "interstitial" type.
	 */
	private final Recorder handler = new Recorder();
	/**
	 * Receives the placement events and rewards passed to the app listener.
	 */
	private final Recorder heard = new Recorder();
	/**
	 * Privacy statuses handed to the per-network callback during reports.
	 */
	private final List<PrivacyStatus> statuses = new ArrayList<>();
	private final List<String> published = new ArrayList<>();
	/**
	 * Records "init" and "destroyed" from the callbacks given to initialize.
	 */
	private final List<String> lifecycle = new ArrayList<>();
	private ActivityController<Activity> controller;
	private Activity activity;
	private AdvertisingImpl ads;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		ads = new AdvertisingImpl(new BroadcastManger(activity), activity);
		// Only "interstitial" has a handler, so every other type is unknown to ads.
		ads.setComponentHandlers(new HashMap<String, IAdvertising>(Collections.singletonMap("interstitial", handler)));
		ads.setAdvertisingListener(heard);
		ads.initialize(() -> lifecycle.add("init"), () -> lifecycle.add("destroyed"), new GluAdsEventHandler());
	}

	/**
	 * Reports one stage for each named network, then idles so the resulting broadcasts reach ads.
	 */
	private void report(String stage, String... networks) {
		for (String network : networks) {
			AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, network, stage, statuses::add, ads);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every network key except the one given.
	 */
	private static String[] networksBut(String left) {
		List<String> networks = new ArrayList<>(Arrays.asList(Consts.SDK_ARRAY_AD_NETWORKS));
		networks.remove(left);
		return networks.toArray(new String[0]);
	}

	@Test
	public void initRunsOnceWhenAllNetworksAreFinalThenDispatchesByType() {
		// "started" is not final, so init waits for every network.
		report("started", Consts.SDK_ARRAY_AD_NETWORKS);
		report("added", networksBut("vungle"));
		// With all but one network added, one is still at started and init has not run.
		assertEquals(Collections.emptyList(), lifecycle);
		report("unsupported", "vungle");
		report("added", "vungle");
		// Init ran exactly once, although the last network reported twice.
		assertEquals(Arrays.asList("init"), lifecycle);

		ads.load("interstitial", "level", null);
		// A full stop and start of this activity forwards one pause and one resume.
		controller.pause().stop().start().resume();
		// Another of the app's activities opened over this one and closed again tells the handlers nothing.
		controller.pause();
		// This matches the order Android uses when another activity opens: this one pauses, the
		// other starts, this one stops. Returning runs the reverse, and none of it reaches the
		// handler.
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		controller.stop();
		other.pause();
		controller.start().resume();
		other.stop().destroy();
		assertEquals(Arrays.asList("load level null", "pause", "resume"), handler.calls);
		// Destroy runs the destroyed callback and destroys the handler.
		ads.destroy();
		assertEquals(Arrays.asList("init", "destroyed"), lifecycle);
		assertTrue(handler.calls.contains("destroy"));
		// Reports after destroy do not run init a second time.
		report("added", Consts.SDK_ARRAY_AD_NETWORKS);
		assertEquals(Arrays.asList("init", "destroyed"), lifecycle);
	}

	@Test
	public void privacyStatusReachesNetworksOnlyWhenAllStagesAreFinal() {
		Map<String, Object> privacy = new HashMap<>();
		privacy.put("gdprApplies", true);
		privacy.put("ccpaApplies", "false");
		privacy.put("underAgeUser", false);
		privacy.put("ageOfUser", "13");
		// Properties without privacy keys reach the handler before any network has reported.
		ads.setCustomProperties(Collections.singletonMap("x", 1));
		report("added", networksBut("adMob"));
		// Privacy keys are refused while a network is not final. The message names that network,
		// and the handler never gets the call.
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, () -> ads.setCustomProperties(privacy));
		assertTrue(e.getMessage(), e.getMessage().contains("adMob uninitialzed"));
		assertEquals(Arrays.asList("properties {x=1}"), handler.calls);

		// "disabled" counts as final, so the same map is now accepted.
		report("disabled", "adMob");
		ads.setCustomProperties(privacy);
		// Each network report produced one status.
		assertEquals(Consts.SDK_ARRAY_AD_NETWORKS.length, statuses.size());
		PrivacyStatus status = statuses.get(0);
		// The string "false" and the string "13" are accepted in place of a boolean and a number.
		assertTrue(status.gdprApplies && !status.ccpaApplies && status.hasConsent == false && status.ageOfUser == 13);
	}

	@Test
	public void relayedEventsCarryServedByOnceAndAreFiltered() {
		// Records each event published on the ad channel as its action plus its extra map.
		Object subscription = GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, GluAdsEventHandler.CHANNEL, null,
				(bus, sub, channel, event) -> published.add(event.action + " " + event.data.get("extra")));
		// Marks "moPub" as the serving network; idling delivers the broadcast.
		AdvertisingUtil.broadcastNetworkIntent(activity, "moPub");
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Object> handlersMap = new HashMap<>();
		// Both events share one map. Only the first published copy carries servedByAdNetwork, so
		// the value is used once.
		handler.listener.onPlacementEvent(new PlacementEvent("interstitial", "a", "showStarted", null, handlersMap));
		handler.listener.onPlacementEvent(new PlacementEvent("interstitial", "b", "showStarted", null, handlersMap));
		// Extras the event already has are published as they are, with no served-by added.
		handler.listener.onPlacementEvent(new PlacementEvent("banner", "c", "showStarted", null, Collections.singletonMap("publisher_revenue", 1)));
		// A null extra is published as null.
		handler.listener.onPlacementEvent(new PlacementEvent("banner", null, "showFinished", null, null));
		handler.listener.onRewardReceived(new Reward("rewarded", "d", "gems", 5));
		GluEventBus.SHARED.unsubscribe(subscription);

		assertEquals(Arrays.asList("placementEvent {servedByAdNetwork=moPub}", "placementEvent {}",
				"placementEvent {publisher_revenue=1}", "placementEvent null", "rewardReceived null"), published);
		// The listener gets only the two interstitial events, and the first has a null extra even
		// though its published copy carried served-by.
		assertEquals(2, heard.events.size());
		assertEquals("b", heard.events.get(1).placement);
		assertNull(heard.events.get(0).extra);
		// The reward reaches the listener with its amount unchanged.
		assertEquals(5, heard.rewards.get(0).amount);
	}

	@Test
	public void userAgeBecomesKeywordInACopyOfTheExtras() {
		Map<String, Object> extras = new HashMap<>(Collections.singletonMap("a", 1));
		// An age of 25 becomes "m_age:25" under keyword_age in a copy, and the caller's map keeps
		// its single entry.
		ads.updateUserAge(25);
		ads.load("interstitial", "p", extras);
		assertEquals("m_age:25", handler.extras.get("keyword_age"));
		assertEquals(1, handler.extras.get("a"));
		assertEquals(1, extras.size());
		// -1 clears the age, and the caller's own map is then passed through untouched.
		ads.updateUserAge(-1);
		ads.load("interstitial", "p", extras);
		assertSame(extras, handler.extras);
	}

	@Test
	public void unknownTypesFailAsEventsOrThrow() {
		// An unknown type on load and show does not throw. It reports loadFinished and
		// showFinished, the show with an UnsupportedOperationException.
		ads.load("video", "p", null);
		ads.show("video", "p", null);
		assertEquals("loadFinished", heard.events.get(0).status);
		assertEquals("showFinished", heard.events.get(1).status);
		assertTrue(heard.events.get(1).error instanceof UnsupportedOperationException);
		assertFalse(ads.isLoaded("video", "p", null));
		assertNull(ads.getReward("video", "p"));
		// Discard and click on an unknown type throw instead, and a null type throws
		// IllegalArgumentException.
		assertThrows(UnsupportedOperationException.class, () -> ads.discard("video", "p", null));
		assertThrows(UnsupportedOperationException.class, () -> ads.onAdvertisementClick("video", "p", null));
		assertThrows(IllegalArgumentException.class, () -> ads.load(null, "p", null));
	}

	@Test
	public void proxyPassesCrossPromotionOnAndMapsNullListener() {
		AdvertisingProxy proxy = new AdvertisingProxy() {
		};
		// The proxy forwards to ads, which sends cross promotion to the handler of the given type.
		proxy.init(ads);
		proxy.internal_updateCrossPromotion("interstitial", null, Collections.singletonMap("ad", 1));
		// No handler exists for "banner", so nothing is recorded for it.
		proxy.internal_updateCrossPromotion("banner", null, null);
		assertEquals(Arrays.asList("crossPromotion interstitial {ad=1}"), handler.calls);
		// With a null listener on the proxy, an event from the handler must complete without
		// throwing.
		proxy.setAdvertisingListener(null);
		handler.listener.onPlacementEvent(new PlacementEvent("interstitial", "p", "loadFinished", null, null));
	}
}
