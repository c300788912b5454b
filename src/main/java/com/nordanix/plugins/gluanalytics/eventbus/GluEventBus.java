/*
 * Wraps a server event bus from the csdk.glucentralservices library behind an abstract bus
 * offering subscribe, unsubscribe and publish. SHARED is built when the class loads: it uses the
 * real server bus when its classes exist at runtime, and otherwise falls back to DISCONNECTED,
 * which does nothing. Events travel as a read-only Map with the four keys channel, action, sender
 * and data. Incoming server events arrive as plain maps and are copied field by field into Event
 * objects before the client handler sees them. Static fields initialize in textual order, so KEYS
 * and DISCONNECTED must come before SHARED, and SHARED before GLOBAL_TOKEN.
 */
package com.nordanix.plugins.gluanalytics.eventbus;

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

public abstract class GluEventBus {

    /**
     * Callback for delivered events; the token given at subscribe time comes back unchanged as the
     * token argument, and a thrown exception is left to the bus that called it.
     */
    public interface IEventHandler {
        void handleEvent(GluEventBus eb, Object globalToken, String token, Event src) throws Exception;
    }

    /**
     * Exposes the four public fields as a Map; writes go only through the fields, and every read
     * reflects their current values.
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

        /**
         * Always 4, because the key set is the fixed KEYS set whether or not fields are null, so
         * isEmpty is always false.
         */
        public int size() {
            return keySet().size();
        }


        public boolean isEmpty() {
            return size() == 0;
        }


        /**
         * True for each of the four key names even when that field is null.
         */
        public boolean containsKey(Object key) {
            return KEYS.contains(key);
        }


        /**
         * Compares with equals over a fresh four-element list, so containsValue(null) is true when
         * any field is null.
         */
        public boolean containsValue(Object value) {
            return values().contains(value);
        }


        /**
         * A null or unknown key gives null, the same result as a known key whose field is null.
         */
        public Object get(Object key) {
            if (key == null)
                return null;

            if (key.equals(EVT_CHANNEL))
                return channel;

            if (key.equals(EVT_ACTION))
                return action;

            if (key.equals(EVT_SENDER))
                return sender;

            if (key.equals(EVT_DATA))
                return data;

            return null;
        }


        /**
         * put, remove, putAll and clear all throw UnsupportedOperationException.
         */
        public Object put(String key, Object value) {
            // no write access supported
            throw new UnsupportedOperationException();
        }


        public Object remove(Object key) {
            throw new UnsupportedOperationException();
        }


        public void putAll(Map<? extends String, ? extends Object> map) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }


        // metadata
        public Set<String> keySet() {
            // Returns the shared static set itself, not a copy.
            return KEYS;
        }

        public Collection<Object> values() {
            // Fixed-size list in the order channel, action, sender, data.
            return Arrays.asList(channel, action, sender, data);
        }


        /**
         * Builds a new set of immutable entries on each call, so it is a snapshot; HashSet gives
         * no defined iteration order.
         */
        public Set<Entry<String, Object>> entrySet() {
            Set<Entry<String, Object>> keyValues = new HashSet<Entry<String, Object>>();

            AbstractMap.SimpleImmutableEntry<String, Object> entry;

            entry = new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_CHANNEL, channel);
            keyValues.add(entry);

            entry = new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_ACTION, action);
            keyValues.add(entry);

            entry = new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_SENDER, sender);
            keyValues.add(entry);

            entry = new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_DATA, data);
            keyValues.add(entry);

            return keyValues;
        }
    }

    /**
     * These names serve both the Map view and the lookups into incoming server event maps.
     */
    private static final String EVT_CHANNEL = "channel";
    private static final String EVT_ACTION = "action";
    private static final String EVT_SENDER = "sender";
    private static final String EVT_DATA = "data";

    private static final Set<String> KEYS = createKeys();

    /**
     * Must stay above SHARED: createEventBus falls back to this field, and if it were declared
     * later the fallback would still be null.
     */
    public static final GluEventBus DISCONNECTED = new DisconnectedEventBus();
    public static final GluEventBus SHARED = createEventBus();
    /**
     * Resolved once at class load; on the disconnected bus this is the bus object itself.
     */
    public static final Object GLOBAL_TOKEN = SHARED.globalToken();

    public abstract boolean isConnected();

    protected abstract Object globalToken();

    /**
     *
     * @param routing Routing information
     * @param token Custom data field passed back to the handler
     * @param channels Channels to listen to
     * @param handler callback
     * @return Subscription token, needed for unsubscription
     */
    public abstract Object subscribe(Object routing, String token, Collection<String> channels, IEventHandler handler);

    public abstract void unsubscribe(Object subscriptionToken);

    public abstract void publish(Object routing, Event evt);


    /**
     * Used when the server bus classes are missing at runtime; it never delivers published events.
     */
    private static class DisconnectedEventBus extends GluEventBus {

        @Override
        public Object subscribe(Object routing, String token, Collection<String> channels, IEventHandler handler) {
            if (handler != null)
                try {
                    // Tells the handler at once that it was unsubscribed, passing routing in the
                    // global-token slot and a null data map.
                    handler.handleEvent(this, routing, token, new Event("#me", "unsubscribed", "@eb.disconnected", null));
                } catch (Exception ex) {
                    // Handler failures are only logged, so subscribe still returns normally.
                    Log.e("DisconnectedEventBus", "Failed to destroy handler", ex);
                }

            // Null subscription token; passing it back to unsubscribe here has no effect.
            return null;
        }

        @Override
        public void unsubscribe(Object subscriptionToken) {

        }

        @Override
        public void publish(Object routing, Event evt) {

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
     * Forwards every call to the server bus, adapting only the handler type on the way in.
     */
    private static class RealEventBus extends GluEventBus {
        private final IServerEventBus mEventBus;

        public RealEventBus(IServerEventBus eventBus) {
            mEventBus = eventBus;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        protected Object globalToken() {
            return mEventBus.globalToken();
        }

        @Override
        public Object subscribe(Object routing, String token, Collection<String> channels, final IEventHandler handler) {
            // A null client handler is passed on to the server bus as null.
            IServerEventHandler hdl = null;

            if (handler != null)
                hdl = new IServerEventHandler() {
                    @Override
                    public void handleEvent(IServerEventBus eb, Object globalToken, String handlerToken, Map<String, Object> servEvt) throws Exception {
                        Event evt = null;
                        // A null server event reaches the client handler as a null Event.
                        if (servEvt != null) {
                            evt = new Event();
                            // Each value is cast, so a server value of another type throws
                            // ClassCastException out of handleEvent.
                            evt.channel = (String)servEvt.get(EVT_CHANNEL);
                            evt.action = (String)servEvt.get(EVT_ACTION);
                            evt.sender = (String)servEvt.get(EVT_SENDER);
                            evt.data = (Map<String, Object>)servEvt.get(EVT_DATA);
                        }

                        // Passes this wrapper rather than the server bus, so handlers can call the
                        // GluEventBus API.
                        handler.handleEvent(RealEventBus.this, globalToken, handlerToken, evt);
                    }
                };

            return mEventBus.subscribe(routing, token, channels, hdl);
        }

        @Override
        public void unsubscribe(Object subscriptionToken) {
            mEventBus.unsubscribe(subscriptionToken);
        }

        @Override
        public void publish(Object routing, Event evt) {
            // The Event goes out as is, with no copying, unlike incoming events.
            mEventBus.publish(routing, evt);
        }
    }


    // init
    private static Set<String> createKeys() {
        Set<String> keys = new HashSet<String>();

        keys.add(EVT_CHANNEL);
        keys.add(EVT_ACTION);
        keys.add(EVT_SENDER);
        keys.add(EVT_DATA);

        return keys;
    }

    /**
     * NoClassDefFoundError is thrown here when the server bus classes are absent from the app.
     */
    private static GluEventBus createEventBus() {
        GluEventBus eb = null;

        try {
            eb = new RealEventBus(ServerEventBus.getShared());
        } catch (NoClassDefFoundError ex) {
            eb = GluEventBus.DISCONNECTED;
        }

        return eb;
    }
}
