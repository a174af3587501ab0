package csdk.gluads.impl;

import java.util.Map;

/**
 * Stands behind a destroyed component: every call is ignored, nothing is loaded and no event is sent.
 */
public class DestroyedAdvertising extends DummyAdvertising {
	/**
	 * Load and show are overridden here to do nothing.
	 */
	@Override
	public void load(String advertisementType, String placement, Map<String, Object> extras) {
	}

	@Override
	public void show(String advertisementType, String placement, Map<String, Object> extras) {
	}
}
