/*
 * Keeps subscriptions in a copy-on-write list. On publish it delivers one copy of the event to
 * each subscription whose channel matches and whose action set is null or holds the action.
 * Subscribing copies the action collection, so later changes to the caller's collection don't
 * change matching. Unsubscribing removes the subscription and sends its handler one last
 * "unsubscribed" event. An exception from a handler is logged and doesn't stop delivery to the
 * other handlers.
 */
package csdk.glucentralservices.eventbus;

import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process server event bus: publish delivers synchronously, on the caller's thread.
 */
public class ServerEventBus implements IServerEventBus {
	private static final ServerEventBus SHARED = new ServerEventBus();

	private final Object mGlobalToken = new Object();
	/**
	 * Copy-on-write lets publish iterate while handlers subscribe or unsubscribe; such changes
	 * don't affect the loop already running.
	 */
	private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();

	private static class Subscription {
		final String channel;
		final Set<String> actions;
		final IServerEventHandler handler;

		Subscription(String channel, Set<String> actions, IServerEventHandler handler) {
			this.channel = channel;
			this.actions = actions;
			this.handler = handler;
		}
	}

	public static IServerEventBus getShared() {
		return SHARED;
	}

	/**
	 * The sender is not stored; the returned Subscription is the only handle for unsubscribing.
	 */
	public Object subscribe(Object sender, String channel, Collection<String> actions, IServerEventHandler handler) {
		Subscription subscription = new Subscription(channel, actions != null ? new HashSet<String>(actions) : null, handler);
		mSubscriptions.add(subscription);
		return subscription;
	}

	public void unsubscribe(Object subscription) {
		// Only a subscription that was still listed gets the "unsubscribed" event, so a second
		// call is silent.
		if (mSubscriptions.remove(subscription)) {
			Subscription s = (Subscription) subscription;
			deliver(s, new ServerEvent("#me", "unsubscribed", "@eb", null));
		}
	}

	public void publish(Object sender, Map<String, Object> event) {
		// A null channel matches nothing, since equals(null) is false.
		String channel = (String) event.get("channel");
		String action = (String) event.get("action");
		// Each publish hands out its own copy of the data, so handlers can't change the sender's.
		ServerEvent copy = new ServerEvent(channel, action, (String) event.get("sender"),
				CollectionUtil.toMap(event.get("data")));
		// All matching handlers share the single copy, so a change one handler makes is seen by
		// the handlers after it.
		for (Subscription s : mSubscriptions) {
			if (s.channel.equals(channel) && (s.actions == null || s.actions.contains(action))) {
				deliver(s, copy);
			}
		}
	}

	public Object globalToken() {
		return mGlobalToken;
	}

	private void deliver(Subscription s, ServerEvent event) {
		// A subscription without a handler still matches but receives nothing.
		if (s.handler == null) {
			return;
		}
		try {
			s.handler.handleEvent(this, s, s.channel, event);
		} catch (Exception e) {
			Log.e("ServerEventBus", "Event handler failed", e);
		}
	}
}
