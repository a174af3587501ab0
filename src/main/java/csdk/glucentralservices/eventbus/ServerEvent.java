/*
 * Holds one event as four final fields and exposes them through a read-only Map with the fixed
 * keys channel, action, sender and data. Lookups, values and entrySet are computed from the fields
 * on each call, so the view matches the constructor arguments. Every mutator throws
 * UnsupportedOperationException.
 */
package csdk.glucentralservices.eventbus;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Read-only map view of a server event with the fixed keys channel, action, sender and data.
 */
class ServerEvent implements Map<String, Object> {
	/**
	 * One key set is shared by all instances, so size() is 4 and isEmpty() is false even when
	 * every field is null.
	 */
	private static final Set<String> KEYS = createKeys();

	public final String channel;
	public final String action;
	public final String sender;
	public final Map<String, Object> data;

	public ServerEvent(String channel, String action, String sender, Map<String, Object> data) {
		this.channel = channel;
		this.action = action;
		this.sender = sender;
		this.data = data;
	}

	public int size() { return keySet().size(); }

	public boolean isEmpty() { return size() == 0; }

	public boolean containsKey(Object key) { return KEYS.contains(key); }

	public boolean containsValue(Object value) { return values().contains(value); }

	/**
	 * A null key or any other key returns null.
	 */
	public Object get(Object key) {
		if(key == null) return null;
		else if(key.equals("channel")) return channel;
		else if(key.equals("action")) return action;
		else if(key.equals("sender")) return sender;
		else if(key.equals("data")) return data;
		else return null;
	}

	public Object put(String s, Object o) { throw new UnsupportedOperationException(); }

	public Object remove(Object o) { throw new UnsupportedOperationException(); }

	public void putAll(Map<? extends String, ? extends Object> map) { throw new UnsupportedOperationException(); }

	public void clear() { throw new UnsupportedOperationException(); }

	public Set<String> keySet() { return KEYS; }

	/**
	 * Values come in key order: channel, action, sender, data.
	 */
	public Collection<Object> values() { return Arrays.asList(channel, action, sender, data); }

	public Set<Entry<String, Object>> entrySet() {
		// A new set is built on each call. Its SimpleImmutableEntry items throw on setValue.
		final Set<Map.Entry<String, Object>> entrys = new HashSet<Map.Entry<String, Object>>();
		entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>("channel", channel));
		entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>("action", action));
		entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>("sender", sender));
		entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>("data", data));
		return entrys;
	}

	private static Set<String> createKeys() {
		final Set<String> keys = new HashSet<String>();
		keys.add("channel");
		keys.add("action");
		keys.add("sender");
		keys.add("data");
		return keys;
	}
}
