package csdk.gluads.impl;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base for decorators. Requests are passed down to the next IAdvertising, and its events come back
 * up to this proxy's listener. init must be called before any request, because mNext is otherwise
 * null.
 */
public abstract class AdvertisingProxy implements IAdvertising, IAdvertisingListener {
	private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
	private IAdvertising mNext;

	/**
	 * Initialize the proxy.
	 */
	public void init(final IAdvertising next) {
		mNext = next;
		// Registers this proxy as the listener of next, so next's events go through the on*
		// methods below.
		next.setAdvertisingListener(this);
	}

	public IAdvertising next() {
		return mNext;
	}

	public IAdvertisingListener listener() {
		return mListener.get();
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
	public boolean isLoaded(final String advertisementType, final String placement, final Map<String, Object> extras) {
		return mNext.isLoaded(advertisementType, placement, extras);
	}

	/**
	 * Start the loading of an ad.
	 *
	 * @param advertisementType type of the ad.
	 * @param placement         Predefined ad placement names.
	 * @param extras            Extra ad requirement options.
	 */
	@Override
	public void load(final String advertisementType, final String placement, final Map<String, Object> extras) {
		mNext.load(advertisementType, placement, extras);
	}

	/**
	 * Show the ad if it is loaded.
	 *
	 * @param advertisementType type of the ad.
	 * @param placement         Predefined ad placement names.
	 * @param extras            Extra ad requirement options.
	 */
	@Override
	public void show(final String advertisementType, final String placement, final Map<String, Object> extras) {
		mNext.show(advertisementType, placement, extras);
	}

	/**
	 * Listen on advertising events
	 */
	@Override
	public void setAdvertisingListener(final IAdvertisingListener listener) {
		mListener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void onAdvertisementImpression(final String advertisementType, final String identifier, final Map<String, Object> extras) {
		mNext.onAdvertisementImpression(advertisementType, identifier, extras);
	}

	@Override
	public void onAdvertisementClick(final String advertisementType, final String identifier, final Map<String, Object> extras) {
		mNext.onAdvertisementClick(advertisementType, identifier, extras);
	}

	@Override
	public void destroy() {
		mNext.destroy();
	}

	@Override
	public void onPause() {
		mNext.onPause();
	}

	/**
	 * Resume the service.
	 */
	@Override
	public void onResume() {
		mNext.onResume();
	}

	/**
	 * Set user identifier.
	 */
	@Override
	public void setUserIdentifier(String identifier, Map<String, Object> extras) {
		mNext.setUserIdentifier(identifier, extras);
	}

	@Override
	public void discard(String advertisementType, String identifier, Map<String, Object> extras) {
		mNext.discard(advertisementType, identifier, extras);
	}

	@Override
	public void setCustomProperties(final Map<String, Object> properties) {
		mNext.setCustomProperties(properties);
	}

	@Override
	public Reward getReward(String identifier, String placement) {
		return mNext.getReward(identifier, placement);
	}

	@Override
	public void onCustomActionReceived(final CustomAction action) {
		listener().onCustomActionReceived(action);
	}

	@Override
	public void onPlacementEvent(final PlacementEvent event) {
		listener().onPlacementEvent(event);
	}

	@Override
	public void onRewardReceived(final Reward reward) {
		listener().onRewardReceived(reward);
	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
		mNext.internal_updatePrivacyStatus(privacyStatus);
	}

	@Override
	public void internal_updateRewardList(Map<String, Reward> rewardList) {
		mNext.internal_updateRewardList(rewardList);
	}

	@Override
	public void internal_updateAdsFrequency(final Map<String, Object> frequency) {
		mNext.internal_updateAdsFrequency(frequency);
	}

	@Override
	public void internal_updateCrossPromotion(String advertisementType, Map<String, Object> selectedNetworks, Map<String, Object> ads) {
		mNext.internal_updateCrossPromotion(advertisementType, selectedNetworks, ads);
	}

	@Override
	public void internal_onNewSession() {
		mNext.internal_onNewSession();
	}

	@Override
	public void internal_setGemsData(String data, Map<String, Object> extras) {
		mNext.internal_setGemsData(data, extras);
	}
}
