package csdk.glucentralservices.kvstore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory string store; values live until the process ends.
 */
public class StringStore {
    /**
     * Synchronized map, so gets and sets from any thread don't interleave. A missing key returns
     * null.
     */
    private static final Map<String, String> sValues = Collections.synchronizedMap(new HashMap<String, String>());

    public static String get(String key) {
        return sValues.get(key);
    }

    public static void set(String key, String value) {
        sValues.put(key, value);
    }
}
