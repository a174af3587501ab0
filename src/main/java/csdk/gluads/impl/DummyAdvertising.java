package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DummyAdvertising implements IAdvertising {
	/**
	 * Never holds null; setting null installs NullAdvertisingListener.
	 */
	private final AtomicReference<IAdvertisingListener> listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);

	@Override
	public boolean isLoaded(final String advertisementType, final String placement, final Map<String, Object> extras) {
		return false;
	}

	@Override
	public void load(final String identifier, final String placement, final Map<String, Object> extras) {
		// The failure event is sent synchronously, so the listener gets it before load returns.
		listener.get().onPlacementEvent(new PlacementEvent(identifier, placement, "loadFinished", new UnsupportedOperationException("Dummy."), extras));
	}

	@Override
	public void show(final String identifier, final String placement, final Map<String, Object> extras) {
		// Same immediate failure as load, with status showFinished.
		listener.get().onPlacementEvent(new PlacementEvent(identifier, placement, "showFinished", new UnsupportedOperationException("Dummy."), extras));
	}

	@Override
	public void setAdvertisingListener(final IAdvertisingListener listener) {
		this.listener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void onAdvertisementImpression(final String advertisementType, final String identifier, final Map<String, Object> extras) {
		// Do nothing.
	}

	@Override
	public void onAdvertisementClick(final String advertisementType, final String identifier, final Map<String, Object> extras) {
		// Do nothing.
	}

	@Override
	public void destroy() {
		// Only detaches the listener, so load and show still work afterwards but their events go
		// nowhere.
		listener.set(NullAdvertisingListener.INSTANCE);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setUserIdentifier(String identifier, Map<String, Object> extras) {
	}

	@Override
	public void discard(String advertisementType, String identifier, Map<String, Object> extras) {
		// Do nothing.
	}

	@Override
	public void setCustomProperties(final Map<String, Object> properties) {
		// Do nothing.
	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
	}
	
	@Override
	public Reward getReward(String identifier, String placement) {
		return null;
	}

	@Override
	public void internal_updateRewardList(Map<String, Reward> rewardList) {
	}

	@Override
	public void internal_updateAdsFrequency(Map<String, Object> frequency) {
	}

	@Override
	public void internal_updateCrossPromotion(String advertisementType, Map<String, Object> selectedNetworks, Map<String, Object> ads) {
	}

	@Override
	public void internal_onNewSession() {
	}

	@Override
	public void internal_setGemsData(String data, Map<String, Object> extras) {
	}
}
