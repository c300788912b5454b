/*
 * Defines an abstract event bus with two implementations, picked once during class initialization:
 * RealEventBus wraps the central services server bus, and DisconnectedEventBus is used when that
 * bus's classes can't be loaded. Events travel as Event objects, which expose their four public
 * fields as a read-only Map; publish hands the Event straight to the server bus. In the other
 * direction, maps arriving from the server bus are turned back into Events before they reach an
 * IEventHandler.
 */
package csdk.gluapptracking.eventbus;

import android.util.Log;

import csdk.glucentralservices.eventbus.IServerEventBus;
import csdk.glucentralservices.eventbus.IServerEventHandler;
import csdk.glucentralservices.eventbus.ServerEventBus;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * GluEventBus contains minimum methods to handle subscription and publishment of events and channels.
 * It exposes two singleton/public-static members (`DISCONNECTED` and `SHARED`) for convenience. When
 * the server event bus is not available, `SHARED` will be equal to `DISCONNECTED`.
 */
public abstract class GluEventBus {
    private static final String EVT_CHANNEL = "channel";
    private static final String EVT_ACTION = "action";
    private static final String EVT_SENDER = "sender";
    private static final String EVT_DATA = "data";

    /**
     * One key set shared by every Event, and keySet returns this same mutable HashSet, so changing
     * it would change the keys of all events.
     */
    private static final Set<String> KEYS = createKeys();
    /**
     * Static fields are initialized in textual order, so DISCONNECTED has to come before SHARED;
     * otherwise createEventBus would return null on its fallback path.
     */
    public static final GluEventBus DISCONNECTED = createDisconnected();
    public static final GluEventBus SHARED = createEventBus();
    /**
     * When disconnected, this token is the disconnected bus instance itself.
     */
    public static final Object GLOBAL_TOKEN = SHARED.globalToken();

    public abstract Object subscribe(Object token, String id, Collection<String> channelNames, IEventHandler callback);
    public abstract void unsubscribe(Object token);
    public abstract void publish(Object token, Event ev);
    protected abstract Object globalToken();
    public abstract boolean isConnected();

    private static GluEventBus createEventBus() {
        try {
            IServerEventBus eventBus = ServerEventBus.getShared();
            return new RealEventBus(eventBus);
        } catch (NoClassDefFoundError ignored) {
            return DISCONNECTED;
        }
    }

    private static GluEventBus createDisconnected() {
        return new DisconnectedEventBus();
    }

    private static Set<String> createKeys() {
        Set<String> set = new HashSet<>();

        set.add(EVT_CHANNEL);
        set.add(EVT_ACTION);
        set.add(EVT_SENDER);
        set.add(EVT_DATA);

        return set;
    }

    private static class RealEventBus extends GluEventBus {
        private final IServerEventBus mEventBus;

        public RealEventBus(IServerEventBus eventBus) {
            this.mEventBus = eventBus;
        }

        @Override
        public Object subscribe(Object token, String id, Collection<String> channelNames, final IEventHandler callback) {
            // A null callback subscribes with a null server handler.
            IServerEventHandler handler = callback != null
                ? new IServerEventHandler() {
                    @Override
                    public void handleEvent(IServerEventBus eventBus, Object token, String id, Map<String, Object> map) throws Exception {
                        Event forwardEvent = null;

                        // A null map reaches the callback as a null Event.
                        if (map != null) {
                            forwardEvent = new Event();
                            // The String casts throw ClassCastException for values of other types,
                            // while the data cast is unchecked and fails only when the map is
                            // later used.
                            forwardEvent.channel = (String)map.get(EVT_CHANNEL);
                            forwardEvent.action = (String)map.get(EVT_ACTION);
                            forwardEvent.sender = (String)map.get(EVT_SENDER);
                            forwardEvent.data = (Map<String, Object>)map.get(EVT_DATA);
                        }

                        // The wrapper, not the raw server bus, is handed to the callback, together
                        // with the token and id the server bus supplied.
                        callback.handleEvent(RealEventBus.this, token, id, forwardEvent);
                    }
                }
                : null;

            return mEventBus.subscribe(token, id, channelNames, handler);
        }

        @Override
        public void unsubscribe(Object token) {
            mEventBus.unsubscribe(token);
        }

        @Override
        public void publish(Object token, Event evt) {
            mEventBus.publish(token, evt);
        }

        @Override
        protected Object globalToken() {
            return mEventBus.globalToken();
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }

    private static class DisconnectedEventBus extends GluEventBus {

        @Override
        public Object subscribe(Object token, String id, Collection<String> channelNames, IEventHandler callback) {
            // A disconnected bus notifies the callback at once with an "unsubscribed" event on
            // channel "#me" and returns a null token; the handlers in this package match neither
            // of their channels against that event, so they ignore it.
            if (callback != null) {
                try {
                    callback.handleEvent(this, token, id, new Event("#me", "unsubscribed", "@eb.disconnected", null));
                } catch (Exception e) {
                    // An exception from the handler is only logged, so subscribe still returns
                    // normally.
                    Log.e(DisconnectedEventBus.class.getSimpleName(), "Failed to destroy handler", e);
                }
            }

            return null;
        }

        @Override
        public void unsubscribe(Object token) {
            // noop
        }

        @Override
        public void publish(Object token, Event evt) {
            // noop
        }

        @Override
        protected Object globalToken() {
            return this;
        }

        @Override
        public boolean isConnected() {
            return false;
        }
    }

    /**
     * A read-only Map view over four public fields: the Map mutators throw, but the fields can
     * still be assigned directly, as GluAppTrackingEventHandler does to reroute an event.
     */
    public static class Event implements Map<String, Object> {
        public String channel;
        public String action;
        public String sender;
        public Map<String, Object> data;

        public Event() {
        }

        public Event(String channel, String action, String sender, Map<String, Object> data) {
            this.channel = channel;
            this.action = action;
            this.sender = sender;
            this.data = data;
        }

        @Override
        public int size() {
            // Always 4, because this is the size of the fixed key set whatever the fields hold, so
            // isEmpty is always false.
            return keySet().size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean containsKey(Object o) {
            // True for all four keys even when the matching field is null.
            return KEYS.contains(o);
        }

        @Override
        public boolean containsValue(Object o) {
            return values().contains(o);
        }

        @Override
        public Object get(Object o) {
            // A null key returns null instead of throwing, and because o.equals is used, a
            // non-String key also returns null.
            if (o == null) {
                return null;
            } else if (o.equals(EVT_CHANNEL)) {
                return channel;
            } else if (o.equals(EVT_ACTION)) {
                return action;
            } else if (o.equals(EVT_SENDER)) {
                return sender;
            } else if (o.equals(EVT_DATA)) {
                return data;
            } else {
                return null;
            }
        }

        @Override
        public Object put(String s, Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void putAll(Map<? extends String, ?> map) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<String> keySet() {
            return KEYS;
        }

        @Override
        public Collection<Object> values() {
            // Builds a new list on each call, in key order channel, action, sender, data, and it
            // may contain nulls.
            return Arrays.asList(channel, action, sender, data);
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            // Builds a new snapshot on each call; its entries are immutable, so calling setValue
            // on one throws.
            Set<Entry<String, Object>> set = new HashSet<>();
            set.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_CHANNEL, channel));
            set.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_ACTION, action));
            set.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_SENDER, sender));
            set.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_DATA, data));

            return set;
        }
    }

    public interface IEventHandler {
        void handleEvent(GluEventBus eventBus, Object token, String id, Event evt) throws Exception;
    }
}
