/*
 * Every ad component answers these same calls, so the queue, the suppression proxy, the dispatcher
 * and each handler can be chained and swapped. Ads are addressed by type and placement with an
 * optional extras map. The internal_ methods carry settings down the chain, such as privacy
 * status, reward lists, frequency, cross-promotion, new sessions and gems data.
 */
package csdk.gluads;

import java.util.Map;

/**
 * An ad component: the dispatcher, its proxies and each per-type handler implement it.
 */
public interface IAdvertising {
	boolean isLoaded(String advertisementType, String placement, Map<String, Object> extras);

	void load(String advertisementType, String placement, Map<String, Object> extras);

	void show(String advertisementType, String placement, Map<String, Object> extras);

	void setAdvertisingListener(IAdvertisingListener listener);

	void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extras);

	void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extras);

	void destroy();

	void onPause();

	void onResume();

	void setUserIdentifier(String identifier, Map<String, Object> extras);

	void discard(String advertisementType, String placement, Map<String, Object> extras);

	void setCustomProperties(Map<String, Object> properties);

	Reward getReward(String advertisementType, String placement);

	void internal_updatePrivacyStatus(PrivacyStatus privacyStatus);

	void internal_updateRewardList(Map<String, Reward> rewardList);

	void internal_updateAdsFrequency(Map<String, Object> frequency);

	void internal_updateCrossPromotion(String advertisementType, Map<String, Object> selectedNetworks, Map<String, Object> ads);

	void internal_onNewSession();

	void internal_setGemsData(String data, Map<String, Object> extras);
}
