package csdk.gluads;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GemsDataUtil {
	/**
	 * URL-safe Base64 on one line, as Common.getUserIDFromMap encodes user ids; null for null.
	 */
	public static String base64Encode(final String data) {
		if (data == null) {
			return null;
		}
		// URL-safe Base64 uses - and _ for + and /, and NO_WRAP keeps it on one line; for example,
		// "hi?" becomes "aGk_".
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
