/*
 * Decides which JSON config the SDK starts with. request either calls the init callback at once
 * with the app's JSON, or subscribes to the SDK channel, publishes a configRequested event
 * carrying the app's JSON, and waits. The first of a reconfigure reply or the timer to arrive
 * calls the callback and unsubscribes, and later arrivals are ignored.
 */
package csdk.glucustomersupport.eventbus;

import android.text.TextUtils;

import csdk.glucustomersupport.util.ConfigUtil;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.IAction2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GluConfigEventHandler implements GluEventBus.IEventHandler {

  private static final String ID_HANDLER = "@csdk.gluCustomerSupport.configGetter";
  private static final String CHANNEL_SDK = "#csdk.gluCustomerSupport";
  private static final String EVENT_SDK = "#csdk.gluCustomerSupport.evt";

  private final GluEventBus mEventBus;
  private final IAction2<String, String> mInitFn;
  private final String mDefaultConfig;
  private Object mToken;
  /**
   * Set by the first initOnce call; it is read and written only under the handler's lock.
   */
  private boolean mut_initialized;

  private GluConfigEventHandler(GluEventBus eventBus, IAction2<String, String> initFn, String defaultConfig) {
    mEventBus = eventBus;
    mInitFn = initFn;
    mDefaultConfig = defaultConfig;
  }

  private static GluConfigEventHandler subscribe(GluEventBus eventBus, Object parentToken, IAction2<String, String> initFn, String defaultConfig) {
    GluConfigEventHandler handler = new GluConfigEventHandler(eventBus, initFn, defaultConfig);
    List<String> channels = Collections.singletonList(CHANNEL_SDK);
    handler.mToken = eventBus.subscribe(parentToken, ID_HANDLER, channels, handler);
    return handler;
  }

  /** Calls the given callback with either the config from the eventbus or the given default config. */
  public static void request(String jsonConfig, Map<String, Object> config, IAction2<String, String> initFn) {
    boolean disableConfigUpdate = ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.disabled.configUpdate", false);
    double timeoutInSec = ConfigUtil.getDouble(config, "csdk.gluCustomerSupport.configUpdate.timeoutInSec", 5.0);
    // Seconds are scaled and truncated: the default 5.0 gives 5000 ms, 0.25 gives 250, and
    // anything under 0.001 gives 0, which schedules no timer.
    long timeoutInMs = (long) (timeoutInSec * 1000);

    boolean disableEventBus = ConfigUtil.getBoolean(config, "csdk.gluCustomerSupport.disabled.eventBus", false);
    GluEventBus eventBus = disableEventBus? GluEventBus.DISCONNECTED : GluEventBus.SHARED;

    // Without a connected bus, or with updates disabled, init happens synchronously inside request
    // with the app's JSON.
    if (!eventBus.isConnected() || disableConfigUpdate) {
      initFn.apply(jsonConfig, "APP-NO-EB");
    } else {
      GluConfigEventHandler handler = subscribe(eventBus, GluEventBus.GLOBAL_TOKEN, initFn, jsonConfig);
      handler.requestConfig(timeoutInMs);
    }
  }

  public void requestConfig(final long timeoutMS) {
    Map<String, Object> data = Collections.singletonMap("jsonConfig", mDefaultConfig);
    GluEventBus.Event evt = new GluEventBus.Event(EVENT_SDK, "configRequested", null, data);
    mEventBus.publish(mToken, evt);
    // With a zero or negative timeout nothing here ever calls initOnce, so init waits on a
    // reconfigure event alone.
    if (timeoutMS > 0) {
      GluUtil.runOnUIThreadDelayed(new Runnable() {
        @Override
        public void run() {
          initOnce(mDefaultConfig, "app-timeout");
          onDestroy();
        }
      }, timeoutMS);
    }
  }

  public void onDestroy() {
    mEventBus.unsubscribe(mToken);
  }

  @Override
  public void handleEvent(GluEventBus eventBus, Object token, String sender, GluEventBus.Event evt) throws Exception {
    if (!TextUtils.equals(evt.channel, CHANNEL_SDK) || !TextUtils.equals(evt.action, "reconfigure")) {
      return;
    }

    String jsonConfig = ConfigUtil.getString(evt.data, "jsonConfig");
    String source;
    // An empty or null jsonConfig in the reply means the app's own JSON is kept, reported with
    // source "app".
    if (TextUtils.isEmpty(jsonConfig)) {
      jsonConfig = mDefaultConfig;
      source = "app";
    } else {
      source = ConfigUtil.getString(evt.data, "source");
    }

    initOnce(jsonConfig, source);
    eventBus.unsubscribe(token);
  }

  private void initOnce(String jsonConfig, String source) {
    boolean initialized;
    // The flag is swapped under the lock but the callback runs outside it, so only the first
    // caller, from the bus or the timer, applies a config, and the callback never runs while this
    // lock is held.
    synchronized (this) {
      initialized = mut_initialized;
      mut_initialized = true;
    }
    if (!initialized) {
      mInitFn.apply(jsonConfig, source);
    }
  }
}
