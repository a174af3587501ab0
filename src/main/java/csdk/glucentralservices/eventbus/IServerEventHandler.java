package csdk.glucentralservices.eventbus;

import java.util.Map;

/** Receives the events of a server bus subscription. */
public interface IServerEventHandler {
	/**
	 * data is the event map. ServerEventBus logs a thrown exception and goes on delivering.
	 */
	void handleEvent(IServerEventBus eventBus, Object subscription, String channel, Map<String, Object> data) throws Exception;
}
