package csdk.gluads;

import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Per-network switch: a network is on when its future has completed normally, off when it was cancelled.
 */
public class KillSwitch {
	/**
	 * A null map turns every network on.
	 */
	public static final KillSwitch DEFAULT = new KillSwitch(null);

	public final Future<?> adColonyEnabled;
	public final Future<?> adMobEnabled;
	public final Future<?> appLovinEnabled;
	public final Future<?> bidMachineEnabled;
	public final Future<?> facebookAudienceNetworkEnabled;
	public final Future<?> ironSourceEnabled;
	public final Future<?> mintegralEnabled;
	public final Future<?> tapjoyEnabled;
	public final Future<?> unityAdsEnabled;
	public final Future<?> vungleEnabled;

	/**
	 * @param disabled config map from network key (as "bidMachine") to true when the network is off; null turns all on.
	 */
	public KillSwitch(final Map<String, Object> disabled) {
		adColonyEnabled = enabled(disabled, "adColony");
		adMobEnabled = enabled(disabled, "adMob");
		appLovinEnabled = enabled(disabled, "appLovin");
		bidMachineEnabled = enabled(disabled, "bidMachine");
		facebookAudienceNetworkEnabled = enabled(disabled, "facebookAudienceNetwork");
		ironSourceEnabled = enabled(disabled, "ironSource");
		mintegralEnabled = enabled(disabled, "mintegral");
		tapjoyEnabled = enabled(disabled, "tapjoy");
		unityAdsEnabled = enabled(disabled, "unityAds");
		vungleEnabled = enabled(disabled, "vungle");
	}

	/**
	 * The returned future is already finished: done for an enabled network, cancelled for a
	 * disabled one. For example, {"bidMachine": true} cancels only bidMachineEnabled.
	 */
	private static Future<?> enabled(final Map<String, Object> disabled, final String network) {
		final CompletableFuture<Void> future = new CompletableFuture<>();
		// false is the default passed for a network missing from the map, so an absent key leaves
		// the network on.
		if (ConfigUtil.getBoolean(disabled, network, false)) {
			// No task runs behind the future, so the interrupt flag has no effect.
			future.cancel(false);
		} else {
			future.complete(null);
		}
		return future;
	}
}
