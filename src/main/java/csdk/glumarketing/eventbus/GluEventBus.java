package csdk.glumarketing.eventbus;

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
    public interface IEventHandler {
        void handleEvent(GluEventBus eventBus, Object token, String id, Event evt)
                throws Exception;
    }

    /**
     * Bus used when the central-services bus is unavailable; subscriptions on it are turned down
     * at once.
     */
    public static final GluEventBus DISCONNECTED;

    public static final GluEventBus SHARED;
    public static final Object GLOBAL_TOKEN;

    private static final String EVT_CHANNEL = "channel";
    private static final String EVT_ACTION = "action";
    private static final String EVT_SENDER = "sender";
    private static final String EVT_DATA = "data";

    private static final Set<String> KEYS;

    static {
        // DISCONNECTED must exist before createEventBus() may fall back to it
        DISCONNECTED = new DisconnectedEventBus();
        KEYS = createKeys();
        SHARED = createEventBus();
        // On the disconnected bus the global token is the bus object itself.
        GLOBAL_TOKEN = SHARED.globalToken();
    }

    /**
     * NoClassDefFoundError is thrown when the central-services classes cannot be loaded at
     * runtime, and the disconnected bus is used instead.
     */
    private static GluEventBus createEventBus() {
        try {
            IServerEventBus base = ServerEventBus.getShared();
            return new RealEventBus(base);
        }catch (NoClassDefFoundError e){
            return DISCONNECTED;
        }
    }

    private static Set<String> createKeys() {
        Set<String> keys = new HashSet<String>();
        keys.add(EVT_CHANNEL);
        keys.add(EVT_ACTION);
        keys.add(EVT_SENDER);
        keys.add(EVT_DATA);

        return keys;
    }

    public abstract Object subscribe(Object token, String id, Collection<String> channel,
                                     IEventHandler handler);

    public abstract void unsubscribe(Object token);

    public abstract void publish(Object token, Event evt);

    protected abstract Object globalToken();

    public abstract boolean isConnected();


    /**
     * Forwards to the server bus and reports itself as connected.
     */
    private static class RealEventBus extends GluEventBus {
        private final IServerEventBus mEventBus;

        public RealEventBus(IServerEventBus eventBus) {
            mEventBus = eventBus;
        }

        @Override
        public Object subscribe(Object token, String id, Collection<String> channel,
                                final IEventHandler handler) {
            IServerEventHandler proxyHandler = null;
            if (handler != null) {
                proxyHandler = new IServerEventHandler() {
                    @Override
                    public void handleEvent(IServerEventBus eventBus, Object token, String id, Map<String, Object> servEvt) throws Exception {
                        Event evt = null;
                        if (servEvt != null) {
                            evt = new Event();
                            evt.channel = (String) servEvt.get(EVT_CHANNEL);
                            evt.action = (String) servEvt.get(EVT_ACTION);
                            evt.sender = (String) servEvt.get(EVT_SENDER);
                            evt.data = (Map<String, Object>) servEvt.get(EVT_DATA);
                        }
                        handler.handleEvent(RealEventBus.this, token, id, evt);
                    }
                };
            }
            // A null handler subscribes with a null proxy handler.
            return mEventBus.subscribe(token, id, channel, proxyHandler);
        }

        @Override
        public void unsubscribe(Object token) {
            mEventBus.unsubscribe(token);
        }

        @Override
        public void publish(Object token, Event evt) {
            // Event is passed straight through because it is itself a Map of channel, action,
            // sender and data.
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

    /**
     * Accepts calls but connects to nothing: publish and unsubscribe do nothing.
     */
    private static class DisconnectedEventBus extends GluEventBus {

        @Override
        public Object subscribe(Object token, String id, Collection<String> channel,
                                IEventHandler handler) {
            if (handler != null) {
                try {
                    // Tells the handler at once, on the "#me" channel, that it is unsubscribed;
                    // handlers that only match their own channels ignore this.
                    handler.handleEvent(this, token, id, new Event("#me", "unsubscribed", "@eb.disconnected", null));
                } catch (Exception e) {
                    Log.e("DisconnectedEventBus", "Failed to destroy handler", e);
                }
            }
            // The null token is what callers later pass to publish and unsubscribe, both of which
            // ignore it.
            return null;
        }

        @Override
        public void unsubscribe(Object token) {
        }

        @Override
        public void publish(Object token, Event evt) {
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
     * The four public fields are the only storage. The Map view always has the same four keys, and
     * its mutating methods throw UnsupportedOperationException.
     */
    public static class Event implements Map<String, Object>{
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
            // Always 4, even when fields are null.
            return keySet().size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean containsKey(Object key) {
            // True for the four key names whatever their values, so a key holding null still
            // counts as present.
            return KEYS.contains(key);
        }

        @Override
        public boolean containsValue(Object value) {
            return values().contains(value);
        }

        @Override
        public Object get(Object key) {
            if(key == null)
                return null;

            if(key.equals(EVT_CHANNEL)){
                return channel;
            }

            if(key.equals(EVT_ACTION)){
                return action;
            }

            if(key.equals(EVT_SENDER)){
                return sender;
            }

            if(key.equals(EVT_DATA)){
                return data;
            }

            return null;
        }

        @Override
        public Object put(String key, Object value) {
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
            // Fixed order channel, action, sender, data; the list may hold nulls.
            return Arrays.asList(channel, action, sender, data);
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            // Builds a fresh snapshot set on each call, so later field changes do not show in an
            // entry set taken earlier.
            Set<Entry<String, Object>> entrySet = new HashSet<Entry<String, Object>>();
            entrySet.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_CHANNEL, channel));
            entrySet.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_ACTION, action));
            entrySet.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_SENDER, sender));
            entrySet.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_DATA, data));

            return entrySet;
        }
    }
}
