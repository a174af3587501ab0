package csdk.gluads;

import java.util.Map;

/**
 * A change of a placement's state, such as "loadFinished" or "showStarted"; error is null on success.
 */
public class PlacementEvent {
	public final String advertisementType;
	public final String placement;
	public final String status;
	public final Throwable error;
	/**
	 * May be null; the example prints the event without it.
	 */
	public final Map<String, Object> extra;

	public PlacementEvent(final String advertisementType, final String placement, final String status, final Throwable error, final Map<String, Object> extra) {
		this.advertisementType = advertisementType;
		this.placement = placement;
		this.status = status;
		this.error = error;
		this.extra = extra;
	}
}
