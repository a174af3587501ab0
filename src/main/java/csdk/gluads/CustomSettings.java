package csdk.gluads;

/**
 * App-specific settings handed to the mediation adapters with the kill switch; none by default.
 */
public class CustomSettings {
	/**
	 * The shared empty instance, used when an app gives no settings.
	 */
	public static final CustomSettings DEFAULT = new CustomSettings();
}
