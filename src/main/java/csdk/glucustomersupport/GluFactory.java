/*
 * Builds the customer-support object the app talks to. createCustomerSupport returns a
 * GluImplWrapper at once and hands a callback to GluConfigEventHandler.request. That callback runs
 * either right away or after the event bus answers or times out. It parses whichever JSON it
 * receives and installs the real implementation into the wrapper through createInternal, which
 * picks a do-nothing GluDummyImpl or a GluHelpshift instance and subscribes it to the event bus
 * before returning it.
 */
package csdk.glucustomersupport;

import android.app.Activity;

import csdk.glucustomersupport.eventbus.GluConfigEventHandler;
import csdk.glucustomersupport.eventbus.GluEventBus;
import csdk.glucustomersupport.eventbus.GluEventHandler;
import csdk.glucustomersupport.impl.GluDummyImpl;
import csdk.glucustomersupport.impl.GluHelpshift;
import csdk.glucustomersupport.impl.GluImplWrapper;
import csdk.glucustomersupport.util.ConfigUtil;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.IAction2;
import csdk.glucustomersupport.util.JsonUtil;
import csdk.glucustomersupport.util.StringStore;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class GluFactory {
  /**
   * Creates an IGluCustomerSupport instance from the given activity getter, JSON config and runtime config.
   * @param activityGetter used for discovering the current activity
   * @param jsonConfig the SDK configuration as a (possibly empty) JSON object
   * @param runtimeConfig the runtime configuration values
   * @return an IGluCustomerSupport instance
   */
  public IGluCustomerSupport createCustomerSupport(final Callable<Activity> activityGetter, String jsonConfig, Map<String, Object> runtimeConfig) {
    // This wrapper is returned before the callback may have run, so callers can hold it while the
    // implementation behind it is still being chosen.
    GluImplWrapper ret = new GluImplWrapper();

    final Map<String, Object> runtimeConfigCopy = GluUtil.shallowClone(runtimeConfig);
    // Receives the final JSON, which may come from the event bus rather than from the app, plus a
    // label for where it came from; a null source is logged as null rather than uppercased.
    IAction2<String, String> initAction = new IAction2<String, String>() {
      @Override
      public void apply(String jsonConfig, String source) {
        Map<String, Object> finalConfig;
        try {
          finalConfig = JsonUtil.parseJsonObject(jsonConfig);
        } catch (JSONException ex) {
          throw GluUtil.propagate(ex);
        }
        boolean debugLevel = ConfigUtil.getBoolean(finalConfig, "csdk.gluCustomerSupport.debug.all", false);
        GluUtil.log(debugLevel, "CONFIG.RECONFIGURE", "sdk", "gluCustomerSupport", "source", source != null? source.toUpperCase(Locale.US) : null);
        ret.setImpl(createInternal(activityGetter, finalConfig, runtimeConfigCopy, debugLevel));
      }
    };

    Map<String, Object> config;
    try {
      config = JsonUtil.parseJsonObject(jsonConfig);
    } catch (JSONException ex) {
      throw GluUtil.propagate(ex);
    }
    // The parse above only feeds the update, event-bus and timeout settings that request reads;
    // the JSON actually used to build the implementation is whatever reaches initAction.
    GluConfigEventHandler.request(jsonConfig, config, initAction);
    return ret;
  }

  private IGluCustomerSupport createInternal(Callable<Activity> activityGetter, Map<String, Object> finalConfig, Map<String, Object> runtimeConfig, boolean debug) {
    GluUtil.log(debug, "SDK.VERSION", "n", "gluCustomerSupport", "v", "3.0.0-4eda47a");
    IGluCustomerSupport CSInstance = null;

    if (ConfigUtil.getBoolean(finalConfig, "csdk.disabled.gluCustomerSupport", false)) {
      return new GluDummyImpl();
    }

    StringStore.init();
    String provider = ConfigUtil.getString(finalConfig, "csdk.gluCustomerSupport.provider", "helpshift");
    // Any provider other than "kustomer", including the default "helpshift", gets GluHelpshift;
    // "kustomer" leaves CSInstance null, so the dummy below is returned.
    if (!provider.equals("kustomer")) {
      CSInstance = new GluHelpshift(activityGetter, finalConfig, runtimeConfig);
    }

    if (CSInstance == null) {
      return new GluDummyImpl();
    }

    boolean useEventBus = !ConfigUtil.getBoolean(finalConfig, "csdk.gluCustomerSupport.disabled.eventBus", false);
    CSInstance.init(GluEventHandler.subscribe(useEventBus? GluEventBus.SHARED : GluEventBus.DISCONNECTED, GluEventBus.GLOBAL_TOKEN, CSInstance));
    return CSInstance;
  }
}
