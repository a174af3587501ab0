/*
 * Reads typed values out of nested configuration maps addressed by dot-separated paths, as in
 * "csdk.gluAds.components". All typed getters go through getObject, then convert compatible types
 * and throw IllegalArgumentException for other types. A missing value gives the caller's default.
 * Helpers at the end pick the SDK sections of the config, and phone or tablet variants of a key.
 */
package csdk.gluads.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class ConfigUtil {
    public static boolean getBoolean(Object config, String path) {
        return getBoolean(config, path, false);
    }

    /**
     * Only Boolean values or the exact strings "true" and "false" are accepted. Other spellings
     * such as "TRUE" or "1" throw.
     */
    public static boolean getBoolean(Object config, String path, boolean defaultValue) {
        final Object value = getObject(config, path, null);
        if (value == null)
            return defaultValue;

        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        if (value instanceof String) {
            final String stringValue = (String) value;
            if (TextUtils.equals(stringValue, "true")) {
                return true;
            } else if (TextUtils.equals(stringValue, "false")) {
                return false;
            } else {
                throw new IllegalArgumentException("Can't convert string to boolean value: " + stringValue + ".");
            }
        }

        throw new IllegalArgumentException("Unsupported type for boolean value: " + value.getClass());
    }

    public static int getInteger(Object config, String path) {
        return getInteger(config, path, 0);
    }

    public static int getInteger(Object config, String path, int defaultValue) {
        final Object value = getObject(config, path, null);
        if (value == null)
            return defaultValue;

        // Number values are narrowed with intValue, so 2.7 becomes 2 and large longs wrap. String
        // values go through Integer.parseInt and can throw NumberFormatException.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }

        throw new IllegalArgumentException("Unsupported type for int value: " + value.getClass());
    }

    /**
     * Boxed overload that allows a null default. A call with an int literal picks the primitive
     * version above, while a call with null picks this one.
     */
    public static Integer getInteger(Object config, String path, Integer defaultValue) {
        final Object value = getObject(config, path, null);
        if (value == null)
            return defaultValue;

        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }

        throw new IllegalArgumentException("Unsupported type for int value: " + value.getClass());
    }

    public static long getLong(Object config, String path) {
        return getLong(config, path, 0L);
    }

    public static long getLong(Object config, String path, long defaultValue) {
        final Object value = getObject(config, path, null);
        if (value == null)
            return defaultValue;

        if (value instanceof Number) {
            return ((Number) value).longValue();
        }

        if (value instanceof String) {
            return Long.parseLong((String) value);
        }

        throw new IllegalArgumentException("Unsupported type for long value: " + value.getClass());
    }

    public static double getDouble(Object config, String path) {
        // The int 0 is widened to 0.0 for the default.
        return getDouble(config, path, 0);
    }

    public static double getDouble(Object config, String path, double defaultValue) {
        final Object value = getObject(config, path, null);

        if (value == null)
            return defaultValue;

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        if (value instanceof String) {
            return Double.parseDouble((String) value);
        }

        throw new IllegalArgumentException("Unsupported type for double value: " + value.getClass());
    }

    public static String getString(Object config, String path) {
        return getString(config, path, null);
    }

    public static String getString(Object config, String path, String defaultValue) {
        final Object value = getObject(config, path, null);

        if (value == null)
            return defaultValue;

        if (value instanceof String) {
            return (String) value;
        } else if ((value instanceof Number) || (value instanceof Boolean)) {
            return value.toString();
        }

        throw new IllegalArgumentException("Unsupported type for string value: " + value.getClass());
    }

    public static Map<String, Object> getMap(Object config, String path) {
        return getMap(config, path, null);
    }

    public static Map<String, Object> getMap(Object config, String path, Map<String, Object> defaultValue) {
        final Object value = getObject(config, path, null);

        if (value == null)
            return defaultValue;

        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Unsupported type for map value: " + value.getClass());
        }

        // An unchecked cast, so the caller gets the config's own map, and changes to it alter the
        // config.
        return (Map<String, Object>) value;
    }

    public static List<Object> getList(Object config, String path) {
        return getList(config, path, null);
    }

    public static List<Object> getList(Object config, String path, List<Object> defaultValue) {
        final Object value = getObject(config, path, null);

        if (value == null)
            return defaultValue;

        if (!(value instanceof List)) {
            throw new IllegalArgumentException("Unsupported type for list value: " + value.getClass());
        }

        return (List<Object>) value;
    }

    public static Object getObject(Object config, String path) {
        return getObject(config, path, null);
    }

    /**
     * Walks one key per path segment. For "a.b" with {"a": {"b": 1}} the result is 1. A missing
     * key at any level ends the walk, but the default is returned only for a null config or a
     * missing parent. A null leaf comes back as null.
     */
    public static Object getObject(Object config, String path, Object defaultValue) {
        if (config == null)
            return defaultValue;

        final String[] components = splitPath(path);

        for (String component : components) {
            if (config == null)
                return defaultValue;

            // Every level before the last must be a Map, otherwise this cast throws
            // ClassCastException.
            config = ((Map<String, Object>) config).get(component);
        }

        return config;
    }

    private static String[] splitPath(String path) {
        // Splits on literal dots, so a key that itself contains a dot cannot be reached.
        return path.split("\\.");
    }

    public static String getCustomCrossPromoQueries(Object config) {

        return getString(config, "customDataCrossPromo", null);

    }

    /**
     * Changes the given map in place and returns that same map.
     */
    public static Object setCustomCrossPromoQueries(String customQueries, Map config) {

        config.put("customDataCrossPromo", customQueries);
        return config;
    }

    public static Map<String, Object> configSdk(Map<String, Object> config) {
        return getMap(config, "csdk.gluAds");
    }

    public static Map<String, Object> configComponents(Map<String, Object> config) {
        // If the "csdk.gluAds" section is missing, configSdk gives null and this lookup then gives
        // null as well.
        return getMap(configSdk(config), "components");
    }

    public static Map<String, Object> configDisabled(Map<String, Object> config) {
        return getMap(configSdk(config), "disabled");
    }

    /**
     * Tries the suffixed key first; for example path "banner" on a tablet tries "bannerTablet",
     * then "banner", then the default.
     */
    public static Map<String, Object> getConfigMapVariant(Map<String, Object> config, String path, boolean tablet, Map<String, Object> defaultValue) {
        final Map<String, Object> variant = getMap(config, path + (tablet ? "Tablet" : "Phone"), null);
        if (variant != null) {
            return variant;
        }

        return getMap(config, path, defaultValue);
    }

    public static int getIntegerVariant(Map<String, Object> config, String path, boolean tablet, int defaultValue) {
        final int variant = getInteger(config, path + (tablet ? "Tablet" : "Phone"), -1);
        // Only a positive variant is used: "intervalPhone" set to 0 or missing falls back to
        // "interval".
        if (variant > 0) {
            return variant;
        }

        return getInteger(config, path, defaultValue);
    }

}
