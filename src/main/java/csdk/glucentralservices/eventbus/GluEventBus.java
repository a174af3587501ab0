/*
 * Provides a process-wide event bus through which callers subscribe handlers to channels and
 * publish Event objects. SHARED wraps the server event bus when its classes can be loaded;
 * otherwise it falls back to DISCONNECTED, which ignores publishes and unsubscribes, and answers
 * each subscribe by calling the handler once with an "unsubscribed" event. For a real bus, each
 * handler is wrapped so that the server's map data reaches it as an Event. Event is a read-only
 * Map view of four public fields.
 */
package csdk.glucentralservices.eventbus;

import android.util.Log;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract event bus wrapping the server event bus ({@link IServerEventBus}).
 *
 * @see #SHARED
 * @see #DISCONNECTED
 */
public abstract class GluEventBus {
	/** Event bus used when the server event bus is unavailable. */
	public static final GluEventBus DISCONNECTED = new DisconnectedEventBus();

    /** Shared event bus instance. */
    public static final GluEventBus SHARED = createEventBus();

	/**
	 * This must come after SHARED, because static fields are initialised in textual order. For the
	 * same reason, DISCONNECTED is declared before SHARED, so that createEventBus never returns
	 * null.
	 */
	public static final Object GLOBAL_TOKEN = SHARED.globalToken();

	private static GluEventBus createEventBus() {
		try {
			final IServerEventBus eventBus = ServerEventBus.getShared();
			return new RealEventBus(eventBus);
		} catch (NoClassDefFoundError e) {
			return DISCONNECTED;
		}
	}

	protected abstract Object globalToken();

	public abstract boolean isConnected();

	////////////////////////////////////////////////////////////////////////////////////////////////

	/** Receives events delivered to a subscription. */
	public interface IEventHandler {
		/**
		 * subscription is whatever value the bus passes for the subscription. event is null when a
		 * real bus delivers null data.
		 */
		void handleEvent(GluEventBus eventBus, Object subscription, String channel, Event event) throws Exception;
	}

	/**
	 * Returns a subscription handle for unsubscribe. The disconnected bus returns null.
	 */
	public abstract Object subscribe(Object token, String channel, Collection<String> actions, IEventHandler handler);

	public abstract void unsubscribe(Object subscription);

	public abstract void publish(Object token, Event event);

	////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String EVT_CHANNEL = "channel";
	private static final String EVT_ACTION = "action";
	private static final String EVT_SENDER = "sender";
	private static final String EVT_DATA = "data";
	private static final Set<String> KEYS = createKeys();

	/**
	 * Mutators throw UnsupportedOperationException, but the public fields can be reassigned, and
	 * the Map view always reflects their current values. size() is always 4 and containsKey is
	 * true for the four names even when a field is null.
	 */
	public static class Event implements Map<String, Object> {
		public String channel;
		public String action;
		public String sender;
		public Map<String, Object> data;

		public Event() {}

		public Event(String channel, String action, String sender, Map<String, Object> data) {
			this.channel = channel;
			this.action = action;
			this.sender = sender;
			this.data = data;
		}

		public int size() { return keySet().size(); }

		public boolean isEmpty() { return size() == 0; }

		public boolean containsKey(Object key) { return KEYS.contains(key); }

		public boolean containsValue(Object value) { return values().contains(value); }

		public Object get(Object key) {
			// A null key or any key outside the four names yields null.
			if(key == null) return null;
			else if(key.equals(EVT_CHANNEL)) return channel;
			else if(key.equals(EVT_ACTION)) return action;
			else if(key.equals(EVT_SENDER)) return sender;
			else if(key.equals(EVT_DATA)) return data;
			else return null;
		}

		public Object put(String s, Object o) { throw new UnsupportedOperationException(); }

		public Object remove(Object o) { throw new UnsupportedOperationException(); }

		public void putAll(Map<? extends String, ? extends Object> map) { throw new UnsupportedOperationException(); }

		public void clear() { throw new UnsupportedOperationException(); }

		public Set<String> keySet() { return KEYS; }

		/**
		 * Values come in the order channel, action, sender, data, and may include nulls.
		 */
		public Collection<Object> values() { return Arrays.asList(channel, action, sender, data); }

		public Set<Entry<String, Object>> entrySet() {
			// A new set of immutable entries is built on every call.
			final Set<Entry<String, Object>> entrys = new HashSet<Entry<String, Object>>();
			entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_CHANNEL, channel));
			entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_ACTION, action));
			entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_SENDER, sender));
			entrys.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_DATA, data));
			return entrys;
		}
	}

	private static Set<String> createKeys() {
		final Set<String> keys = new HashSet<String>();
		keys.add(EVT_CHANNEL);
		keys.add(EVT_ACTION);
		keys.add(EVT_SENDER);
		keys.add(EVT_DATA);
		return keys;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Event bus used when the server event bus classes cannot be loaded.
	 */
	private static class DisconnectedEventBus extends GluEventBus {
		protected Object globalToken() { return this; }

		public boolean isConnected() { return false; }

		/**
		 * Calls the handler synchronously, passing the sender token as the subscription. If the
		 * handler throws, the exception is logged and swallowed, and no subscription (null) is
		 * returned.
		 */
		public Object subscribe(Object sender, String channel, Collection<String> actions, IEventHandler handler) {
			try {
				if (handler != null) {
					handler.handleEvent(this, sender, channel, new Event("#me", "unsubscribed", "@eb.disconnected", null));
				}
			} catch (Exception e) {
				Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
			}
			return null;
		}

		public void unsubscribe(Object subscription) {}

		public void publish(Object sender, Event data) {}
	}

	/**
	 * Event bus implementation backed by an {@link IServerEventBus}.
	 *
	 */
	private static class RealEventBus extends GluEventBus {
		private final IServerEventBus mEventBus;

		public RealEventBus(IServerEventBus real) {
			mEventBus = real;
		}

		public Object subscribe(Object sender, String channel, Collection<String> actions, final IEventHandler handler) {
			final IServerEventHandler serverHandler;
			if (handler != null) {
				serverHandler = new IServerEventHandler() {
					// Converts the server's map data into an Event. A value of the wrong type
					// makes the casts below throw ClassCastException out of handleEvent.
					public void handleEvent(IServerEventBus eventBus, Object subscription, String channel, Map<String, Object> data) throws Exception {
						final Event event;
						if (data != null) {
							event = new Event();
							event.channel = (String) data.get(EVT_CHANNEL);
							event.action = (String) data.get(EVT_ACTION);
							event.sender = (String) data.get(EVT_SENDER);
							event.data = (Map<String, Object>) data.get(EVT_DATA);
						} else {
							event = null;
						}
						// The handler receives this wrapper rather than the server bus, so it can
						// call unsubscribe on the same object it subscribed through.
						handler.handleEvent(RealEventBus.this, subscription, channel, event);
					}
				};
			} else {
				// A null handler is passed through to the server bus as null.
				serverHandler = null;
			}
			return mEventBus.subscribe(sender, channel, actions, serverHandler);
		}

		public void unsubscribe(Object subscription) {
			mEventBus.unsubscribe(subscription);
		}

		public void publish(Object sender, Event data) {
			// The Event is passed as is; its Map view exposes the four fields under the keys
			// channel, action, sender and data.
			mEventBus.publish(sender, data);
		}

		protected Object globalToken() {
			return mEventBus.globalToken();
		}

		public boolean isConnected() { return true; }
	}
}
