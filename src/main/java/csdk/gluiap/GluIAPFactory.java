/*
 * Builds the in-app purchase object asynchronously: createInAppPurchase returns a
 * QueuingInAppPurchase at once and a background thread later points it at the real implementation.
 * When the event bus is connected and config updates are not disabled, a config getter is
 * subscribed with the initial config and asked for an update within a timeout, and its callback
 * builds from the JSON it delivers. Otherwise the build starts right away from the config passed
 * in. The build chooses a dummy or the real implementation, sets up purchase validation,
 * initializes it and subscribes it to the event bus, and a failure destroys the queuing wrapper.
 */
package csdk.gluiap;

import android.app.Activity;
import android.text.TextUtils;

import csdk.gluiap.eventbus.ConfigGetterEventHandler;
import csdk.gluiap.eventbus.GluEventBus;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.gvs.InAppPurchaseValidation;
import csdk.gluiap.impl.DummyInAppPurchase;
import csdk.gluiap.impl.DummyPurchaseValidation;
import csdk.gluiap.impl.InAppPurchaseImpl;
import csdk.gluiap.impl.QueuingInAppPurchase;
import csdk.gluiap.kvstore.StringStore;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.IAction2;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;
import csdk.gluiap.util.log.YLoggers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class GluIAPFactory {

    /**
     * Named after the runtime class, so subclasses log under their own name.
     */
    private final YLogger log = YLoggerFactory.getLogger(getClass());


    public GluIAPFactory() {
        // Each factory instance logs the SDK name and version once, at info level.
        YLoggers.sdkVersion(log, "gluIAP", "3.6.1-f8f29cc");
    }


    public IInAppPurchase createInAppPurchase(
            final Callable<Activity> activityGetter, final String configJson, Map<String, Object> m) {

        // Taken now because the build runs later on another thread and reads this map then.
        final Map<String, Object> runtimeConfig = Common.shallowClone(m);
        final QueuingInAppPurchase ret = new QueuingInAppPurchase();

        final IAction2<String, String> callback = new IAction2<String, String>() {
            @Override
            public void apply(final String jsonConfig, final String source) {
                log.d("CONFIG.RECONFIGURE", "sdk", "gluIAP", "source",
                        source != null ? source.toUpperCase(Locale.US) : null);

                // The build runs off the thread that delivers the config.
                new Thread() {
                    @Override
                    public void run() {
                        final Map<String, Object> config;
                        try {
                            config = JsonUtil.parseJsonObject(jsonConfig);
                        } catch(JSONException e) {
                            // A malformed config destroys the wrapper, so queued calls are not
                            // left waiting for a delegate.
                            log.d("CONFIG.RECONFIGURE", "sdk", "gluIAP", "error", String.valueOf(e));
                            ret.destroy();
                            return;
                        }
                        doCreateQueuingInAppPurchase(ret, activityGetter, config, runtimeConfig);
                    }
                }.start();
            }
        };

        final Map<String, Object> config;
        final String from;
        try {
            // A malformed initial config fails here, on the caller's thread, before any build
            // thread starts.
            config = JsonUtil.parseJsonObject(configJson);
            // Re-serialized parsed config, handed to the config getter as the starting config.
            from = JsonUtil.toJson(config);
        } catch(JSONException e) {
            throw Common.propagate(e);
        }

        final boolean updateConfigDisabled =
                ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.configUpdate", false);

        // Seconds become milliseconds, e.g. the default 5.0 gives 5000 and 2.5 gives 2500; the
        // long cast drops any fraction of a millisecond.
        final long timeoutInMs =
                (long)(ConfigUtil.getDouble(config, "csdk.gluIAP.configUpdate.timeoutInSec", 5.0) * 1000.0);

        final GluEventBus eventBus = eventBus(config);

        // Both a connected bus and updates left enabled are needed to wait for a delivered config;
        // otherwise the given config is used as is.
        if(eventBus.isConnected() && !updateConfigDisabled) {
            ConfigGetterEventHandler
                    .subscribe(eventBus, GluEventBus.GLOBAL_TOKEN, callback, from)
                    .requestConfig(timeoutInMs);
        } else {
            log.d("CONFIG.RECONFIGURE", "sdk", "gluIAP", "source", "APP-NO-EB");
            new Thread() {
                @Override
                public void run() {
                    doCreateQueuingInAppPurchase(ret, activityGetter, config, runtimeConfig);
                }
            }.start();
        }
        // Returned before the build thread has set its delegate.
        return ret;
    }


    private static GluEventBus eventBus(final Map<String, Object> config) {
        // The flag defaults to false, giving SHARED; doCreateInAppPurchase calls this again with
        // the config it builds from, which may be the delivered one.
        return ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.eventBus", false) ? GluEventBus.DISCONNECTED : GluEventBus.SHARED;
    }

    private void doCreateQueuingInAppPurchase(
            QueuingInAppPurchase ret,
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig) {
        // A RuntimeException on the build thread first destroys the wrapper and is then rethrown,
        // ending that thread.
        try {
            ret.delegateTo(doCreateInAppPurchase(activityGetter, config, runtimeConfig));
        } catch(RuntimeException e) {
            ret.destroy();
            throw Common.propagate(e);
        }
    }


    private IInAppPurchase doCreateInAppPurchase(
            final Callable<Activity> activityGetter,
            final Map<String, Object> config,
            Map<String, Object> runtimeConfig) {

        // With the whole SDK disabled a dummy is returned, and no store, validation or event bus
        // setup runs.
        if(ConfigUtil.getBoolean(config, "csdk.disabled.gluIAP")) {
            YLoggers.sdkConfiguration(log, "gluIAP", "enabled", false);
            return new DummyInAppPurchase();
        }

        StringStore.init();

        // Defaults to "google" and is passed both to validation and to the implementation.
        final String store = ConfigUtil.getString(config, "csdk.gluIAP.store", "google");

        final String uid =
                ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.setUIDFromRTConf", true) ? null : ConfigUtil.getString(runtimeConfig, "userIdentifier");

        final String analyticsDeviceId = ConfigUtil.getString(runtimeConfig, "analyticsDeviceId");
        final String appName = ConfigUtil.getString(runtimeConfig, "analyticsApplicationName");
        final String env = ConfigUtil.getString(runtimeConfig, "analyticsEnvironment");

        final boolean iapValidationDisabled = ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.iapValidation", false);
        // The default is the activity's package name; the activity getter runs here even when the
        // config has a value, since Java evaluates the argument before the call.
        final String applicationId = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.applicationId", Common.call(activityGetter).getPackageName());
        final String receiptEnv = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.receiptEnvironment");
        final String gvsAddress = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.endpoint");
        final String subscriptionGvsAddress = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.subscriptionEndpoint");
        // Defaults to 10 when the config has no value.
        final long timeout = ConfigUtil.getLong(config, "csdk.gluIAP.iapValidation.timeout", 10L);

        // Stored before validation is built.
        StringStore.set(StringStore.Key.RECEIPT_ENVIRONMENT, receiptEnv);

        final IPurchaseValidation validation;
        if(iapValidationDisabled) {
            validation = new DummyPurchaseValidation();
        } else {
            // Real validation needs both the application ID and the endpoint; the subscription
            // endpoint may be absent. The thrown IllegalArgumentException is a RuntimeException,
            // so doCreateQueuingInAppPurchase destroys the wrapper.
            if(TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(gvsAddress)) {
                throw new IllegalArgumentException("GVS application ID and base URL can't be null or empty.");
            }
            validation = new InAppPurchaseValidation(applicationId, gvsAddress, subscriptionGvsAddress, store, timeout);
        }

        final String sessionId = "";
        final String applicationSessionId = "";

        InAppPurchaseImpl ret = new InAppPurchaseImpl(
                activityGetter, uid, analyticsDeviceId, sessionId, applicationSessionId, appName,
                env, validation, store, config);

        // init runs before the handler exists, and the handler is then subscribed with ret and
        // handed back to it, so ret holds a handler bound to itself.
        ret.init();

        final GluEventBus eventBus = eventBus(config);
        final GluIAPEventHandler handler =
                GluIAPEventHandler.subscribe(eventBus, GluEventBus.GLOBAL_TOKEN, ret);
        ret.setEventHandler(handler);

        return ret;
    }
}
