/*
 * Thin static wrappers over CollectionUtil for writing values as JSON text, turning them into maps
 * and parsing JSON objects.
 */
package csdk.gluads.util;

import csdk.glucentralservices.eventbus.CollectionUtil;

import org.json.JSONException;

import java.util.Map;

/**
 * JSON helpers of the ads library, over the event bus's CollectionUtil.
 */
public class JsonUtil {
    public static String toJson(Object value) {
        try {
            return CollectionUtil.toJSON(value);
        } catch (JSONException e) {
            // The checked JSONException leaves as whatever Common.propagate returns, so toJson
            // callers need no throws clause, unlike parseJsonObject callers.
            throw Common.propagate(e);
        }
    }

    public static Map<String, Object> toMap(Object value) {
        return CollectionUtil.toMap(value);
    }

    public static Map<String, Object> parseJsonObject(String json) throws JSONException {
        return CollectionUtil.parseJSON(json);
    }
}
