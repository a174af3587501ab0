/*
 * Converts Java, Android and org.json values into nested HashMap/ArrayList trees or JSON text, and
 * parses JSON text back into such trees. One recursive walker, visit, dispatches on the runtime
 * type of a value and calls an IVisitor for every map, list and scalar it meets; the visitor's
 * map() and list() pick the visitor used for the children. State is passed down as x (the parent)
 * and y (the container being filled), and each call returns the new state for its own level. The
 * builder visitors create containers and hand back the finished one, while the JSONStringer
 * visitors write to the shared stringer and ignore state. JSON input is streamed through
 * JsonReader into the same visitors, or on older platforms parsed into a JSONObject and then
 * walked.
 */
package csdk.glucentralservices.eventbus;

import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Collection utility class.
 *
 */
public class CollectionUtil {
	/**
	 * JSON_MAP writes each child under its key, and JSON_LIST writes children with no key.
	 */
	public static final IVisitor<JSONStringer> JSON_MAP = new JSONStringerMapVisitor();
	public static final IVisitor<JSONStringer> JSON_LIST = new JSONStringerListVisitor();
	/**
	 * The top-level value has no key, so the list visitor serves as the outer visitor because it
	 * never calls key().
	 */
	public static final IVisitor<JSONStringer> JSON_OUTER = JSON_LIST;

	public static final IVisitor<Object> BUILDER_MAP = new BuilderMapVisitor();
	public static final IVisitor<Object> BUILDER_LIST = new BuilderListVisitor();
	/**
	 * BUILDER_OUTER hands the value straight back, so the top-level result of visit is the built
	 * container or the scalar itself.
	 */
	public static final IVisitor<Object> BUILDER_OUTER = new BuilderOuterVisitor();

	/**
	 * Visitor over a collection element
	 */
	public static interface IVisitor<S> {
		/**
		 * Called for object (key-value dictionary).
		 *
		 * @param out       output or context object
		 * @param x         current state
		 * @param key       dictionary key, or null inside a list
		 * @return Nested dictionary state
		 */
		Object beginMap(S out, Object x, String key) throws Exception;

		/**
		 * Called after obj is visited.
		 *
		 * @param out       output or context object
		 * @param x         state before the dictionary was entered
		 * @param key       dictionary key, or null inside a list
		 * @param y         nested dictionary state
		 * @return New state
		 */
		Object endMap(S out, Object x, String key, Object y) throws Exception;

		/**
		 * Called for list (array of values).
		 *
		 * @param out       output or context object
		 * @param x         current state
		 * @param key       dictionary key, or null inside a list
		 * @return Nested list state
		 */
		Object beginList(S out, Object x, String key) throws Exception;

		/**
		 * Called after obj is visited.
		 *
		 * @param out       output or context object
		 * @param x         state before the list was entered
		 * @param key       dictionary key, or null inside a list
		 * @param y         nested list state
		 * @return New state
		 */
		Object endList(S out, Object x, String key, Object y) throws Exception;

		/**
		 * Called for scalar value (boolean, float, string etc.).
		 *
		 * @param out       output or context object
		 * @param x         current state
		 * @param key       dictionary key, or null inside a list
		 * @return New state
		 */
		Object val(S out, Object x, String key, Object val) throws Exception;

		/**
		 * Nested map visitor.
		 */
		IVisitor<S> map();

		/**
		 * Nested list visitor.
		 */
		IVisitor<S> list();
	}

	/**
	 * Parse a string that must contain a single JSONObject representation.
	 */
	public static Map<String, Object> parseJSON(String source) throws JSONException {
		// android.util.JsonReader exists only from API 11, so older devices parse through
		// JSONObject instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return Api11.parseJsonObject(source);
		} else {
			return Api1.parseJsonObject(source);
		}
	}

	public static Map<String, Object> toMap(Object obj) {
		try {
			// A null input yields null. Only map-shaped inputs (a Map, Bundle, JSONObject or an
			// unrecognised object, which becomes a cls/str map) give a Map. A list or scalar fails
			// the cast, and that failure is wrapped in the RuntimeException below, like any other
			// checked exception.
			return (Map<String, Object>) visit(obj, BUILDER_OUTER, null, null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toJSON(Object obj) throws JSONException {
		JSONStringer out = new JSONStringer();
		// Accepts any value. For example, Arrays.asList(1, "a") is written as [1,"a"].
		jsonValue(out, obj);
		return out.toString();
	}

	public static void jsonValue(JSONStringer out, Object obj) throws JSONException {
		try {
			// Uses the keyless outer visitor, so the stringer must be at top level, inside an
			// array, or just after a key() call.
			visit(obj, JSON_OUTER, out, null, null);
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the new state for the caller's level. The branch order matters: a class that is both
	 * a Map and an Iterable is treated as a map. JSONObject.NULL is not a JSONObject, so it
	 * reaches its own branch.
	 */
	public static <S> Object visit(Object obj, IVisitor<S> visitor, S out, Object x, String key) throws Exception {
		Object value;
		Object y;
		String val;
		int i, n;

		if(obj == null
			|| obj instanceof Number
			|| obj instanceof Boolean) {
			// null, Number and Boolean are passed through unchanged.
			x = visitor.val(out, x, key, obj);
		} else if(obj instanceof CharSequence
			|| obj instanceof Character) {
			// Character and other CharSequence types, such as StringBuilder, become plain String
			// values.
			x = visitor.val(out, x, key, obj.toString());
		} else if (obj instanceof Map<?,?>) {
			x = visitMap(visitor, out, x, key, (Map<?,?>) obj);
		} else if(obj instanceof Iterable<?>) {
			IVisitor<S> visit = visitor.list();
			y = visitor.beginList(out, x, key);
			for (Object item: (Iterable<?>) obj) {
				// Elements are visited with a null key, and the state y is threaded through each
				// element in turn.
				y = visit(item, visit, out, y, null);
			}
			x = visitor.endList(out, x, key, y);
		} else if(obj.getClass().isArray()){
			n = Array.getLength(obj);

			IVisitor<S> visit = visitor.list();
			y = visitor.beginList(out, x, key);
			for (i=0; i < n; i++) {
				value = Array.get(obj, i);
				y = visit(value, visit, out, y, null);
			}
			x = visitor.endList(out, x, key, y);
		} else if(obj instanceof Bundle){
			Bundle bundle = (Bundle) obj;
			IVisitor<S> visit = visitor.map();
			y = visitor.beginMap(out, x, key);
			for (String k: bundle.keySet()) {
				// Bundle values are visited in keySet order, under their Bundle keys.
				value = bundle.get(k);
				y = visit(value, visit, out, y, k);
			}
			x = visitor.endMap(out, x, key, y);
		} else if(obj instanceof JSONArray) {
			JSONArray json = (JSONArray) obj;

			IVisitor<S> visit = visitor.list();
			y = visitor.beginList(out, x, key);
			for (i=0,n=json.length(); i < n; i++) {
				// opt returns JSONObject.NULL for JSON null entries, and visit later turns that
				// into a real null.
				value = json.opt(i);
				y = visit(value, visit, out, y, null);
			}
			x = visitor.endList(out, x, key, y);
		} else if(obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			Iterator<String> names;
			String k;

			IVisitor<S> visit = visitor.map();
			y = visitor.beginMap(out, x, key);
			for (names=json.keys(); names.hasNext();) {
				k = names.next();
				value = json.opt(k);
				y = visit(value, visit, out, y, k);
			}
			x = visitor.endMap(out, x, key, y);
		} else if(obj == JSONObject.NULL) {
			x = visitor.val(out, x, key, null);
		} else {
			// Unknown objects become a map with their class name and string form.
			IVisitor<S> visit = visitor.map();
			y = visitor.beginMap(out, x, key);
			// For example, a java.util.Date becomes {"cls":"Date","str":<its toString()>}. A
			// Throwable whose message is null gets only the "cls" entry.
			y = visit(obj.getClass().getSimpleName(), visit, out, y, "cls");
			if ((val = toString(obj)) != null) {
				y = visit(val, visit, out, y, "str");
			}
			x = visitor.endMap(out, x, key, y);
		}
		return x;
	}

	/** Map visit. */
	private static <S> Object visitMap(IVisitor<S> visitor, S out, Object x, String key, Map<?,?> map) throws Exception {
		IVisitor<S> visit;
		Object y;

		// If any key is not a CharSequence (for example an Integer), the whole map switches to the
		// flattened form, because JSON object keys must be strings.
		for (Object k: map.keySet()) {
			if (!(k instanceof CharSequence)) return visitMapWithNonStringKeys(visitor, out, x, key, map);
		}

		visit = visitor.map();
		y = visitor.beginMap(out, x, key);
		for (Map.Entry<?,?> ei: map.entrySet()) {
			// Keys that are CharSequence are converted with toString() before they are used as
			// dictionary keys.
			y = visit(ei.getValue(), visit, out, y, ei.getKey().toString());
		}
		x = visitor.endMap(out, x, key, y);

		return x;
	}

	/** Flattened map visit. */
	private static <S> Object visitMapWithNonStringKeys(IVisitor<S> visitor, S out, Object x, String key, Map<?,?> map) throws Exception {
		IVisitor<S> mapVisitor = visitor.map();

		// Output shape is {"cls":"flatmap","v":[k1,v1,k2,v2,...]}. For example, {1:"a"} becomes
		// {"cls":"flatmap","v":[1,"a"]}.
		Object y = visitor.beginMap(out, x, key);
		y = visit("flatmap", mapVisitor, out, y, "cls");

		// Keys and values alternate in the "v" list.
		IVisitor<S> listVisitor = visitor.list();
		// beginList is called through the map visitor, so the list is opened under the key "v"
		// inside the map.
		Object cur = mapVisitor.beginList(out, y, "v");
		for (Map.Entry<?,?> ei: map.entrySet()) {
			// The returned states are dropped. This relies on the list visitors adding to cur in
			// place (builder) or writing to out (JSON) and then returning that same state.
			visit(ei.getKey(), listVisitor, out, cur, null);
			visit(ei.getValue(), listVisitor, out, cur, null);
		}
		// For the builders, this puts cur into map y under "v" through the map visitor's val. Its
		// return value can be ignored because y is changed in place.
		mapVisitor.endList(out, y, "v", cur);

		x = visitor.endMap(out, x, key, y);

		return x;
	}

	/** Creates a generic map. */
	private static <K,V> Map<K,V> createMap() { return new HashMap<K,V>(); }

	/**
	 * Throwables give their message instead of toString(). The message may be null, in which case
	 * visit writes no "str" entry.
	 */
	private static String toString(Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof Throwable) {
			return ((Throwable) obj).getMessage();
		} else {
			return obj.toString();
		}
	}

	/**
	 * Builds nested maps.
	 */
	private static abstract class BuilderBaseVisitor implements IVisitor<Object> {
		/**
		 * Every map or list starts as a fresh container, which becomes the nested state y for its
		 * children.
		 */
		public Object beginMap(Object out, Object x, String key) {
			return CollectionUtil.createMap();
		}

		/**
		 * Stores the finished child container into the parent state x through this visitor's own
		 * val. A map visitor puts it under key, a list visitor appends it, and the outer visitor
		 * returns it.
		 */
		public Object endMap(Object out, Object x, String key, Object val) throws Exception {
			return val(out, x, key, val);
		}

		public Object beginList(Object out, Object x, String key) {
			return new ArrayList<Object>();
		}

		public Object endList(Object out, Object x, String key, Object val) throws Exception {
			return val(out, x, key, val);
		}

		/**
		 * Children of every builder container use the shared map and list builders, whatever the
		 * nesting depth.
		 */
		public IVisitor<Object> map() { return CollectionUtil.BUILDER_MAP; }
		public IVisitor<Object> list() { return CollectionUtil.BUILDER_LIST; }
	}

	private static class BuilderMapVisitor extends BuilderBaseVisitor {
		@SuppressWarnings("unchecked")
		public Object val(Object out, Object x, String key, Object val) {
			// x must be the map made by beginMap; a null key is stored as a HashMap null key.
			Map<String,Object> map = (Map<String, Object>) x;
			// A duplicate key replaces the earlier value. For example, parsing {"a":1,"a":2}
			// leaves a = 2.
			map.put(key, val);
			return map;
		}
	}

	private static class BuilderListVisitor extends BuilderBaseVisitor {
		@SuppressWarnings("unchecked")
		public Object val(Object out, Object x, String key, Object val) {
			List<Object> list = (List<Object>) x;
			// Appending keeps the element order of the source.
			list.add(val);
			return list;
		}
	}

	private static class BuilderOuterVisitor extends BuilderBaseVisitor {
		public Object val(Object out, Object x, String key, Object val) {
			// At top level x is null and ignored, so the value itself becomes the result.
			return val;
		}
	}

	/**
	 * JSON collection serialization.
	 */
	private static abstract class JSONStringerBaseVisitor implements IVisitor<JSONStringer> {
		public Object endMap(JSONStringer out, Object x, String key, Object val) throws JSONException {
			// The state is unused here, so the stringer is returned as a placeholder, and
			// endObject closes whatever object beginMap opened.
			return out.endObject();
		}

		public Object endList(JSONStringer out, Object x, String key, Object val) throws JSONException {
			return out.endArray();
		}

		public IVisitor<JSONStringer> map() { return JSON_MAP; }
		public IVisitor<JSONStringer> list() { return JSON_LIST; }
	}

	/** JSON object member serialization. */
	private static class JSONStringerMapVisitor extends JSONStringerBaseVisitor {
		public Object beginMap(JSONStringer out, Object x, String key) throws JSONException {
			// Writes the member name first, then opens the nested object.
			return out.key(key).object();
		}

		public Object beginList(JSONStringer out, Object x, String key) throws JSONException {
			return out.key(key).array();
		}

		public Object val(JSONStringer out, Object x, String key, Object val) throws JSONException {
			// Each scalar inside an object is written as a key/value pair.
			return out.key(key).value(val);
		}
	}

	/** JSON array element serialization. */
	private static class JSONStringerListVisitor extends JSONStringerBaseVisitor {
		public Object beginMap(JSONStringer out, Object x, String key) throws JSONException {
			// Array elements carry no name, so key is ignored throughout this visitor.
			return out.object();
		}

		public Object beginList(JSONStringer out, Object x, String key) throws JSONException {
			return out.array();
		}

		public Object val(JSONStringer out, Object x, String key, Object val) throws JSONException {
			return out.value(val);
		}
	}

	/** Pre-Api11 JSON parser. */
	public static class Api1 {
		public static Map<String, Object> parseJsonObject(String source) throws JSONException {
			// The whole text is parsed at once. Input that is not a JSON object makes this
			// constructor throw JSONException, and numbers keep whatever type JSONObject parsed
			// them into.
			JSONObject jobj = new JSONObject(source);
			return toMap(jobj);
		}
	}

	/** Api11 JSON parser. */
	public static class Api11 {
		public static Map<String, Object> parseJsonObject(String source) throws JSONException {
			// The outer builder returns the top-level map itself.
			return (Map<String, Object>) parseJsonValue(source, BUILDER_OUTER, null);
		}

		public static <S> Object parseJsonValue(String source, IVisitor<S> visitor, S out) throws JSONException {
			try {
				JsonReader reader;

				reader = new JsonReader(new StringReader(source));
				// Lenient mode lets JsonReader accept relaxed syntax such as unquoted names. Only
				// the first value is read, and any text after it is left unread.
				reader.setLenient(true);
				// Checked exceptions other than JSONException, including IOException from the
				// reader, are wrapped in RuntimeException.
				return parseJsonValue(reader, visitor, out, null, null);
			} catch (JSONException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public static <S> Object parseJsonValue(JsonReader reader, IVisitor<S> visitor, S out, Object x, String key) throws Exception {
			final JsonToken token;

			// Peeking does not consume the token, so the parse helpers below can still call
			// beginObject or beginArray themselves.
			token = reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {
				x = parseJsonObject(reader, visitor, out, x, key);
			} else if (token == JsonToken.BEGIN_ARRAY) {
				x = parseJsonArray(reader, visitor, out, x, key);
			} else if (token == JsonToken.BOOLEAN) {
				x = visitor.val(out, x, key, reader.nextBoolean());
			} else if (token == JsonToken.NULL) {
				reader.nextNull();
				x = visitor.val(out, x, key, null);
			} else if (token == JsonToken.NUMBER) {
				// Numbers are read as text to choose a type: "12" gives Long 12, while "1.5" and
				// "1e3" give Double (1.5 and 1000.0). An integer too large for a long makes
				// Long.parseLong throw NumberFormatException.
				String vs = reader.nextString();
				if(vs.contains(".") || vs.contains("e") || vs.contains("E")) {
					x = visitor.val(out, x, key, Double.parseDouble(vs));
				} else {
					x = visitor.val(out, x, key, Long.parseLong(vs));
				}
			} else if (token == JsonToken.STRING) {
				x = visitor.val(out, x, key, reader.nextString());
			} else {
				// NAME, END_* and END_DOCUMENT tokens cannot start a value.
				throw new JSONException("Unexpected token "+token);
			}
			return x;
		}

		public static <S> Object parseJsonObject(JsonReader reader, IVisitor<S> visitor, S out, Object x, String key) throws Exception {
			IVisitor<S> attrs;
			JsonToken token;
			String name;
			Object y;

			reader.beginObject();
			// Members are visited with the map visitor, keyed by their names.
			attrs = visitor.map();
			y = visitor.beginMap(out, x, key);
			for (;;) {
				token = reader.peek();
				if (token == JsonToken.END_OBJECT) {
					reader.endObject();
					break;
				} else if (token == JsonToken.NAME) {
					name = reader.nextName();
					// Each member value is added to y, the state of this object.
					y = parseJsonValue(reader, attrs, out, y, name);
				} else {
					throw new JSONException("Expected } or name but found "+token);
				}
			}
			x = visitor.endMap(out, x, key, y);
			return x;
		}

		public static <S> Object parseJsonArray(JsonReader reader, IVisitor<S> visitor, S out, Object x, String key) throws Exception {
			IVisitor<S> list;
			Object y;

			reader.beginArray();
			// Array elements are parsed with the list visitor and a null key.
			list = visitor.list();
			y = visitor.beginList(out, x, key);
			for(;;) {
				if (reader.peek() == JsonToken.END_ARRAY) break;
				y = parseJsonValue(reader, list, out, y, null);
			}
			reader.endArray();
			// endList receives both the parent state x and the filled list y.
			x = visitor.endList(out, x, key, y);
			return x;
		}
	}
}
