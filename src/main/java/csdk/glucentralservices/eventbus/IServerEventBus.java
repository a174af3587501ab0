package csdk.glucentralservices.eventbus;

import java.util.Collection;
import java.util.Map;

/**
 * Server-side event bus: events are maps with the keys channel, action, sender and data.
 */
public interface IServerEventBus {
	/**
	 * @param actions actions delivered, or null for all of the channel
	 * @return the subscription to pass to {@link #unsubscribe}
	 */
	Object subscribe(Object sender, String channel, Collection<String> actions, IServerEventHandler handler);

	void unsubscribe(Object subscription);

	/**
	 * Only subscriptions on the event's channel whose actions include its action receive it.
	 */
	void publish(Object sender, Map<String, Object> event);

	/**
	 * The bus returns the same token object on every call.
	 */
	Object globalToken();
}
