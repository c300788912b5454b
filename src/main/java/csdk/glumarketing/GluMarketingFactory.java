/*
 * Builds the marketing object for the app from a JSON config and returns a QueuingMarketing at
 * once, while the real implementation is created later on a background thread and handed to it
 * through delegateTo. When the event bus is connected and config updates are allowed, creation
 * waits until the reconfigure action receives an updated config over the bus; otherwise it starts
 * straight away with the app's config. createMarketingImpl builds the Braze, Penguin, dynamic-link
 * and Pinpoint implementations, each replaced by DummyMarketing when disabled, and combines them
 * in a MarketingHandler subscribed to the bus. The cross-promo host and the static
 * GluMarketingUrlRouter settings are prepared synchronously first, so the background step can
 * reuse the host.
 */
package csdk.glumarketing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import csdk.glumarketing.eventbus.ConfigGetterEventHandler;
import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.eventbus.GluMarketingCrossPromoHost;
import csdk.glumarketing.eventbus.GluMarketingEventHandler;
import csdk.glumarketing.impl.BrazeImpl;
import csdk.glumarketing.impl.DummyMarketing;
import csdk.glumarketing.impl.DynamicLinkImpl;
import csdk.glumarketing.impl.MarketingHandler;
import csdk.glumarketing.impl.PenguinImpl;
import csdk.glumarketing.impl.PinpointImpl;
import csdk.glumarketing.impl.QueuingMarketing;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.ConfigUtil;
import csdk.glumarketing.util.IAction2;
import csdk.glumarketing.util.JsonUtil;
import csdk.glumarketing.util.SharedPreferencesUtil;
import csdk.glumarketing.util.StringStore;
import csdk.glumarketing.util.broadcastmanager.DummyBroadcastManger;
import csdk.glumarketing.util.broadcastmanager.GluBroadcastManager;
import csdk.glumarketing.util.broadcastmanager.IBroadcastManger;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;
import csdk.glumarketing.util.log.YLoggers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class GluMarketingFactory {
    /**
     * Logger shared by the factory, the reconfigure action and the background threads it starts.
     */
    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    /**
     * Reads "disabled.eventBus" under the "csdk.gluMarketing" section.
     */
    private static GluEventBus eventBus(Map<String, Object> config) {
        // A missing flag defaults to false, so the shared bus is used unless the config turns it
        // off explicitly.
        return ConfigUtil.getBoolean(configSdk(config), "disabled.eventBus", false)
                ? GluEventBus.DISCONNECTED
                : GluEventBus.SHARED;
    }

    /**
     * The SDK's own settings live under the nested "csdk.gluMarketing" section, and every lookup
     * below except the global disable switch reads from it.
     */
    private static Map<String, Object> configSdk(Map<String, Object> config) {
        return ConfigUtil.getMap(config, "csdk.gluMarketing");
    }

    /**
     * Per-SDK switches such as "braze", "penguin", "pinpoint" and "dynamicLink" are read from this
     * nested "disabled" map.
     */
    private static Map<String, Object> configDisabled(Map<String, Object> config) {
        return ConfigUtil.getMap(configSdk(config), "disabled");
    }

    /**
     * Adds an instance under its SDK key only when one was created; a second call with the same
     * key would replace the first entry.
     */
    private static void putIfNotNull(
            final Map<String, IMarketing> handlers,
            final String sdk,
            final IMarketing sdkInstance
    ) {
        if (sdkInstance != null) {
            handlers.put(sdk, sdkInstance);
        }
    }

    /**
     * A malformed initial config is thrown back to the caller synchronously, but failures while
     * building the implementation happen on a background thread after this method has returned.
     */
    public IMarketing createMarketing(
            final Activity activity,
            String jsonConfig,
            Map<String, Object> runtimeConfig
    ) {
        YLoggers.sdkVersion(mLog, "gluMarketing", "4.0.5-076d239");
        // The runtime config is shallow-copied here so the background creation sees the top-level
        // entries as they were at call time, even if the caller changes its own map later.
        final Map<String, Object> runtimeConfigCopy = Common.shallowClone(runtimeConfig);
        final QueuingMarketing ret = new QueuingMarketing();
        // Each call parses the delivered JSON and builds the implementation on a new thread, so
        // the caller of this action is not blocked by SDK setup.
        final IAction2<String, String> reconfigureAction =
                new IAction2<String, String>() {
                    @Override
                    public void apply(final String jsonConfig, String source) {
                        mLog.d(
                                "CONFIG.RECONFIGURE",
                                "sdk", "gluMarketing",
                                "source", source != null ? source.toUpperCase(Locale.US) :null
                        );
                        new Thread() {
                            @Override
                            public void run() {
                                Map<String, Object> map;
                                try {
                                    map = JsonUtil.parseJsonObject(jsonConfig);
                                } catch (JSONException e) {
                                    // A malformed reconfigure payload destroys the queue, so
                                    // queued calls are not left waiting for a delegate.
                                    mLog.d(
                                            "CONFIG.RECONFIGURE",
                                            "sdk", "gluMarketing",
                                            "error", String.valueOf(e)
                                    );
                                    ret.onDestroy();
                                    return;
                                }
                                doCreateQueuingMarketing(
                                        ret,
                                        activity,
                                        map,
                                        runtimeConfigCopy
                                );
                            }
                        }.start();
                    }
                };
        final String configJson;
        final Map<String, Object> config;

        try {
            config = JsonUtil.parseJsonObject(jsonConfig);
            // The parsed map is serialized again so the handler below gets the config as a JSON
            // string rather than the caller's original text.
            configJson = JsonUtil.toJson(config);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
        final GluEventBus bus = eventBus(config);

        Map<String, Object> sdkConfig = configSdk(config);
        // Created before any background work so createMarketingImpl can read it back from
        // ret.crossPromoHost; it is null when the URL router is disabled.
        ret.crossPromoHost = createCrossPromoHost(sdkConfig, bus, activity);
        boolean configUpdateDisabled = ConfigUtil.getBoolean(sdkConfig, "disabled.configUpdate", false);
        // The timeout is given in seconds as a double and converted to whole milliseconds: the
        // default 5.0 becomes 5000, and 0.0015 becomes 1 because the cast drops the fraction.
        long timeoutMillis = (long) (
                ConfigUtil.getDouble(sdkConfig, "configUpdate.timeoutInSec", 5.0) * 1000.0
        );

        final GluEventBus sdkBus = eventBus(config);
        // In the bus branch, nothing here creates the delegate directly; creation happens only
        // when reconfigureAction runs with the config it is given.
        if (sdkBus.isConnected() && !configUpdateDisabled)  {
            ConfigGetterEventHandler.subscribe(sdkBus, GluEventBus.GLOBAL_TOKEN, reconfigureAction, configJson)
                    .requestConfig(timeoutMillis);
        } else {
            // Logged with source "APP-NO-EB" to record that the app's own config is used without a
            // bus update.
            mLog.d(
                    "CONFIG.RECONFIGURE",
                    "sdk", "gluMarketing",
                    "source", "APP-NO-EB"
            );
            new Thread() {
                @Override
                public void run() {
                    doCreateQueuingMarketing(
                            ret,
                            activity,
                            config,
                            runtimeConfigCopy
                    );
                }
            }.start();
        }
        return ret;
    }

    /**
     * When creation throws, the queue is destroyed before the exception is rethrown, so calls
     * queued on the returned object are not left waiting for a delegate that will never come.
     */
    private void doCreateQueuingMarketing(
            QueuingMarketing marketing,
            Activity activity,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig
    ) {
        try {
            marketing.delegateTo(
                    createMarketingImpl(activity, config, runtimeConfig, marketing.crossPromoHost)
            );
        } catch(RuntimeException e) {
            marketing.onDestroy();
            throw Common.propagate(e);
        }
    }

    private IMarketing createMarketingImpl(
            Activity activity,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            final GluMarketingCrossPromoHost host
    ) {
        // This global switch is read from the top-level config, not from the "csdk.gluMarketing"
        // section; when it is set, no preferences are opened and nothing subscribes to the bus.
        if(ConfigUtil.getBoolean(config, "csdk.disabled.gluMarketing")) {
            YLoggers.sdkConfiguration(mLog, "gluMarketing", "enabled", false);
            return new DummyMarketing();
        }

        // The "glu-braze" preferences are passed to Braze, Pinpoint and the MarketingHandler, so
        // all three work on the same file.
        SharedPreferences gluBrazePrefs =
                activity.getApplicationContext().getSharedPreferences(
                        "glu-braze",
                        Context.MODE_PRIVATE
                );

        Map<String, Object> map = configSdk(config);
        // Same rule as eventBus(): the shared bus unless "disabled.eventBus" is true in the
        // section.
        final GluEventBus bus = ConfigUtil.getBoolean(map, "disabled.eventBus", false)
            ? GluEventBus.DISCONNECTED
            : GluEventBus.SHARED;

        // Creation runs in array order, so if Braze throws for a missing key, the remaining SDKs
        // are never built; the indexes 0 to 3 must stay matched to the keys used in putIfNotNull
        // below.
        final IMarketing marketings[] = {
            createBraze(activity, config, runtimeConfig, gluBrazePrefs),
            createPenguin(activity, config, runtimeConfig),
            createDynamicLink(activity, config, runtimeConfig),
            createPinPoint(activity, config, gluBrazePrefs, bus)
        };
        Map<String, IMarketing> handlers = Common.createMap();
        putIfNotNull(handlers, "braze", marketings[0]);
        putIfNotNull(handlers, "penguin", marketings[1]);
        putIfNotNull(handlers, "dynamicLink", marketings[2]);
        putIfNotNull(handlers, "pinpoint", marketings[3]);
        final IBroadcastManger bm;
        // Falls back to a broadcast manager that does nothing when GluBroadcastManager reports it
        // is unsupported.
        if (GluBroadcastManager.isSupported()) {
            bm =  GluBroadcastManager.getInstance(activity.getApplicationContext());
        } else {
            bm = DummyBroadcastManger.INSTANCE;
        }

        SharedPreferences generalMarketingPrefs =
                activity.getApplicationContext().getSharedPreferences(
                        "glu-marketing",
                        Context.MODE_PRIVATE
                );
        MarketingHandler marketingHandler = new MarketingHandler(
                handlers,
                bm,
                gluBrazePrefs,
                generalMarketingPrefs
        );

        // The subscription is made before the link-publishing flags, the cross-promo host and init
        // are applied to the handler.
        GluMarketingEventHandler eventHandler =
            GluMarketingEventHandler.subscribe(
                bus,
                GluEventBus.GLOBAL_TOKEN,
                marketingHandler
            );

        // These flags are applied before init so they are already in effect when the handler
        // starts.
        if (ConfigUtil.getBoolean(map, "disabled.publishInstallFromLink", false)) {
            marketingHandler.disablePublishInstallFromLink();
        }
        if (ConfigUtil.getBoolean(map, "disabled.publishLaunchFromLink", false)) {
            marketingHandler.disablePublishLaunchFromLink();
        }
        eventHandler.crossPromoHost = host;
        marketingHandler.init(activity, eventHandler);

        return marketingHandler;
    }

    /**
     * Returns null when "disabled.urlRouter" is true and leaves the static router untouched;
     * otherwise it builds the host and configures the router around it.
     */
    private GluMarketingCrossPromoHost createCrossPromoHost(Map sdkConfig,
                                                                 GluEventBus gluEventBus,
                                                                 Activity activity) {
        boolean isUrlRouterDisabled = ConfigUtil.getBoolean(sdkConfig, "disabled.urlRouter", false);
        if (!isUrlRouterDisabled) {
            boolean isDebug = ConfigUtil.getBoolean(sdkConfig, "debug.all");
            boolean isUrlRouterInternalDisabled = ConfigUtil.getBoolean(sdkConfig, "disabled.urlRouterInternalAPI", false);
            boolean isUrlRouterExternalDisabled = ConfigUtil.getBoolean(sdkConfig, "disabled.urlRouterExternalAPI", false);
            // The auto-fetch setting is the inverse of its "disabled" flag, so it is on by
            // default.
            boolean autoFetchCrossPromoConfigs = !ConfigUtil.getBoolean(sdkConfig, "disabled.autoFetchCrossPromoConfigs", false);;
            List allowList = ConfigUtil.getList(sdkConfig, "urlRouter.allowList", null);
            // Both cooldowns are in seconds and default to 10 when absent.
            Long crossPromoImpressionCooldown = ConfigUtil.getLong(sdkConfig, "crossPromo.impressionCoolDownInSec", 10L);
            Long crossPromoInstallCheckCooldown = ConfigUtil.getLong(sdkConfig, "crossPromo.installCheckCoolDownInSec", 10L);
            GluMarketingCrossPromoHost gluMarketingCrossPromoHost = new GluMarketingCrossPromoHost(gluEventBus
                    , autoFetchCrossPromoConfigs, crossPromoImpressionCooldown, crossPromoInstallCheckCooldown, isDebug);

            // configure url router
            GluMarketingUrlRouter.setExternalDisabled(isUrlRouterExternalDisabled);
            GluMarketingUrlRouter.setInternalDisabled(isUrlRouterInternalDisabled);
            GluMarketingUrlRouter.init(isDebug,allowList, activity, gluMarketingCrossPromoHost);

            String apkName = activity.getPackageName();
            // The package name is added as the "appID" query parameter on routed links.
            GluMarketingUrlRouter.setQuery(apkName, "appID");

            String userId = StringStore.get(StringStore.Key.USER_ID);
            // "userID" is added only when a non-empty user ID is stored.
            if (userId != null && !userId.isEmpty()) {
                GluMarketingUrlRouter.setQuery(userId, "userID");
            }

            Map crossPromoPlacementMapping = ConfigUtil.getMap(sdkConfig, "crossPromoPlacementMapping", null);
            if (!(crossPromoPlacementMapping == null)) {
                gluMarketingCrossPromoHost.updateLinkInfo(crossPromoPlacementMapping);
            }

            // Signalled only after any placement mapping has been loaded into the host.
            gluMarketingCrossPromoHost.signalCrossPromoIsReady();
            return gluMarketingCrossPromoHost;
        }
        return null;
    }

    /**
     * Penguin is turned off when either the "profileService" or the "penguin" flag is set.
     */
    private IMarketing createPenguin(
            Activity activity,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig
    ) {
        Map<String, Object> map = configDisabled(config);
        boolean disabled = ConfigUtil.getBoolean(map, "profileService")
                || ConfigUtil.getBoolean(map, "penguin");
        if (!disabled) {
            PenguinImpl marketing = new PenguinImpl();
            YLoggers.sdkConfiguration(
                    mLog,
                    "penguin", "l",
                    "gluMarketing", "enabled", true
            );
            return marketing;
        } else {

            YLoggers.sdkConfiguration(
                    mLog,
                    "penguin", "l",
                    "gluMarketing", "enabled", false
            );
            return new DummyMarketing();
        }
    }

    private IMarketing createPinPoint(
            Activity activity,
            Map<String, Object> config,
            SharedPreferences gluBrazePrefs,
            GluEventBus eventBus) {

        // clear the cached Pinpoint values before configuring
        Map<String, Object> map = configDisabled(config);
        // Pinpoint requires API level 16 (JELLY_BEAN) or later.
        boolean apiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        // The removals run on every path, including the disabled and unsupported ones, so no
        // values from an earlier config are left in the shared preferences.
        SharedPreferencesUtil.removeCachedValue(gluBrazePrefs, "pinpoint.identityPoolId");
        SharedPreferencesUtil.removeCachedValue(gluBrazePrefs, "pinpoint.region");
        SharedPreferencesUtil.removeCachedValue(gluBrazePrefs, "pinpoint.appId");

        if (ConfigUtil.getBoolean(map, "pinpoint")) {
            YLoggers.sdkConfiguration(
                    mLog,
                    "pinpoint", "l",
                    "gluMarketing", "enabled", false
            );
            return new DummyMarketing();
        } else if (!apiSupported) {
            YLoggers.sdkConfiguration(
                    mLog,
                    "pinpoint", "l",
                    "gluMarketing", "enabled", false,
                    "DISABLE", "API",
                    "v", Build.VERSION.SDK_INT
            );
            return new DummyMarketing();
        } else {
            Map<String, Object> pinConfig = configSdk(config);
            IMarketing marketing = new PinpointImpl(activity, pinConfig, gluBrazePrefs, eventBus);
            YLoggers.sdkConfiguration(
                    mLog,
                    "pinpoint", "l",
                    "gluMarketing", "enabled", true
            );
            return marketing;
        }
    }

    /**
     * The checks run in a fixed order (disabled flag, then API level, then key), so a missing API
     * key throws only when Braze is both enabled and supported.
     */
    private IMarketing createBraze(
            Activity activity,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig,
            SharedPreferences gluBrazePrefs) {

        Map<String, Object> map = configDisabled(config);
        boolean apiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        String apiKey = ConfigUtil.getString(configSdk(config), "braze.apiKey");

        if (ConfigUtil.getBoolean(map, "braze")) {
            YLoggers.sdkConfiguration(
                    mLog,
                    "braze", "l",
                    "gluMarketing", "enabled", false
            );
            return new DummyMarketing();
        } else if (!apiSupported) {
            YLoggers.sdkConfiguration(
                    mLog,
                    "braze", "l",
                    "gluMarketing", "enabled", false,
                    "DISABLE", "API",
                    "v", Build.VERSION.SDK_INT
            );
            return new DummyMarketing();
        } else if (TextUtils.isEmpty(apiKey)) {
            // This exception propagates through createMarketingImpl to doCreateQueuingMarketing,
            // which destroys the queue before rethrowing.
            throw new IllegalArgumentException("Braze API key is null or empty.");
        } else {
            String endpoint = ConfigUtil.getString(configSdk(config), "braze.apiEndpoint");
            String senderID = ConfigUtil.getString(configSdk(config), "fcm.senderID");
            boolean isDebugEnabled = ConfigUtil.getBoolean(configSdk(config), "debug.all");
            IMarketing marketing = new BrazeImpl(
                    activity,
                    apiKey,
                    endpoint,
                    senderID,
                    gluBrazePrefs,
                    isDebugEnabled
            );
            YLoggers.sdkConfiguration(
                    mLog,
                    "braze", "l",
                    "gluMarketing", "enabled", true
            );
            return marketing;
        }
    }

    private IMarketing createDynamicLink(
            Activity activity,
            Map<String, Object> config,
            Map<String, Object> runtimeConfig
    ) {

        // Unlike Braze and Pinpoint, there is no API-level check here, only the disable flag.
        if (ConfigUtil.getBoolean(configDisabled(config), "dynamicLink")) {
            YLoggers.sdkConfiguration(
                    mLog,
                    "dynamicLink", "l",
                    "gluMarketing", "enabled", false
            );
            return new DummyMarketing();
        }

        String type = ConfigUtil.getString(configSdk(config), "dynamicLink.type");
        DynamicLinkImpl marketing = new DynamicLinkImpl(activity, type);
        // Only deep links whose "host" is one of these three values are allowed; the map is built
        // with a double-brace anonymous HashMap subclass.
        marketing.whitelistDeepLinks(new HashMap<String, List<String>>() {{
            put("host", Arrays.asList("purchaseIAP", "showConsent", "showOfferwall"));
        }});
        YLoggers.sdkConfiguration(
                mLog,
                "dynamicLink", "l",
                "gluMarketing", "enabled", true
        );
        return marketing;
    }
}
