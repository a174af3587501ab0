package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;

/**
 * Stands behind a destroyed component: every call is ignored, nothing is loaded and no event is sent.
 */
public class DestroyedAdvertising implements IAdvertising {
	@Override
	public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extras) {
		return false;
	}

	@Override
	public void load(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void show(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void setAdvertisingListener(IAdvertisingListener listener) {
	}

	@Override
	public void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void destroy() {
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
	public void discard(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void setCustomProperties(Map<String, Object> properties) {
	}

	@Override
	public Reward getReward(String advertisementType, String placement) {
		return null;
	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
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
