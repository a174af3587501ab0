package csdk.gluads;

/**
 * Receives the events of an ad component.
 */
public interface IAdvertisingListener {
	void onCustomActionReceived(CustomAction action);

	/**
	 * GluAdsEventHandler relays these events on the event bus as well.
	 */
	void onPlacementEvent(PlacementEvent event);

	void onRewardReceived(Reward reward);
}
