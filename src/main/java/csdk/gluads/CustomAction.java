package csdk.gluads;

import java.util.Map;

/**
 * An action that an ad asks the app to perform, with its data.
 */
public class CustomAction {
	public final String name;
	public final Map<String, Object> data;

	public CustomAction(final String name, final Map<String, Object> data) {
		this.name = name;
		this.data = data;
	}
}
