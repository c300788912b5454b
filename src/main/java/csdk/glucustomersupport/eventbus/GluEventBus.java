/*
 * Wraps the central-services server event bus behind one abstract API with two implementations.
 * RealEventBus forwards subscribe, unsubscribe and publish to the shared server bus and turns
 * incoming raw maps into Event objects. DisconnectedEventBus drops publishes and refuses
 * subscriptions. SHARED is fixed at class load to the real bus when the central-services classes
 * are present and to DISCONNECTED otherwise, and GLOBAL_TOKEN is that bus's global token, which
 * subscribers use as their parent token.
 */
package csdk.glucustomersupport.eventbus;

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
  private static class RealEventBus extends GluEventBus {
    private final IServerEventBus mEventBus;

    public RealEventBus(IServerEventBus eventBus) {
      mEventBus = eventBus;
    }

    @Override
    public Object subscribe(Object token, String sender, Collection<String> channels, final IEventHandler handler) {
      // A null handler becomes a null adaptor; otherwise each raw event map is rebuilt into an
      // Event from its channel, action, sender and data keys, and a null map reaches the handler
      // as a null Event.
      IServerEventHandler handlerAdaptor = handler != null? new IServerEventHandler() {
        @Override
        public void handleEvent(IServerEventBus eb, Object token, String sender, Map<String, Object> event) throws Exception {
          Event evt = null;
          if (event != null) {
            evt = new Event();
            evt.channel = (String) event.get(EVT_CHANNEL);
            evt.action = (String) event.get(EVT_ACTION);
            evt.sender = (String) event.get(EVT_SENDER);
            evt.data = (Map<String, Object>) event.get(EVT_DATA);
          }
          handler.handleEvent(RealEventBus.this, token, sender, evt);
        }
      } : null;

      return mEventBus.subscribe(token, sender, channels, handlerAdaptor);
    }

    @Override
    public void unsubscribe(Object token) {
      mEventBus.unsubscribe(token);
    }

    @Override
    public void publish(Object token, Event event) {
      // Event implements Map with exactly the four keys the adaptor above reads back, so a
      // GluEventBus.Event can be published as-is.
      mEventBus.publish(token, event);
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
    public Object subscribe(Object token, String sender, Collection<String> channels, IEventHandler handler) {
      // Instead of subscribing, the handler is told at once that it is unsubscribed; the SDK
      // handlers here ignore this because its channel is "#me". An exception from the handler is
      // logged, not thrown, and null is returned as the token.
      if (handler != null) {
        try {
          Event evt = new Event("#me", "unsubscribed", "@eb.disconnected", null);
          handler.handleEvent(this, token, sender, evt);
        } catch (Exception ex) {
          Log.e("DisconnectedEventBus", "Failed to destroy handler", ex);
        }
      }
      return null;
    }

    @Override
    public void unsubscribe(Object token) {
    }

    @Override
    public void publish(Object token, Event event) {
      // No-op
    }

    @Override
    protected Object globalToken() {
      // Returns the bus itself, which gives a non-null token unique to this bus even without a
      // server bus.
      return this;
    }

    @Override
    public boolean isConnected() {
      return false;
    }
  }

  private static final String EVT_CHANNEL = "channel";
  private static final String EVT_ACTION = "action";
  private static final String EVT_DATA = "data";
  private static final String EVT_SENDER = "sender";
  private static final Set<String> KEYS = createKeys();
  /**
   * DISCONNECTED must be declared before SHARED, since createEventBus can return it during static
   * initialization; with the order swapped, SHARED could be null. GLOBAL_TOKEN in turn needs
   * SHARED already set.
   */
  public static final GluEventBus DISCONNECTED = new DisconnectedEventBus();
  public static final GluEventBus SHARED = createEventBus();
  public static final Object GLOBAL_TOKEN = SHARED.globalToken();

  private static GluEventBus createEventBus() {
    // If ServerEventBus cannot be loaded, the bus falls back to DISCONNECTED, so the SDK still
    // starts, with all publishes dropped.
    try {
      IServerEventBus instance = ServerEventBus.getShared();
      return new RealEventBus(instance);
    } catch (NoClassDefFoundError ex) {
      // NoClassDefFoundError is thrown if the gluCentralServices dependency was not bundled into the app
      return DISCONNECTED;
    }
  }

  private static Set<String> createKeys() {
    Set<String> ret = new HashSet<String>();
    ret.add(EVT_CHANNEL);
    ret.add(EVT_ACTION);
    ret.add(EVT_SENDER);
    ret.add(EVT_DATA);
    return ret;
  }

  /**
   * The returned token can be uniquely associated with the caller.
   */
  protected abstract Object globalToken();
  public abstract Object subscribe(Object token, String sender, Collection<String> channels, IEventHandler handler);
  public abstract void unsubscribe(Object token);
  public abstract void publish(Object token, Event event);
  public abstract boolean isConnected();

  public static interface IEventHandler {
    void handleEvent(GluEventBus eventBus, Object token, String sender, Event event) throws Exception;
  }

  public static class Event implements Map<String, Object> {
    public String channel;
    public String action;
    public String sender;
    public Map<String, Object> data;

    public Event() {}

    public Event(String channel, String action, String sender, Map<String, Object> data) {
      this.channel = channel;
      this.action = action;
      this.sender = sender;
      this.data = data;
    }

    /**
     * The key set is the fixed four-entry KEYS, so size is always 4 and isEmpty always false,
     * whatever the field values.
     */
    @Override
    public int size() {
      return keySet().size();
    }

    @Override
    public boolean isEmpty() {
      return size() == 0;
    }

    /**
     * True for the four field names even when that field holds null.
     */
    @Override
    public boolean containsKey(Object key) {
      return KEYS.contains(key);
    }

    @Override
    public boolean containsValue(Object value) {
      return values().contains(value);
    }

    @SuppressWarnings("StringEquality")
    @Override
    public Object get(Object key) {
      if (key == null) {
        return null;
      } else if (key.equals(EVT_CHANNEL)) {
        return channel;
      } else if (key.equals(EVT_ACTION)) {
        return action;
      } else if (key.equals(EVT_SENDER)) {
        return sender;
      } else if (key.equals(EVT_DATA)) {
        return data;
      } else {
        return null;
      }
    }

    /**
     * The map view is read-only; all four mutators throw.
     */
    @Override
    public Object put(String key, Object value) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object key) {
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
      // Values come in channel, action, sender, data order and may include nulls.
      return Arrays.asList(channel, action, sender, data);
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
      // A new set of immutable entries is built on each call, so field changes made after the call
      // are not reflected in it.
      Set<Entry<String, Object>> ret = new HashSet<Entry<String, Object>>();
      ret.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_CHANNEL, channel));
      ret.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_ACTION, action));
      ret.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_SENDER, sender));
      ret.add(new AbstractMap.SimpleImmutableEntry<String, Object>(EVT_DATA, data));
      return ret;
    }
  }
}
