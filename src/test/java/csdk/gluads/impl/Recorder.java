/*
 * Test double that works both as an ad handler and as a listener. As a handler it keeps the
 * listener it is given and logs each forwarded call as a string that tests compare directly. As a
 * listener it stores placement events and rewards. Methods it does not override keep
 * DummyAdvertising's behaviour.
 */
package csdk.gluads.impl;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.Reward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A handler that records the calls it gets, and a listener that records the events. */
class Recorder extends DummyAdvertising implements IAdvertisingListener {
	/**
	 * Each entry is the call name followed by its arguments as strings, for example "load level
	 * null".
	 */
	final List<String> calls = new ArrayList<>();
	final List<PlacementEvent> events = new ArrayList<>();
	final List<Reward> rewards = new ArrayList<>();
	/**
	 * Tests call this listener to fire events as if a network sent them.
	 */
	IAdvertisingListener listener;
	/**
	 * The last extras map given to load, kept by reference so tests can check whether it is the
	 * caller's own map.
	 */
	Map<String, Object> extras;

	@Override
	public void setAdvertisingListener(IAdvertisingListener listener) {
		this.listener = listener;
	}

	@Override
	public void load(String type, String placement, Map<String, Object> extras) {
		this.extras = extras;
		calls.add("load " + placement + " " + extras);
	}

	@Override
	public void show(String type, String placement, Map<String, Object> extras) {
		calls.add("show " + placement + " " + extras);
	}

	@Override
	public void onPause() {
		calls.add("pause");
	}

	@Override
	public void onResume() {
		calls.add("resume");
	}

	@Override
	public void destroy() {
		calls.add("destroy");
	}

	@Override
	public void setCustomProperties(Map<String, Object> properties) {
		calls.add("properties " + properties);
	}

	@Override
	public void internal_updateCrossPromotion(String type, Map<String, Object> selectedNetworks, Map<String, Object> ads) {
		calls.add("crossPromotion " + type + " " + ads);
	}

	/**
	 * Custom actions are ignored.
	 */
	@Override
	public void onCustomActionReceived(CustomAction action) {
	}

	@Override
	public void onPlacementEvent(PlacementEvent event) {
		events.add(event);
	}

	@Override
	public void onRewardReceived(Reward reward) {
		rewards.add(reward);
	}
}
