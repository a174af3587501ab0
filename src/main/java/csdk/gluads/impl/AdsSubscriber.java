/*
 * Tracks the privacy stage each ad network reports over local broadcasts and which network last
 * served an ad, and tells AdvertisingImpl once enough networks have finished. subscribe builds one
 * IntentFilter holding, for each network key, the bare key plus one privacy action per stage, and
 * registers a receiver that forwards every action to onBroadcast. onBroadcast either records the
 * served-by key or splits the action into stage and network, hands both to AdvertisingImpl and
 * keeps the latest stage per network in mStages. When isPrivacyReady then counts enough final
 * stages, handleOnInit runs.
 */
package csdk.gluads.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import csdk.gluads.Consts;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hears the privacy stage broadcasts ("privacy.stage.<stage>.<network>") and the served-by broadcasts (the network key
 * alone) of the known ad networks, for AdvertisingImpl.
 */
public class AdsSubscriber {
	private static final String PRIVACY_STAGE = "privacy.stage.";
	/**
	 * Each stage needs its own action per network because an IntentFilter matches whole action
	 * strings, not prefixes.
	 */
	private static final String[] STAGES = {"uninitialzed", "started", "added", "disabled", "unsupported"};
	private static final List<String> FINAL_STAGES = Arrays.asList("added", "disabled", "unsupported");

	private final AdvertisingImpl mAdvertising;
	private final int mNetworkCount;
	/**
	 * Holds the latest stage per network: a later broadcast for the same network replaces the
	 * earlier one, so a network can also drop out of the final set.
	 */
	private final Map<String, String> mStages = new HashMap<>();
	private final AtomicReference<String> mServedBy = new AtomicReference<>();

	private AdsSubscriber(final AdvertisingImpl advertising, final int networkCount) {
		mAdvertising = advertising;
		mNetworkCount = networkCount;
	}

	public static AdsSubscriber subscribe(final IBroadcastManger broadcastManager, final AdvertisingImpl advertisingImpl, final int networkCount) {
		final AdsSubscriber subscriber = new AdsSubscriber(advertisingImpl, networkCount);
		final IntentFilter filter = new IntentFilter();
		for (final String network : Consts.SDK_ARRAY_AD_NETWORKS) {
			filter.addAction(network);
			for (final String stage : STAGES) {
				filter.addAction(PRIVACY_STAGE + stage + "." + network);
			}
		}
		broadcastManager.subscribe(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				subscriber.onBroadcast(intent.getAction());
			}
		}, filter);
		return subscriber;
	}

	private void onBroadcast(final String action) {
		if (!action.startsWith(PRIVACY_STAGE)) {
			// Any action without the prefix is a bare network key; the newest one overwrites the
			// previous.
			mServedBy.set(action);
			return;
		}
		// Example: "privacy.stage.added.abc" leaves "added.abc", the first dot is at 5, so stage
		// is "added" and network is "abc".
		final String stageAndNetwork = action.substring(PRIVACY_STAGE.length());
		final int dot = stageAndNetwork.indexOf('.');
		final String stage = stageAndNetwork.substring(0, dot);
		final String network = stageAndNetwork.substring(dot + 1);

		mAdvertising.updatePrivacyStage(network, stage);
		synchronized (mStages) {
			mStages.put(network, stage);
		}
		// Checked after every stage broadcast, so once the count is reached, each further stage
		// broadcast calls handleOnInit again.
		if (isPrivacyReady()) {
			mAdvertising.handleOnInit();
		}
	}

	/**
	 * True once networkCount networks have reported a final stage: added, disabled or unsupported.
	 */
	public boolean isPrivacyReady() {
		int count = 0;
		synchronized (mStages) {
			for (final String stage : mStages.values()) {
				if (FINAL_STAGES.contains(stage)) {
					count++;
				}
			}
		}
		// Example with mNetworkCount 2: {a=added, b=started} counts 1 and is not ready; b turning
		// disabled makes 2. A count of 0 is ready even before any broadcast.
		return count >= mNetworkCount;
	}

	/**
	 * The network that reported serving last, handed out once.
	 */
	public String GetServedByAdNetworkAndClear() {
		return mServedBy.getAndSet(null);
	}
}
