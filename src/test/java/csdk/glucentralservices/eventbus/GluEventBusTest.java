/*
 * Tests publish and subscribe on GluEventBus.SHARED with the global token, then CollectionUtil's
 * JSON conversion. The handler records each event and a line of the form
 * subscribed-channel/event-channel:action:sender:data. Unsubscribing delivers a final
 * "unsubscribed" event on channel "#me" from sender "@eb". Subscribing to the DISCONNECTED bus
 * ends the subscription at once, with sender "@eb.disconnected".
 */
package csdk.glucentralservices.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GluEventBusTest {
    private static final GluEventBus BUS = GluEventBus.SHARED;
    private static final Object TOKEN = GluEventBus.GLOBAL_TOKEN;
    private final List<GluEventBus.Event> events = new ArrayList<>();
    private final List<String> got = new ArrayList<>();
    private final GluEventBus.IEventHandler handler = (bus, subscription, channel, e) -> {
        events.add(e);
        got.add(channel + "/" + e.channel + ":" + e.action + ":" + e.sender + ":" + e.data);
    };

    @Test
    public void publishReachesSubscriber() {
        assertTrue(BUS.isConnected());
        Object subscription = BUS.subscribe(TOKEN, "t", null, handler);
        Map<String, Object> data = new HashMap<>();
        data.put("n", 1);
        BUS.publish(TOKEN, new GluEventBus.Event("t", "shown", "me", data));
        BUS.unsubscribe(subscription);
        assertEquals("[t/t:shown:me:{n=1}, t/#me:unsubscribed:@eb:null]", got.toString());
        assertEquals(data, events.get(0).data);
        // The delivered data equals the published map but is a different instance.
        assertNotSame(data, events.get(0).data);
    }

    @Test
    public void actionFilterUnsubscribeAndDisconnected() {
        // With the action filter ["a"], action "b" is dropped, and channel "d" is dropped even
        // though its action matches.
        Object subscription = BUS.subscribe(TOKEN, "c", Arrays.asList("a"), handler);
        BUS.publish(TOKEN, new GluEventBus.Event("c", "b", "s", null));
        BUS.publish(TOKEN, new GluEventBus.Event("d", "a", "s", null));
        BUS.publish(TOKEN, new GluEventBus.Event("c", "a", "s", null));
        BUS.unsubscribe(subscription);
        // After unsubscribing, publishing reaches nothing, and a second unsubscribe adds no event.
        BUS.publish(TOKEN, new GluEventBus.Event("c", "a", "s", null));
        BUS.unsubscribe(subscription);
        GluEventBus.DISCONNECTED.subscribe(TOKEN, "c", null, handler);
        assertEquals("[c/c:a:s:null, c/#me:unsubscribed:@eb:null, c/#me:unsubscribed:@eb.disconnected:null]", got.toString());
    }

    @Test
    public void jsonRoundTripAndNonStringKeys() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("s", "x");
        map.put("n", 2);
        map.put("d", 1.5);
        map.put("b", true);
        map.put("l", Arrays.asList(1, null, "y"));
        map.put("m", Collections.singletonMap("k", new int[] {3}));
        Map<String, Object> back = CollectionUtil.parseJSON(CollectionUtil.toJSON(map));
        // The int array comes back as the list [3]; the order is simply the HashMap's toString
        // order.
        assertEquals("{b=true, s=x, d=1.5, l=[1, null, y], m={k=[3]}, n=2}", back.toString());
        // Integers come back as Long after the round trip.
        assertEquals(2L, back.get("n"));

        Map<Object, Object> flat = Collections.singletonMap(1, "a");
        // A map with non-string keys is written as cls "flatmap" with its keys and values
        // alternating in v.
        assertEquals("{\"cls\":\"flatmap\",\"v\":[1,\"a\"]}", CollectionUtil.toJSON(flat));
        assertEquals("{v=[1, a], cls=flatmap}", CollectionUtil.toMap(Collections.singletonMap("o", flat)).get("o").toString());
        // An exception is written as its simple class name and its message.
        assertEquals("{\"cls\":\"IOException\",\"str\":\"boom\"}", CollectionUtil.toJSON(new IOException("boom")));
    }
}
