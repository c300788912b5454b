/*
 * Wraps the central services server event bus behind an abstract API. When that library's classes
 * are absent at runtime, it falls back to a bus that does nothing. Events travel as Event, a
 * read-only Map view over four fields, so they can go straight to the server bus. Incoming server
 * maps are turned back into Event before they reach an IEventHandler. The static fields depend on
 * their textual order, because each one reads the one before it.
 */
package csdk.gluads.eventbus;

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
    private static final String EVT_CHANNEL = "channel";
    private static final String EVT_ACTION = "action";
    private static final String EVT_SENDER = "sender";
    private static final String EVT_DATA = "data";
    /**
     * Must be declared above SHARED. Static fields initialize in textual order, so if
     * createEventBus returned this while it was still null, SHARED would be null.
     */
    public static final GluEventBus DISCONNECTED = new DisconnectedEventBus();
    public static final GluEventBus SHARED = createEventBus();
    /**
     * Reads SHARED, so it must follow it. On the fallback bus the token is the bus object itself.
     */
    public static final Object GLOBAL_TOKEN = SHARED.globalToken();
    /**
     * The fixed key set of every Event. keySet hands this same HashSet instance to every caller.
     */
    private static final Set<String> KEYS = createKeys();

    public interface IEventHandler {
        /**
         * evt is null when the server bus delivered a null map through RealEventBus.
         */
        void handleEvent(GluEventBus eventBus, Object token, String id, Event evt) throws Exception;
    }

    /**
     * Returns the token that publish and unsubscribe take afterwards. The disconnected bus returns
     * null.
     */
    public abstract Object subscribe(Object token, String id, Collection<String> channels, IEventHandler handler);

    public abstract void unsubscribe(Object token);

    public abstract void publish(Object token, Event evt);

    protected abstract Object globalToken();

    public abstract boolean isConnected();

    /**
     * NoClassDefFoundError is raised when ServerEventBus is missing at runtime. Catching it gives
     * the no-op bus instead of a failed class initialization.
     */
    private static GluEventBus createEventBus() {
        try {
            IServerEventBus serverEventBus = ServerEventBus.getShared();
            return new RealEventBus(serverEventBus);
        } catch (NoClassDefFoundError e) {
            return DISCONNECTED;
        }
    }

    private static Set<String> createKeys() {
        Set<String> keys = new HashSet<>();
        keys.add(EVT_CHANNEL);
        keys.add(EVT_ACTION);
        keys.add(EVT_SENDER);
        keys.add("data");
        return keys;
    }

    /**
     * size, containsKey and keySet always report the four KEYS, even when a field is null. get
     * returns null for any other key, and every mutator throws UnsupportedOperationException.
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

        @Override // java.util.Map
        public int size() {
            // Always 4, the size of KEYS.
            return keySet().size();
        }

        @Override // java.util.Map
        public boolean isEmpty() {
            // Therefore always false.
            return size() == 0;
        }

        @Override // java.util.Map
        public boolean containsKey(Object key) {
            return GluEventBus.KEYS.contains(key);
        }

        @Override // java.util.Map
        public boolean containsValue(Object value) {
            // values() is a four-element list, so this is an equals scan. containsValue(null) is
            // true whenever any field is null.
            return values().contains(value);
        }

        @Override // java.util.Map
        public Object get(Object key) {
            if (key == null) {
                return null;
            }
            if (key.equals(GluEventBus.EVT_CHANNEL)) {
                return this.channel;
            }
            if (key.equals(GluEventBus.EVT_ACTION)) {
                return this.action;
            }
            if (key.equals(GluEventBus.EVT_SENDER)) {
                return this.sender;
            }
            if (key.equals("data")) {
                return this.data;
            }
            return null;
        }

        @Override // java.util.Map
        public Object put(String key, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Map
        public Object remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Map
        public void putAll(Map<? extends String, ?> map) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Map
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Map
        public Set<String> keySet() {
            return GluEventBus.KEYS;
        }

        @Override // java.util.Map
        public Collection<Object> values() {
            // The order is fixed as channel, action, sender, data. Null fields appear as null
            // elements.
            return Arrays.asList(this.channel, this.action, this.sender, this.data);
        }

        @Override // java.util.Map
        public Set<Map.Entry<String, Object>> entrySet() {
            // Built fresh on every call from immutable entries, so calling setValue on an entry
            // throws.
            Set<Map.Entry<String, Object>> entries = new HashSet<>();
            entries.add(new AbstractMap.SimpleImmutableEntry(GluEventBus.EVT_CHANNEL, this.channel));
            entries.add(new AbstractMap.SimpleImmutableEntry(GluEventBus.EVT_ACTION, this.action));
            entries.add(new AbstractMap.SimpleImmutableEntry(GluEventBus.EVT_SENDER, this.sender));
            entries.add(new AbstractMap.SimpleImmutableEntry("data", this.data));
            return entries;
        }
    }

    private static class RealEventBus extends GluEventBus {
        private final IServerEventBus mEventBus;

        public RealEventBus(IServerEventBus eventBus) {
            this.mEventBus = eventBus;
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public Object subscribe(Object token, String id, Collection<String> channels, final IEventHandler handler) {
            // A null handler is forwarded to the server bus as null.
            IServerEventHandler serverHandler = null;
            if (handler != null) {
                serverHandler = new IServerEventHandler() {
                    @Override // csdk.glucentralservices.eventbus.IServerEventHandler
                    public void handleEvent(IServerEventBus serverEventBus, Object eventToken, String handlerId, Map<String, Object> evt) throws Exception {
                        Event event = null;
                        if (evt != null) {
                            // Copies the server map's four keys into a new Event. A key that is
                            // absent leaves its field null, and a value of the wrong type throws
                            // ClassCastException.
                            event = new Event();
                            event.channel = (String) evt.get(GluEventBus.EVT_CHANNEL);
                            event.action = (String) evt.get(GluEventBus.EVT_ACTION);
                            event.sender = (String) evt.get(GluEventBus.EVT_SENDER);
                            event.data = (Map) evt.get("data");
                        }
                        // The handler receives this wrapper, not the server bus, so any replies it
                        // publishes go through the same adapter.
                        handler.handleEvent(RealEventBus.this, eventToken, handlerId, event);
                    }
                };
            }
            return this.mEventBus.subscribe(token, id, channels, serverHandler);
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public void unsubscribe(Object token) {
            this.mEventBus.unsubscribe(token);
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public void publish(Object token, Event event) {
            // Event is itself a Map, so it is handed to the server bus as it is.
            this.mEventBus.publish(token, event);
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        protected Object globalToken() {
            return this.mEventBus.globalToken();
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public boolean isConnected() {
            // Any bus built on the server library counts as connected.
            return true;
        }
    }

    private static class DisconnectedEventBus extends GluEventBus {
        private DisconnectedEventBus() {
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public Object subscribe(Object token, String id, Collection<String> collection, IEventHandler handler) {
            if (handler != null) {
                try {
                    handler.handleEvent(this, token, id, new Event("#me", "unsubscribed", "@eb.disconnected", null));
                } catch (Exception e) {
                    Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
                }
            }
            // The null token is harmless here because this class's unsubscribe and publish ignore
            // their token.
            return null;
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public void unsubscribe(Object subToken) {
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public void publish(Object token, Event event) {
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        protected Object globalToken() {
            // The bus itself serves as the global token, so GLOBAL_TOKEN is never null.
            return this;
        }

        @Override // csdk.gluads.eventbus.GluEventBus
        public boolean isConnected() {
            return false;
        }
    }
}
