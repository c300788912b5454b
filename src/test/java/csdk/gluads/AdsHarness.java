/*
 * Builds the ads plugin through GluAdsFactory and records what reaches it as the advertising
 * listener: placement events and rewards. It also records events on bus channels subscribed
 * through listen, and it can publish to the bus. Tests call create or set ads directly, then wait
 * with waitFor and settle, which run the main looper between polls. ready reads the private
 * mAdvertising and mQueue fields of QueuingAdvertising to tell when setup and all queued calls are
 * done. destroy tears down the plugin and every subscription.
 */
package csdk.gluads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import csdk.gluads.impl.QueuingAdvertising;
import csdk.glucentralservices.eventbus.IServerEventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Builds the ads plugin through GluAdsFactory for a test, records what its listener and the event
 * bus receive, and runs the main looper as the app's would.
 */
class AdsHarness implements IAdvertisingListener {
    /**
     * A plain activity set up to resumed, given to the factory as its activity supplier.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Copy-on-write lists let listener and bus callbacks add entries while a test iterates over
     * them.
     */
    final List<PlacementEvent> events = new CopyOnWriteArrayList<>();
    final List<Reward> rewards = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> busEvents = new CopyOnWriteArrayList<>();
    final IServerEventBus bus = ServerEventBus.getShared();
    private final List<Object> busTokens = new ArrayList<>();
    IAdvertising ads;

    /** The ads plugin with the given "csdk.gluAds" config, set up and ready for calls. */
    IAdvertising create(String gluAdsConfig, Map<String, Object> runtimeConfig) {
        ads = new GluAdsFactory().createAdvertising(() -> activity,
                "{\"csdk\":{\"gluAds\":" + gluAdsConfig + "}}", runtimeConfig);
        // The listener is set before waiting, so no event sent during setup is missed.
        ads.setAdvertisingListener(this);
        waitFor(() -> ready(ads));
        // settle also runs the callbacks posted after readiness, before the test starts making
        // calls.
        settle();
        return ads;
    }

    /** Whether the plugin is set up and has run every call made before. */
    static boolean ready(IAdvertising ads) {
        try {
            // ads must be a QueuingAdvertising; for any other object Field.get throws.
            Field delegate = QueuingAdvertising.class.getDeclaredField("mAdvertising");
            Field queue = QueuingAdvertising.class.getDeclaredField("mQueue");
            delegate.setAccessible(true);
            queue.setAccessible(true);
            synchronized (ads) {
                // Ready means a delegate exists and no call is still waiting in the queue.
                return delegate.get(ads) != null && ((Collection<?>) queue.get(ads)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A privacy map with every flag false: no GDPR, no CCPA, no under-age user.
     */
    static Map<String, Object> privacy() {
        Map<String, Object> p = new HashMap<>();
        p.put("gdprApplies", false);
        p.put("ccpaApplies", false);
        p.put("underAgeUser", false);
        return p;
    }

    /** Runs what the main looper has, until nothing more comes. */
    static void settle() {
        // Twenty rounds of running the main looper and sleeping 5 ms, about 100 ms in total, give
        // callbacks posted from other threads time to arrive.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for at most 20 seconds, running the main looper between tries, then throws
        // AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records every event on the given bus channels until destroy. */
    void listen(String... channels) {
        // Each subscription gets its own name, "@test.ads0", "@test.ads1" and so on, and its token
        // is kept for destroy.
        busTokens.add(bus.subscribe(bus.globalToken(), "@test.ads" + busTokens.size(), java.util.Arrays.asList(channels),
                (eventBus, token, id, evt) -> busEvents.add(evt)));
    }

    void publish(String channel, String action, Map<String, Object> data) {
        Map<String, Object> evt = new HashMap<>();
        evt.put("channel", channel);
        evt.put("action", action);
        evt.put("sender", "@test");
        evt.put("data", data);
        bus.publish(bus.globalToken(), evt);
    }

    List<String> busActions(String channel) {
        List<String> actions = new ArrayList<>();
        for (Map<String, Object> evt : busEvents) {
            if (channel.equals(evt.get("channel"))) {
                // Actions of the given channel, in the order they were received.
                actions.add((String) evt.get("action"));
            }
        }
        return actions;
    }

    /** The statuses of the events of a placement, each with its error message after a colon. */
    List<String> statuses(String placement) {
        List<String> statuses = new ArrayList<>();
        for (PlacementEvent e : events) {
            if (placement.equals(e.placement)) {
                // A load that fails gives an entry such as "loadFinished:Unknown
                // advertisementType: banner.", and one without an error gives just "loadFinished".
                statuses.add(e.status + (e.error != null ? ":" + e.error.getMessage() : ""));
            }
        }
        return statuses;
    }

    void destroy() {
        if (ads != null) {
            // ads stays null if neither create nor the test assigned it, so there is nothing to
            // destroy.
            ads.destroy();
        }
        for (Object token : busTokens) {
            bus.unsubscribe(token);
        }
        settle();
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        events.add(event);
    }

    @Override
    public void onRewardReceived(Reward reward) {
        rewards.add(reward);
    }
}
