/*
 * Routes ad requests by advertisement type to per-type IAdvertising handlers and acts as their
 * listener, passing their events to an event handler and to one external listener. The constructor
 * marks every network in Consts.SDK_ARRAY_AD_NETWORKS as "uninitialzed" and subscribes an
 * AdsSubscriber to the broadcast manager. setComponentHandlers must come before initialize or any
 * routing call, because those read the handler map directly. initialize attaches this object to
 * each handler, maps app resume and pause to onResume and onPause, and runs the init callback once
 * privacy is ready, or later through handleOnInit. A privacy update sent through
 * setCustomProperties reaches the registered privacy handlers only after every network stage has
 * been collected.
 */
package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import csdk.gluads.Consts;
import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.GluActivityLifecycleCallbacks;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingImpl implements IAdvertising, IAdvertisingListener {
	private GluActivityLifecycleCallbacks mGluActivityLifecycleCallbacks;
	/**
	 * Run last in destroy, after the handlers are torn down.
	 */
	private Runnable mOnDestroy;
	/**
	 * Kept so handleOnInit can run it later if privacy was not ready during initialize.
	 */
	private Runnable mOnInit;
	/**
	 * Maps each network name to its privacy stage string; internal_updatePrivacyStatus reads these
	 * stages to decide whether a privacy update may go out.
	 */
	private final Map<String, String> mPrivacyStages;
	/**
	 * Keyed by privacy SDK name; each action receives every PrivacyStatus that passes the stage
	 * check.
	 */
	private final Map<String, IAction1<PrivacyStatus>> mPrivacyStatusUpdateHandlers;
	private final IBroadcastManger mBroadcastManager;
	/**
	 * Keyed by advertisement type and null until setComponentHandlers, so routing before that
	 * throws a NullPointerException.
	 */
	private Map<String, IAdvertising> handlers;
	/**
	 * Never holds null; NullAdvertisingListener means no listener is set.
	 */
	private final AtomicReference<IAdvertisingListener> listener;
	private Context mContext;
	private GluAdsEventHandler mEventHandler;
	/**
	 * Keeps mOnInit from running more than once; destroy resets it.
	 */
	private boolean hasInitRun;
	/**
	 * Added to load and show extras only when it is non-null and not negative.
	 */
	private Integer userAge;
	private AdsSubscriber mSubscriber;

	public AdvertisingImpl(final IBroadcastManger broadcastManager, final Context ctx) {
		super();

		mContext = ctx;

		listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);

		mPrivacyStatusUpdateHandlers = Collections.synchronizedMap(Common.<String, IAction1<PrivacyStatus>>createMap());
		mPrivacyStages = Collections.synchronizedMap(Common.<String, String>createMap());

		for (int i = 0; i < Consts.SDK_ARRAY_AD_NETWORKS.length; i++) {
			mPrivacyStages.put(Consts.SDK_ARRAY_AD_NETWORKS[i], "uninitialzed");
		}
		mBroadcastManager = broadcastManager;
		// The count passed is the map size after seeding, so a network name listed twice in the
		// array counts once.
		mSubscriber = AdsSubscriber.subscribe(mBroadcastManager, this, mPrivacyStages.size());
		hasInitRun = false;
	}

	/**
	 * Start the initialization.
	 *
	 * @param onInit          The init call back.
	 * @param onDestroy       The dispose call back.
	 * @param eventHandler    The event handler.
	 */
	public void initialize(final Runnable onInit, final Runnable onDestroy, final GluAdsEventHandler eventHandler) {
		mOnDestroy = onDestroy;
		mEventHandler = eventHandler;

		// Every handler reports back to this object, so its events pass through onPlacementEvent
		// and onRewardReceived here.
		for (final IAdvertising advertising : handlers.values()) {

			advertising.setAdvertisingListener(this);
		}

		mOnInit = onInit;
		if (mSubscriber != null) {
			// When privacy is not ready yet, the callback waits for handleOnInit.
			if(mSubscriber.isPrivacyReady() &&
					hasInitRun == false)
			{
				mOnInit.run();
				hasInitRun = true;
			}
		}
		mGluActivityLifecycleCallbacks = new GluActivityLifecycleCallbacks(mContext, new IAction2<String, Activity>() {
			@Override
			public void apply(final String event, final Activity args) {
				if ("onApplicationResumed".equals(event)) {
					AdvertisingImpl.this.onResume();
				} else if ("onApplicationPaused".equals(event)) {
					AdvertisingImpl.this.onPause();
				}
			}
		});
	}

	/**
	 * Does nothing if called before initialize, because mOnInit is still null then.
	 */
	public void handleOnInit() {
		if(mOnInit != null && hasInitRun == false)
		{
			mOnInit.run();
			hasInitRun = true;
		}
	}

	/**
	 * Set the ad component handlers.
	 *
	 * @param handlers The handlers of the ad component.
	 */
	public void setComponentHandlers(final Map<String, IAdvertising> handlers) {
		Common.require(handlers != null, "handlers can't be null.");
		// The map is kept by reference, and destroy clears it, so the caller's map is emptied too.
		this.handlers = handlers;
	}

	public void updatePrivacyStage(String privacySdk, String status) {
		// The status should be one of the stage strings counted in internal_updatePrivacyStatus;
		// any other value, or null, makes that check fail.
		mPrivacyStages.put(privacySdk, status);
	}


	public void setAdvertisingPrivacyStage(final String privacySdk, final String advertisingPrivacySdkStage, final IAction1<PrivacyStatus> onPrivacyStatusUpdate) {
		// A second call with the same privacySdk replaces both its handler and its stage.
		mPrivacyStatusUpdateHandlers.put(privacySdk, onPrivacyStatusUpdate);
		mPrivacyStages.put(privacySdk, advertisingPrivacySdkStage);
	}

	public void updateUserAge(final Integer age) {
		this.userAge = age;
	}

	/**
	 * Set/Remove listener for Advertising events
	 */
	@Override
	public void setAdvertisingListener(final IAdvertisingListener listener) {
		this.listener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
	}

	/**
	 * Get the state of Ads.
	 *
	 * @param advertisementType advertisementType of the ad.
	 * @param placement         Predefined ad placement names.
	 * @param extras            Extra ad requirement options.
	 * @return whether the ad is loaded.
	 */
	@Override
	public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "placement can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		// An unknown type gives false rather than an error.
		return advertising != null && advertising.isLoaded(advertisementType, placement, extras);
	}

	/**
	 * Start the loading of an ad.
	 *
	 * @param advertisementType type of the advertisementType.
	 * @param placement         Predefined ad placement names.
	 * @param extras            Extra ad requirement options.
	 */
	@Override
	public void load(final String advertisementType, final String placement, final Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "placement can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		if (advertising != null) {

			// The handler may get a new map with the age keyword added, never the caller's own
			// map.
			advertising.load(advertisementType, placement, putIfUserAgeIsPresent(extras));
		} else {
			// Goes straight to the external listener, so mEventHandler never sees it and the
			// extras are not dropped.
			listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadFinished",
					new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + "."),
					extras));
		}
	}

	/**
	 * Show the ad if it is loaded.
	 *
	 * @param advertisementType advertisementType of the advertisementType.
	 * @param placement         Predefined ad placement names.
	 * @param extras            Extra ad requirement options.
	 */
	@Override
	public void show(final String advertisementType, final String placement, final Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "placement can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		if (advertising != null) {

			advertising.show(advertisementType, placement, putIfUserAgeIsPresent(extras));
		} else {
			// Same unknown-type report as in load, with status showFinished.
			listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "showFinished",
					new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + "."),
					extras));
		}
	}

	@Override
	public void onAdvertisementImpression(final String advertisementType, final String placement,
										  final Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "identifier can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		// Unlike load and show, an unknown type here throws instead of sending an event.
		if (advertising == null) {
			throw new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + ".");
		}

		advertising.onAdvertisementImpression(advertisementType, placement, extras);
	}

	@Override
	public void onAdvertisementClick(final String advertisementType, final String placement, final Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "identifier can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		if (advertising == null) {
			throw new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + ".");
		}

		advertising.onAdvertisementClick(advertisementType, placement, extras);
	}

	/**
	 * Clear up resources.
	 */
	@Override
	public void destroy() {
		hasInitRun = false;
		// Unsubscribes and swaps in the null listener before the handlers are destroyed, so events
		// fired during their teardown still reach mEventHandler but not the external listener.
		mBroadcastManager.unsubscribe();
		listener.set(NullAdvertisingListener.INSTANCE);
		for (final IAdvertising advertising : handlers.values()) {
			advertising.destroy();
		}

		// After this, load and show report every type as unknown, and the loops over all handlers
		// do nothing.
		handlers.clear();

		if (mOnDestroy != null) {
			mOnDestroy.run();
		}

		// destroy must follow initialize, since this field is only set there; a second destroy
		// finds it null.
		mGluActivityLifecycleCallbacks.destroy();

		mGluActivityLifecycleCallbacks = null;

		mContext = null;
	}

	/**
	 * Pause the ad service.
	 */
	@Override
	public void onPause() {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.onPause();
		}
	}

	/**
	 * Resume the service.
	 */
	@Override
	public void onResume() {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.onResume();
		}
	}

	/**
	 * Set user identifier.
	 */
	@Override
	public void setUserIdentifier(String identifier, Map<String, Object> extras) {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.setUserIdentifier(identifier, extras);
		}
	}

	/**
	 * Set Gems gems data.
	 */
	@Override
	public void internal_setGemsData(String data, Map<String, Object> extras) {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.internal_setGemsData(data, extras);
		}
	}

	@Override
	public void discard(final String advertisementType, final String identifier, final Map<String, Object> extras) {
		Common.require(advertisementType != null, "advertisementType can't be null.");

		final IAdvertising advertising = handlers.get(advertisementType);

		if (advertising == null) {
			throw new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + ".");
		}

		advertising.discard(advertisementType, identifier, extras);
	}

	@Override
	public void setCustomProperties(final Map<String, Object> properties) {
		// A privacy update happens only when all three keys are present; if the stage check
		// throws, the properties never reach the handlers.
		if (isPrivacyPolicyUpdate(properties)) {
			updatePrivacyStatus(properties);
		}

		for (final IAdvertising advertising : handlers.values()) {
			advertising.setCustomProperties(properties);
		}
	}

	private boolean isPrivacyPolicyUpdate(final Map<String, Object> properties) {
		return containsKey(properties, "gdprApplies") && containsKey(properties, "ccpaApplies") && containsKey(properties, "underAgeUser");
	}

	private void updatePrivacyStatus(final Map<String, Object> properties) {
		final Boolean gdprApplies = ConfigUtil.getBoolean(properties, "gdprApplies");
		// hasConsent and ccpaOptOut are read but are not needed to trigger the update.
		final Boolean hasUserConsent = ConfigUtil.getBoolean(properties, "hasConsent");
		final Boolean ccpaApplies = ConfigUtil.getBoolean(properties, "ccpaApplies");
		final Boolean ccpaOptOut = ConfigUtil.getBoolean(properties, "ccpaOptOut");
		final Boolean underAgeUser = ConfigUtil.getBoolean(properties, "underAgeUser");
		final Integer ageOfUser = ConfigUtil.getInteger(properties, "ageOfUser", null);

		internal_updatePrivacyStatus(new PrivacyStatus(gdprApplies, hasUserConsent,
				ccpaApplies, ccpaOptOut, underAgeUser, ageOfUser));
	}

	private boolean containsKey(final Map<String, Object> properties, final String key) {
		return properties != null && properties.containsKey(key);
	}

	@Override
	public Reward getReward(String advertisementType, String placement) {
		Common.require(advertisementType != null, "advertisementType can't be null.");
		Common.require(placement != null, "placement can't be null.");

		Reward reward = null;

		final IAdvertising advertising = handlers.get(advertisementType);

		// Returns null for an unknown type.
		if (advertising != null) {
			reward = advertising.getReward(advertisementType, placement);
		}

		return reward;
	}

	@Override
	public void onCustomActionReceived(final CustomAction action) {
		listener.get().onCustomActionReceived(action);
	}

	@Override
	public void onPlacementEvent(PlacementEvent event) {

		// The served-by value is read and cleared on every showStarted. This keeps it from
		// carrying over to a later show.
		if (TextUtils.equals(event.status, "showStarted")) {
			final String servedbyAdNetwork = mSubscriber.GetServedByAdNetworkAndClear();
			// The value goes into a copy of the extras in a new event, so mEventHandler sees it and
			// the handler's own map, passed again with its later events, stays as it was. The
			// external listener never gets it, because its extras are dropped below.
			if (!TextUtils.isEmpty(servedbyAdNetwork)) {
				final Map<String, Object> extra = event.extra != null ? Common.shallowClone(event.extra) : Common.<String, Object>createMap();
				extra.put("servedByAdNetwork", servedbyAdNetwork);
				event = new PlacementEvent(event.advertisementType, event.placement, event.status, event.error, extra);
			}
		}
		// mEventHandler is set in initialize, so events that arrive earlier throw here.
		mEventHandler.onPlacementEvent(event);

		// Banner show-start events carrying revenue and events without a placement are not forwarded.
		final boolean isFilteredOut = (TextUtils.equals(event.status, "showStarted") && TextUtils.equals(event.advertisementType, "banner")
				&& Common.get(event.extra, "publisher_revenue") != null
				|| event.placement == null);
		if (!isFilteredOut) {
			// The external listener always gets the event without extras.
			listener.get().onPlacementEvent(dropPlacementEventExtraIfNotRequired(event));
		}
	}

	@Override
	public void onRewardReceived(final Reward reward) {
		// The internal handler sees the reward before the external listener does.
		mEventHandler.onRewardReceived(reward);
		listener.get().onRewardReceived(reward);
	}

	@Override
	public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus) {

		// A copy taken under the map's lock, as networks report their stages from other threads.
		final Map<String, String> stages;
		synchronized (mPrivacyStages) {
			stages = Common.shallowClone(mPrivacyStages);
		}

		// Each network contributes 3 points once added, 2 once started; disabled/unsupported ones are not expected.
		int countComplete = stages.size() * 3;
		int countCollected = 0;
		String pendingUpate = "";

		for (final Map.Entry<String, String> stage : stages.entrySet()) {
			final String value = stage.getValue();

			// A check with no room above 3 per network passes only when every stage is added,
			// disabled or unsupported. For example, with stages added, started and disabled:
			// complete is 9 - 3 = 6 and collected is 3 + 2 = 5, so it throws and names the started
			// one. An empty map gives 0 = 0 and passes.
			if (value.equals("uninitialzed")) {
				pendingUpate += stage.getKey() + " uninitialzed ";
			} else if (value.equals("disabled") || value.equals("unsupported")) {
				countComplete -= 3;
			} else if (value.equals("started")) {
				countCollected += 2;
				pendingUpate += stage.getKey() + " started ";
			} else if (value.equals("added")) {
				countCollected += 3;
			}
		}

		if (countCollected != countComplete) {
			throw new UnsupportedOperationException("Not all privacy status have been collected: " + pendingUpate);
		}
		for (final IAction1<PrivacyStatus> action : mPrivacyStatusUpdateHandlers.values()) {
			// Null actions are skipped, so a privacy SDK can register a stage with no handler.
			if (action != null) {
				action.apply(privacyStatus);
			}
		}
	}

	@Override
	public void internal_updateRewardList(Map<String, Reward> rewards){
		for (final IAdvertising advertising : handlers.values()) {
			advertising.internal_updateRewardList(rewards);
		}
	}

	@Override
	public void internal_updateAdsFrequency(final Map<String, Object> frequency) {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.internal_updateAdsFrequency(frequency);
		}
	}

	@Override
	public void internal_updateCrossPromotion(String advertisementType, Map<String, Object> selectedNetworks, Map<String, Object> ads) {
		// Any other advertisement type is ignored without notice.
		if(!TextUtils.equals(advertisementType, "rewardedInterstitial") &&
				!TextUtils.equals(advertisementType, "interstitial"))
			return;

		final IAdvertising advertising = handlers.get(advertisementType);
		if (advertising != null) {

			advertising.internal_updateCrossPromotion(advertisementType, selectedNetworks, ads);
		}
	}

	@Override
	public void internal_onNewSession() {
		for (final IAdvertising advertising : handlers.values()) {
			advertising.internal_onNewSession();
		}
	}

	private PlacementEvent dropPlacementEventExtraIfNotRequired(final PlacementEvent event) {
		// Returns the same instance when there are no extras to drop.
		return event.extra == null ? event : new PlacementEvent(event.advertisementType, event.placement, event.status, event.error, null);
	}

	private Map<String, Object> putIfUserAgeIsPresent(final Map<String, Object> extra) {
		// A null or negative age leaves the extras untouched, even when they are null.
		if (userAge == null || userAge < 0) {
			return extra;
		}
		final Map<String, Object> result = Common.createMap();
		if (extra != null) {
			result.putAll(extra);
		}
		// For an age of 25 this adds "m_age:25". Locale.ENGLISH keeps the digits ASCII whatever
		// the device locale.
		result.put("keyword_age", String.format(Locale.ENGLISH, "m_age:%d", userAge));
		return result;
	}
}
