/*
 * One shared IAdvertisingListener whose three callbacks do nothing.
 */
package csdk.gluads.impl;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;

/**
 * The listener used where none is set: it ignores every event.
 */
public class NullAdvertisingListener implements IAdvertisingListener {
	public static final NullAdvertisingListener INSTANCE = new NullAdvertisingListener();

	/**
	 * Private, so INSTANCE is the only instance and every caller shares it.
	 */
	private NullAdvertisingListener() {
	}

	@Override
	public void onCustomActionReceived(final CustomAction action) {
	}

	@Override
	public void onPlacementEvent(final PlacementEvent event) {
	}

	@Override
	public void onRewardReceived(final Reward reward) {
	}
}
