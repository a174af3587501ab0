/*
 * Tests ConfigUtil on maps parsed by JsonUtil from single-quoted JSON. The first test covers
 * dotted paths through nested maps, defaults for missing paths, and Phone/Tablet variant keys. The
 * second covers the value forms each getter converts and the ones it rejects.
 */
package csdk.gluads.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {
	@Test
	public void pathsWalkNestedMapsWithVariants() throws Exception {
		Map<String, Object> config = JsonUtil.parseJsonObject("{'csdk': {'gluAds': {'components': {'banner': {'h': '50', 'hPhone': 0, 'hTablet': 90,"
				+ " 'slot': {'at': 'top'}, 'slotTablet': {'at': 'bottom'}}}, 'disabled': {'x': true}, 'debug': null}}}");
		Map<String, Object> banner = ConfigUtil.getMap(ConfigUtil.configComponents(config), "banner");
		assertEquals(Collections.singletonMap("x", true), ConfigUtil.configDisabled(config));
		// The string "50" is converted to the int 50.
		assertEquals(50, ConfigUtil.getInteger(config, "csdk.gluAds.components.banner.h"));
		// A path whose middle key is missing returns the default 7.
		assertEquals(7, ConfigUtil.getInteger(config, "csdk.none.banner.h", 7));
		// A key present with a null value returns null, not the fallback.
		assertNull(ConfigUtil.getObject(config, "csdk.gluAds.debug", "fallback"));
		// Walking past the string "50" as if it were a map throws ClassCastException.
		assertThrows(ClassCastException.class, () -> ConfigUtil.getObject(config, "csdk.gluAds.components.banner.h.x"));
		// For a tablet hTablet's 90 wins; otherwise the result is h's 50, not hPhone's 0.
		assertEquals(90, ConfigUtil.getIntegerVariant(banner, "h", true, 1));
		assertEquals(50, ConfigUtil.getIntegerVariant(banner, "h", false, 1));
		// slotTablet is chosen for a tablet, and the plain slot otherwise.
		assertEquals("bottom", ConfigUtil.getString(ConfigUtil.getConfigMapVariant(banner, "slot", true, null), "at"));
		assertEquals("top", ConfigUtil.getString(ConfigUtil.getConfigMapVariant(banner, "slot", false, null), "at"));
	}

	@Test
	public void conversionsAcceptTheirFormsAndRejectOthers() throws Exception {
		Map<String, Object> config = JsonUtil.parseJsonObject("{'t': 'true', 'f': false, 'n': 2.7, 's': '12', 'bad': 'yes', 'm': {}}");
		assertTrue(ConfigUtil.getBoolean(config, "t"));
		assertFalse(ConfigUtil.getBoolean(config, "f", true));
		assertTrue(ConfigUtil.getBoolean(config, "none", true));
		// The double 2.7 is truncated to the int 2, and the string "12" parses to a long.
		assertEquals(2, ConfigUtil.getInteger(config, "n"));
		assertEquals(12L, ConfigUtil.getLong(config, "s"));
		assertEquals(2.7, ConfigUtil.getDouble(config, "n"), 0);
		assertEquals("2.7", ConfigUtil.getString(config, "n"));
		// Only true, false or their strings are accepted as booleans; "yes" and a number are both
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> ConfigUtil.getBoolean(config, "bad"));
		assertThrows(IllegalArgumentException.class, () -> ConfigUtil.getBoolean(config, "n"));
		assertThrows(NumberFormatException.class, () -> ConfigUtil.getInteger(config, "bad"));
		// A map is refused as a string, a string as a map, and a map as a list.
		assertThrows(IllegalArgumentException.class, () -> ConfigUtil.getString(config, "m"));
		assertThrows(IllegalArgumentException.class, () -> ConfigUtil.getMap(config, "s"));
		assertThrows(IllegalArgumentException.class, () -> ConfigUtil.getList(config, "m"));
	}
}
