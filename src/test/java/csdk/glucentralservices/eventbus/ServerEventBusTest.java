/*
 * Exercises the shared server event bus from the outside. A subscriber receives only events
 * published on its own channel, and only until it unsubscribes. Event data makes a JSON round
 * trip. When a handler throws, its exception comes back to it as an "error" event on channel
 * "#me". The private handleEvent entry returns a status for data it cannot parse. Every test uses
 * the one bus from getShared, so each picks its own sender and channel names and unsubscribes its
 * token before asserting.
 */
package csdk.glucentralservices.eventbus;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerEventBusTest {
    /**
     * This is the process-wide shared instance, not a fresh bus per test, so a subscription that
     * is left behind would also receive events from other tests.
     */
    private final IServerEventBus bus = ServerEventBus.getShared();

    private static Map<String, Object> event(String channel, String action, Map<String, Object> data) {
        Map<String, Object> evt = new HashMap<>();
        evt.put("channel", channel);
        evt.put("action", action);
        evt.put("sender", "@test");
        evt.put("data", data);
        return evt;
    }

    @Test
    public void subscriberReceivesEventsOfItsChannel() {
        List<Map<String, Object>> received = new ArrayList<>();
        // Subscribes as "@test.a" to the single channel "#test.a"; the returned token is the only
        // handle unsubscribe accepts.
        Object token = bus.subscribe(bus.globalToken(), "@test.a", Collections.singletonList("#test.a"),
                (eventBus, t, id, evt) -> received.add(evt));
        bus.publish(bus.globalToken(), event("#test.a", "hello", Collections.singletonMap("n", 1)));
        // Sent on another channel, so it must not reach this handler; the size of 1 below depends
        // on that filter.
        bus.publish(bus.globalToken(), event("#test.other", "hello", null));
        bus.unsubscribe(token);
        // Published after unsubscribe; if the handler were still attached, the size would be 2.
        bus.publish(bus.globalToken(), event("#test.a", "late", null));

        assertEquals(1, received.size());
        assertEquals("hello", received.get(0).get("action"));
        assertEquals("@test", received.get(0).get("sender"));
        // The integer 1 that was published comes back as 1L, which shows the data was turned into
        // JSON and parsed again rather than passed along as the same map.
        assertEquals(Collections.singletonMap("n", 1L), received.get(0).get("data"));
    }

    @Test
    public void dataThatIsNotJsonGivesBadJsonResult() throws Exception {
        // handleEvent is private and static (it is invoked with a null receiver), so reflection
        // has to name its exact parameter list: two longs, five strings and the handler data.
        Method handleEvent = ServerEventBus.class.getDeclaredMethod("handleEvent", long.class, long.class, String.class,
                String.class, String.class, String.class, String.class, EventHandlerData.class);
        handleEvent.setAccessible(true);
        EventHandlerData hData = new EventHandlerData(bus, (eventBus, t, id, evt) -> { });
        // The data argument "{not json" cannot be parsed, and the assertion fixes the return value
        // for that case at 2.
        assertEquals(2, handleEvent.invoke(null, 0L, 0L, "@test", "#test", "a", "@test", "{not json", hData));
    }

    @Test
    public void throwingHandlerGetsAnErrorEvent() {
        List<Map<String, Object>> errors = new ArrayList<>();
        // Events on "#me" are recorded and anything else throws, so the only way an entry reaches
        // errors is through the bus's error report.
        Object token = bus.subscribe(bus.globalToken(), "@test.b", Collections.singletonList("#test.b"),
                (eventBus, t, id, evt) -> {
                    if ("#me".equals(evt.get("channel"))) {
                        errors.add(evt);
                    } else {
                        throw new IllegalStateException("boom");
                    }
                });
        // One publish: the handler throws, and the bus answers with an error event that the same
        // handler records instead of throwing again.
        bus.publish(bus.globalToken(), event("#test.b", "explode", null));
        bus.unsubscribe(token);

        assertEquals(1, errors.size());
        Map<String, Object> data = (Map<String, Object>) errors.get(0).get("data");
        assertEquals("error", errors.get(0).get("action"));
        // The error event's data carries the exception's class name and message, plus the action
        // of the event that failed.
        assertEquals(IllegalStateException.class.getName(), data.get("error"));
        assertEquals("boom", data.get("errorMessage"));
        assertEquals("explode", data.get("action"));
    }
}
