package csdk.gluads;

/**
 * Debug options of the ad handlers; with the toast on, they show a toast for each ad step.
 */
public class DebugSettings {
	/**
	 * The debug toast is off.
	 */
	public static final DebugSettings DEFAULT = new DebugSettings(false);

	public final boolean isToastEnabled;

	public DebugSettings(final boolean isToastEnabled) {
		this.isToastEnabled = isToastEnabled;
	}
}
