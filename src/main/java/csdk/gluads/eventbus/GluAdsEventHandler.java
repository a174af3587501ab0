/*
 * Turns placement events and rewards into GluEventBus events. Each field is copied into a fresh
 * map, which is published on SHARED under the global token with action placementEvent or
 * rewardReceived and sender @csdk.gluAds. Subscribers on CHANNEL read fields such as placement and
 * extra from event.data.
 */
package csdk.gluads.eventbus;

import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.glucentralservices.eventbus.GluEventBus;

import java.util.Map;

/**
 * Publishes the ads events that AdvertisingImpl relays on GluEventBus.SHARED, channel CHANNEL, with the event's
 * fields as data.
 */
public class GluAdsEventHandler {
	public static final String CHANNEL = "#csdk.gluAds";
	public static final String ACTION_PLACEMENT_EVENT = "placementEvent";
	public static final String ACTION_REWARD_RECEIVED = "rewardReceived";
	private static final String SENDER = "@csdk.gluAds";

	public void onPlacementEvent(final PlacementEvent event) {
		final Map<String, Object> data = Common.createMap();
		data.put("advertisementType", event.advertisementType);
		data.put("placement", event.placement);
		data.put("status", event.status);
		// The key is put even when error is null, as it is on success.
		data.put("error", event.error);
		data.put("extra", event.extra);
		publish(ACTION_PLACEMENT_EVENT, data);
	}

	public void onRewardReceived(final Reward reward) {
		final Map<String, Object> data = Common.createMap();
		data.put("advertisementType", reward.advertisementType);
		data.put("placement", reward.placement);
		data.put("item", reward.item);
		// The int amount is boxed to Integer in the data map.
		data.put("amount", reward.amount);
		publish(ACTION_REWARD_RECEIVED, data);
	}

	private void publish(final String action, final Map<String, Object> data) {
		GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL, action, SENDER, data));
	}
}
