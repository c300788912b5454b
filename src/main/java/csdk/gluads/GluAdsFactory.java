/*
 * Builds the advertising object the app talks to from a JSON config plus a runtime map, returning
 * a QueuingAdvertising at once and filling it in later on a background thread. createAdvertising
 * either asks the event bus for a fresh config or uses the local one, and then hands off to
 * doCreateQueuingAdvertising, which points the queue at the result of doCreateAdvertising or
 * destroys the queue on failure. doCreateAdvertising picks a mediation path, starts the SDKs it
 * needs, and collects per-component handlers from the create…OrDie methods into an
 * AdvertisingImpl. A KillSwitch and a CustomSettings are shared across those calls, and the Tapjoy
 * connect state in CustomSettings must be created before the offer wall manager registers on it.
 * The finished implementation is wrapped in proxies before it is returned.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import csdk.gluads.eventbus.ConfigGetterEventHandler;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.AdvertisingProxy;
import csdk.gluads.impl.DisabledException;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.IllegalConfigurationException;
import csdk.gluads.impl.QueuingAdvertising;
import csdk.gluads.impl.SuppressionRulesProxy;
import csdk.gluads.ironsource.EAIronSource;
import csdk.gluads.max.EAMax;
import csdk.gluads.tapjoy.TapjoyConnectState;
import csdk.gluads.tapjoy.TapjoyOfferWallManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.DeviceUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.broadcastmanager.DummyBroadcastManger;
import csdk.gluads.util.broadcastmanager.GluBroadcastManager;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import io.bidmachine.BidMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;

public class GluAdsFactory {
    /**
     * Consent values passed to Tapjoy and BidMachine when GDPR applies, chosen by
     * PrivacyStatus.hasConsent.
     */
    private static final String CONSENT_NO = "0";
    private static final String CONSENT_YES = "1";

    /**
     * Thin delegates to ConfigUtil that return sub-maps of the config; the rest of the class reads
     * its sdk keys, component choices and disabled flags through them.
     */
    private static Map<String, Object> configSdk(Map<String, Object> config) {
        return ConfigUtil.configSdk(config);
    }

    private static Map<String, Object> configComponents(Map<String, Object> config) {
        return ConfigUtil.configComponents(config);
    }

    public static Map<String, Object> configDisabled(Map<String, Object> config) {
        return ConfigUtil.configDisabled(config);
    }

    /**
     * Returns a future that has already failed with DisabledException; it fills KillSwitch fields
     * and is returned by the SDK setup methods when a network is turned off.
     */
    public static Future<?> disabledFuture() {
        return Futures.failed(new DisabledException());
    }

    /**
     * Builds the per-component id by upper-casing the component's first letter, so sdk "max" with
     * component "interstitial" gives "maxInterstitial". The result is true if either the whole sdk
     * ("max") or that id is flagged in the disabled map. A null or empty component checks the sdk
     * name twice.
     */
    private static boolean isComponentDisabled(Map<String, Object> config, String sdk, String component) {
        String componentId = sdk + ((component != null && component.length() > 0)
                ? component.substring(0, 1).toUpperCase(Locale.US) + component.substring(1)
                : "");
        Map<String, Object> disabled = configDisabled(config);
        return ConfigUtil.getBoolean(disabled, sdk)
                || ConfigUtil.getBoolean(disabled, componentId);
    }

    /**
     * The create…OrDie methods return null for missing or unsupported components, so this keeps
     * the handler map to components that were actually built.
     */
    private static void putIfNotNull(final Map<String, IAdvertising> handlers, final String adType, final IAdvertising adInstance) {
        if (adInstance != null) {
            handlers.put(adType, adInstance);
        }
    }

    /**
     * The list order decides the wrapping: wireProxies makes the first element the outermost
     * layer, the one the caller reaches first.
     */
    private static List<AdvertisingProxy> createProxies(
            final Callable<Activity> activityGetter,
            final Map<String, Object> config,
            final Long initializationTimestamp) {
        return Arrays.asList(new SuppressionRulesProxy(activityGetter, config, initializationTimestamp));
    }

    /**
     * Walks the list from last to first, giving each proxy the current object and then making that
     * proxy the new current object. With [A, B], B wraps adv, A wraps B, and A is returned.
     */
    private static IAdvertising wireProxies(IAdvertising adv, List<AdvertisingProxy> proxies) {
        for (int i = proxies.size() - 1; 0 <= i; --i) {
            AdvertisingProxy proxy = proxies.get(i);
            proxy.init(adv);
            adv = proxy;
        }
        return adv;
    }

    /**
     * When "csdk.gluAds.disabled.eventBus" is true, the disconnected bus is used; otherwise the
     * shared one is used. It is re-read wherever a bus is needed, so every caller gets the same
     * choice for one config.
     */
    private static GluEventBus eventBus(Map<String, Object> config) {
        return ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.eventBus", false)
                ? GluEventBus.DISCONNECTED
                : GluEventBus.SHARED;
    }

    /**
     * The order matters: doCreateAdvertising scans these types in this order and stops at the
     * first mediation match, so the rewardedInterstitial entry decides before interstitial. A
     * fresh list is built on each call.
     */
    private static List<String> componentTypes() {
        List<String> componentTypes = new ArrayList<>();
        componentTypes.add("rewardedInterstitial");
        componentTypes.add("interstitial");
        componentTypes.add("offerWall");
        componentTypes.add("banner");

        return componentTypes;

    }

    //**********************************************************************************************
    //
    //  P R I V A T E   I N S T A N C E   S T U F F
    //
    //**********************************************************************************************
    private final YLogger log = YLoggerFactory.getLogger(getClass());

    /**
     * Checks its arguments and parses jsonConfig synchronously, so a malformed initial config is
     * thrown to the caller. A later failure only destroys the returned queue. tInitialized is
     * taken here, before any waiting, and is later passed to the suppression proxy. The returned
     * QueuingAdvertising is usable at once, while the real implementation is built on a separate
     * thread.
     */
    public IAdvertising createAdvertising(final Callable<Activity> activityGetter, String jsonConfig, Map<String, Object> runtimeConfig) {
        YLoggers.sdkVersion(log, "gluAds", "7.3.0-37391b5");

        Common.require(activityGetter != null, "activityGetter can't be null.");
        Common.require(jsonConfig != null, "jsonConfig can't be null.");
        final long tInitialized = System.currentTimeMillis();

        final Map<String, Object> runtimeConfigCopy = Common.shallowClone(runtimeConfig);

        final QueuingAdvertising ret = new QueuingAdvertising();

        // Callback handed to the config getter with a config string and its source. Each call
        // parses on a new thread and builds into the same queuing object.
        IAction2<String, String> l = new IAction2<String, String>() {
            @Override
            public void apply(final String conf, final String source) {
                log.d("CONFIG.RECONFIGURE", "sdk", "gluAds",
                        "source", (source == null)
                                ? null
                                : source.toUpperCase(Locale.US));

                new Thread() {
                    @Override
                    public void run() {
                        Map<String, Object> config;
                        try {
                            config = JsonUtil.parseJsonObject(conf);
                        } catch (JSONException e) {
                            // A malformed config that arrives later destroys the queuing object,
                            // so queued calls are not left waiting for a delegate.
                            log.d("CONFIG.RECONFIGURE", "sdk", "gluAds", "error", String.valueOf(e));
                            ret.destroy();
                            return;
                        }
                        doCreateQueuingAdvertising(ret, activityGetter, config, runtimeConfigCopy, tInitialized);
                    }
                }.start();

            }
        };
        // The parsed map is serialized again, and that JSON is what the config getter receives.
        // cfg itself is used directly when no bus update happens.
        final String cnf;
        final Map<String, Object> cfg;
        try {
            cfg = JsonUtil.parseJsonObject(jsonConfig);
            cnf = JsonUtil.toJson(cfg);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        // The timeout is read in seconds and converted to milliseconds. The 5.0 default gives 5000
        // ms, and 2.5 gives 2500. The long cast drops any fraction below a millisecond.
        boolean disabledUpdate = ConfigUtil.getBoolean(cfg, "csdk.gluAds.disabled.configUpdate", false);
        double configUpdateTimeout = ConfigUtil.getDouble(cfg, "csdk.gluAds.configUpdate.timeoutInSec", 5.0);
        long configUpdateTimeoutInMilliseconds = (long) (configUpdateTimeout * 1000.0);
        GluEventBus eventBus = eventBus(cfg);

        // The build waits for a config from the bus only when the bus is connected and updates are
        // not disabled. The build then happens inside the callback l. Otherwise it starts right
        // away from the local config on a new thread.
        if (eventBus.isConnected() && !disabledUpdate) {
            ConfigGetterEventHandler configGetter = ConfigGetterEventHandler.subscribe(eventBus, GluEventBus.GLOBAL_TOKEN, l, cnf);
            configGetter.requestConfig(configUpdateTimeoutInMilliseconds);
        } else {
            log.d("CONFIG.RECONFIGURE", "sdk", "gluAds", "source", "APP-NO-EB");
            new Thread() {
                @Override
                public void run() {
                    doCreateQueuingAdvertising(ret, activityGetter, cfg, runtimeConfigCopy, tInitialized);
                }
            }.start();
        }

        return ret;
    }

    /**
     * Any RuntimeException from the build destroys the queue and is then rethrown. This runs on
     * the background thread, so the exception ends that thread rather than reaching
     * createAdvertising's caller.
     */
    private void doCreateQueuingAdvertising(QueuingAdvertising ret, Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, long tInitialized) {
        try {
            ret.delegateTo(doCreateAdvertising(activityGetter, config, runtimeConfig, tInitialized));
        } catch (RuntimeException e) {
            ret.destroy();
            throw Common.propagate(e);
        }
    }

    /**
     * Creates the real implementation. The global disable flag and a disabled API level each
     * return a DummyAdvertising before any SDK, context or handler work is done.
     */
    private IAdvertising doCreateAdvertising(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, long tInitialized) {

        if (ConfigUtil.getBoolean(config, "csdk.disabled.gluAds")) {
            YLoggers.sdkConfiguration(log, "gluAds", "enabled", false);
            return new DummyAdvertising();
        }

        if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "gluAds", "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            return new DummyAdvertising();
        }

        final Context context = Common.call(activityGetter).getApplicationContext();
        final boolean isTablet = DeviceUtil.isTablet(context);

        KillSwitch killSwitch = new KillSwitch();
        DebugSettings debugSettings = new DebugSettings();
        // "debug.all" drives the toast flag, and that same flag is later passed as isDebug to
        // Tapjoy and to the other SDK setups.
        debugSettings.isToastEnabled = ConfigUtil.getBoolean(configSdk(config), "debug.all");

        if (ConfigUtil.getBoolean(configSdk(config), "disabled.callTracking", false)) {
            GluAdsNativeBridge.disableCallTracking();
        }

        final CustomSettings customSettings = new CustomSettings();

        // Falls back to the dummy broadcast manager when GluBroadcastManager reports it is
        // unsupported.
        IBroadcastManger broadcastManger = GluBroadcastManager.isSupported()
                ? GluBroadcastManager.getInstance(Common.call(activityGetter).getApplicationContext())
                : DummyBroadcastManger.INSTANCE;

        final AdvertisingImpl impl = new AdvertisingImpl(broadcastManger, context);

        // The default is true, so privacy flags from the runtime config are used only when the sdk
        // config sets "disabled.privacyFlagsInRTConfig" to false. Otherwise privacyStatus stays
        // null.
        final boolean usePrivacyFlagsInRtc = !ConfigUtil.getBoolean(configSdk(config), "disabled.privacyFlagsInRTConfig", true);

        final PrivacyStatus privacyStatus;
        if (usePrivacyFlagsInRtc) {
            // Missing runtime keys default to "no regulation applies" with consent granted:
            // gdprApplies, ccpaApplies, ccpaOptOut and underAgeUser are false, and hasConsent is
            // true.
            boolean gdprApplies = ConfigUtil.getBoolean(runtimeConfig, "gdprApplies", false);
            boolean hasConsent = ConfigUtil.getBoolean(runtimeConfig, "hasConsent", true);
            boolean ccpaApplies = ConfigUtil.getBoolean(runtimeConfig, "ccpaApplies", false);
            boolean ccpaOptOut = ConfigUtil.getBoolean(runtimeConfig, "ccpaOptOut", false);
            boolean underAgeUser = ConfigUtil.getBoolean(runtimeConfig, "underAgeUser", false);

            privacyStatus = new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser);
        } else {
            privacyStatus = null;
        }

        final LoadingScreen loadingScreen = new LoadingScreen();
        boolean offerWallLoadingIndicator = !ConfigUtil.getBoolean(configSdk(config), "disabled.offerWallLoadingIndicator", false);

        // The loading screen needs the activity, so it is initialized on the UI thread. A failure
        // there is logged under the offerWall component and rethrown inside the task.
        if (offerWallLoadingIndicator) {
            Common.runOnUIThread(new FutureTask<Object>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        loadingScreen.initialize(activityGetter);
                    } catch (Throwable e) {
                        YLoggers.sdkConfigurationError(log, "offerWall", "l", "gluAds", "e", e);
                        throw e;
                    }
                    return null;
                }
            }));
        }

        // The in-app message indicator also requires the offer wall indicator, because only then
        // is loadingScreen initialized. When it is off, onInit receives null instead of the
        // screen.
        final boolean inAppMessageAdLoadingIndicator = offerWallLoadingIndicator && !ConfigUtil.getBoolean(configSdk(config), "disabled.inAppMessageAdLoadingIndicator", false);

        // The first component type configured with a mediation SDK decides which one is set up.
        final Map<String, Object> componentIds = configComponents(config);

        boolean useEA = false;

        boolean max = false;

        // For example, rewardedInterstitial "max" with interstitial "ironSource" selects the max
        // path, because rewardedInterstitial is checked first. Values such as "tapjoy" match
        // neither test and do not stop the scan. If nothing matches, both flags stay false.
        for (String componentType : componentTypes()) {
            String componentId = ConfigUtil.getString(componentIds, componentType);
            if (TextUtils.equals(componentId, "ironSource")) {
                useEA = true;
                break;
            }

            if (TextUtils.equals(componentId, "appLovin") || TextUtils.equals(componentId, "max") || TextUtils.equals(componentId, "moPub")) {
                max = true;
                break;
            }

        }

        Map<String, IAdvertising> componentHandlers = Common.createMap();

        // On the ironSource path Tapjoy is never connected. Its kill switch holds a failed future,
        // and a fresh connect state is created here so that createTapjoyOfferWallManager can still
        // register a listener on it. The kill switch is filled before the component managers are
        // created.
        if (useEA) {
            killSwitch.ironSourceEnabled = EAIronSource.createIronSource(activityGetter, config, debugSettings.isToastEnabled, privacyStatus, impl, true);
            killSwitch.tapjoyEnabled = disabledFuture();
            customSettings.tapjoyConnectState = new TapjoyConnectState();
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(Common.call(activityGetter), "tapjoy", "disabled", null, impl);

            final IAdvertising interstitialOrDie = createInterstitialOrDie(activityGetter, config, killSwitch, debugSettings, isTablet, customSettings);
            final IAdvertising rewardedInterstitialOrDie = createRewardedInterstitialOrDie(activityGetter, config, runtimeConfig, killSwitch, debugSettings, isTablet, customSettings);
            final IAdvertising offerWallOrDie = createOfferWallOrDie(activityGetter, config, runtimeConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings);

            putIfNotNull(componentHandlers, "interstitial", interstitialOrDie);
            putIfNotNull(componentHandlers, "rewardedInterstitial", rewardedInterstitialOrDie);
            putIfNotNull(componentHandlers, "offerWall", offerWallOrDie);
        } else if (max) {
            // createTapjoy runs before createOfferWallOrDie because it creates the
            // tapjoyConnectState that the offer wall manager listens on.
            killSwitch.appLovinEnabled = EAMax.createMAX(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);
            killSwitch.tapjoyEnabled = createTapjoy(activityGetter, config, runtimeConfig, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);

            IAdvertising interstitialOrDie = createInterstitialOrDie(activityGetter, config, killSwitch, debugSettings, isTablet, customSettings);
            putIfNotNull(componentHandlers, "interstitial", interstitialOrDie);

            final IAdvertising rewardedInterstitialOrDie = createRewardedInterstitialOrDie(activityGetter, config, runtimeConfig, killSwitch, debugSettings, isTablet, customSettings);
            putIfNotNull(componentHandlers, "rewardedInterstitial", rewardedInterstitialOrDie);

            final IAdvertising offerWallOrDie = createOfferWallOrDie(activityGetter, config, runtimeConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings);
            putIfNotNull(componentHandlers, "offerWall", offerWallOrDie);
        } else if (TextUtils.equals(ConfigUtil.getString(componentIds, "offerWall"), "tapjoy")) {
            final IAction1<PrivacyStatus> action = new IAction1<PrivacyStatus>() {
                @Override
                public void apply(PrivacyStatus privacyStatus) {
                }
            };
            for (String adNetwork : Consts.SDK_ARRAY_AD_NETWORKS) {
                AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, adNetwork, "disabled", action, impl);
            }
            killSwitch.tapjoyEnabled = createTapjoy(activityGetter, config, runtimeConfig, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);
            IAdvertising offerWallOrDie = createOfferWallOrDie(activityGetter, config, runtimeConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings);
            putIfNotNull(componentHandlers, "offerWall", offerWallOrDie);
        }

        // Both native ad checks read the same "nativeAd" value, so at most one of anzu and
        // bidStack can match. Each check can also be switched off by its own disabled flag.
        final Map<String, Object> disabledAdNetworks = configDisabled(config);

        if (!ConfigUtil.getBoolean(disabledAdNetworks, "anzu")) {
            String componentId = ConfigUtil.getString(componentIds, "nativeAd");
            if (TextUtils.equals(componentId, "anzu")) {

                EAAnzu.createAnzu(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);

                putIfNotNull(componentHandlers, "nativeAd", EAAnzu.createNativeAdManager(activityGetter, config, debugSettings.isToastEnabled));
            }
        }

        if (!ConfigUtil.getBoolean(disabledAdNetworks, "bidStack")) {
            String componentId = ConfigUtil.getString(componentIds, "nativeAd");
            if (TextUtils.equals(componentId, "bidStack")) {

                EABidStack.initBidStack(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyStatus, impl);

                putIfNotNull(componentHandlers, "nativeAd", EABidStack.createNativeAdManager(activityGetter, config, debugSettings.isToastEnabled));

            }
        }

        // The handlers are set before initialize, so the init callback runs with the components
        // already registered.
        impl.setComponentHandlers(componentHandlers);
        YLoggers.sdkConfiguration(log, "gluAds", "handlers", componentHandlers.keySet());

        //
        // In ConfigSDK
        //
        String rewardedInterstitialID = ConfigUtil.getString(configComponents(config), "rewardedInterstitial");
        Map<String, Object> backupRewardsConfig = ConfigUtil.getMap(configSdk(config), rewardedInterstitialID + ".rewards", Collections.<String, Object>emptyMap());
        Map<String, Object> backupFrequencyConfig = ConfigUtil.getMap(configSdk(config), "frequency", Collections.<String, Object>emptyMap());

        // The event handler is subscribed on the bus chosen by the same disabled.eventBus flag.
        // Auto rules-tag fetch and impression mapping are on unless their disabled flags are true.
        final GluAdsEventHandler eventHandler = GluAdsEventHandler.subscribe(eventBus(config), GluEventBus.GLOBAL_TOKEN, impl);

        if (!ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.autoFetchRulesTagOnShow", false))
            eventHandler.enableAutoRulesTagFetchOnShow();

        if (!ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.xpv2ImpressionMapping", false))
            eventHandler.enableImpressionMapping();

        // impl.initialize receives an init action, a destroy action and the handler. On init, the
        // handler reports the SDK version and the optional loading screen, then requests reward
        // and rules configs, passing the backup JSON built above.
        impl.initialize(new Runnable() {
                            @Override
                            public void run() {
                                eventHandler.onInit("7.3.0-37391b5", inAppMessageAdLoadingIndicator ? loadingScreen : null);
                                eventHandler.requestRewardConfig(JsonUtil.toJson(backupRewardsConfig));
                                eventHandler.requestRulesConfig(JsonUtil.toJson(backupFrequencyConfig), null);
                            }
                        },
                new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.onDestroy();
                    }
                }, eventHandler);

        // Pushes the runtime privacy flags only when they were read. Otherwise privacyStatus is
        // null and is not sent.
        if (usePrivacyFlagsInRtc) {
            impl.internal_updatePrivacyStatus(privacyStatus);
        }

        // The default is true, so the runtime "userIdentifier" is applied only when the config
        // sets "csdk.gluAds.disabled.setUIDFromRTConf" to false and the identifier is present.
        boolean setUIDFromRTConf = !ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.setUIDFromRTConf", true);
        String uid = ConfigUtil.getString(runtimeConfig, "userIdentifier");

        if (setUIDFromRTConf && uid != null) {
            impl.setUserIdentifier(uid, null);
        }

        // The caller receives the outermost proxy, not impl itself.
        return wireProxies(impl, createProxies(activityGetter, config, tInitialized));
    }

    /**
     * Returns null when no interstitial is configured or the value is unsupported. It throws
     * IllegalConfigurationException when the chosen network is disabled, which makes
     * doCreateQueuingAdvertising destroy the queue. Disabled map {"maxInterstitial": true} or
     * {"max": true} throws for "max", "appLovin" and "moPub".
     */
    private IAdvertising createInterstitialOrDie(final Callable<Activity> activityGetter, Map<String, Object> config, KillSwitch killSwitch, DebugSettings debugSettings, boolean isTablet, CustomSettings customSettings) {
        String value = ConfigUtil.getString(configComponents(config), "interstitial");
        if (TextUtils.isEmpty(value)) {
            YLoggers.componentConfiguration(log, "interstitial", "enabled", false);
            return null;
        }

        if (TextUtils.equals(value, "ironSource")) {
            if (isComponentDisabled(config, "ironSource", "interstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            }
            return EAIronSource.createIronSourceInterstitialManager(activityGetter, config, isTablet);

        } else if (TextUtils.equals(value, "max") || TextUtils.equals(value, "appLovin") || TextUtils.equals(value, "moPub")) {
            if (isComponentDisabled(config, "max", "interstitial")) {
                throw new IllegalConfigurationException("max is disabled.");
            }

            GluEventBus eventBus = eventBus(config);
            if (eventBus == GluEventBus.DISCONNECTED || ConfigUtil.getBoolean(configDisabled(config), "rewardedInterstitialCrossPromoBlocked", false)) {
                // No event bus when it is disconnected or cross promo is blocked.
                eventBus = null;
            }

            // The bus passed on is null when it is disconnected or when
            // "rewardedInterstitialCrossPromoBlocked" is set.
            return EAMax.createInterstitialManager(activityGetter, config, isTablet, eventBus);

        }

        YLoggers.componentConfiguration(log, "interstitial", "l", "gluAds", "i", "unsupportedType", "v", value);
        return null;
    }

    /**
     * Handles "max", "appLovin" and "moPub" like the interstitial version, but checks two ids.
     * "maxRewardedInterstitial" and "appLovinRewardedInterstitial", or the whole "max" or
     * "appLovin" sdk, each make it throw.
     */
    private IAdvertising createRewardedInterstitialOrDie(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, KillSwitch killSwitch, DebugSettings debugSettings, boolean isTablet, CustomSettings customSettings) {
        String value = ConfigUtil.getString(configComponents(config), "rewardedInterstitial");
        if (TextUtils.isEmpty(value)) {
            YLoggers.componentConfiguration(log, "rewardedInterstitial", "enabled", false);
            return null;
        }

        if (TextUtils.equals(value, "ironSource")) {
            if (isComponentDisabled(config, "ironSource", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            }
            return EAIronSource.createIronSourceRewardedInterstitialManager(activityGetter, config, isTablet);

        } else if (TextUtils.equals(value, "max") || TextUtils.equals(value, "appLovin") || TextUtils.equals(value, "moPub")) {
            if (isComponentDisabled(config, "max", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("MAX is disabled.");
            }
            if (isComponentDisabled(config, "appLovin", "rewardedInterstitial")) {
                throw new IllegalConfigurationException("appLovin is disabled.");
            }

            GluEventBus eventBus = eventBus(config);
            if (eventBus == GluEventBus.DISCONNECTED || ConfigUtil.getBoolean(configDisabled(config), "rewardedInterstitialCrossPromoBlocked", false)) {
                // No event bus when it is disconnected or cross promo is blocked.
                eventBus = null;
            }

            return EAMax.createRVManager(activityGetter, config, isTablet, eventBus);

        }

        YLoggers.componentConfiguration(log, "rewardedInterstitial", "l", "gluAds", "i", "unsupportedType", "v", value);
        return null;
    }

    /**
     * The disabled check always uses the tapjoy ids ("tapjoy" or "tapjoyOfferWall"), whatever the
     * value. "tapjoy", "moPub" and "fyber" all build the Tapjoy manager. Unlike the other
     * components, an unsupported value throws rather than returning null.
     */
    private IAdvertising createOfferWallOrDie(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, KillSwitch killSwitch, DebugSettings debugSettings, boolean isTablet, LoadingScreen loadingScreen, CustomSettings customSettings) {
        String value = ConfigUtil.getString(configComponents(config), "offerWall");
        if (TextUtils.isEmpty(value) || isComponentDisabled(config, "tapjoy", "offerWall")) {
            YLoggers.componentConfiguration(log, "offerWall", "enabled", false);
            return null;
        }

        if (TextUtils.equals(value, "tapjoy") || TextUtils.equals(value, "moPub") || TextUtils.equals(value, "fyber")) {
            YLoggers.componentConfiguration(log, "offerWall", "l", "gluAds", "v", value);
            return createTapjoyOfferWallManager(activityGetter, config, runtimeConfig, loadingScreen, isTablet, customSettings);
        }

        YLoggers.componentConfigurationError(log, "offerWall", "l", "gluAds", "e", "unsupportedType", "v", value);
        throw new IllegalConfigurationException("Unsupported offerWall type: " + value + ".");
    }

    /**
     * Any non-empty banner value is logged as an unsupported type, and null is returned in every
     * case.
     */
    private IAdvertising createBannerOrDie(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, KillSwitch killSwitch, DebugSettings debugSettings, boolean isTablet, CustomSettings customSettings) {
        String value = ConfigUtil.getString(configComponents(config), "banner");
        if (TextUtils.isEmpty(value)) {
            YLoggers.componentConfiguration(log, "banner", "enabled", false);
            return null;
        }

        YLoggers.componentConfiguration(log, "banner", "l", "gluAds", "i", "unsupportedType", "v", value);
        return null;
    }

    //********************************************
    //   Tapjoy Offer Wall Manager
    //********************************************
    private IAdvertising createTapjoyOfferWallManager(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, LoadingScreen loadingScreen, boolean isTablet, CustomSettings customSettings) {
        if (!AdvertisingUtil.isAPIEnabled()) {
            return new DummyAdvertising();
        }

        Map<String, Object> offerWallPlacementMapping = ConfigUtil.getConfigMapVariant(configSdk(config), "tapjoy.offerWallPlacementMapping", isTablet, null);
        if (Common.isEmpty(offerWallPlacementMapping)) {
            throw new IllegalConfigurationException("Tapjoy does not have offer wall placement mapping.");
        }

        // The "*" entry is taken out and used as the target placement. For example,
        // {"*":"A","store":"B"} gives targetPlacement "A" and mapping {"store":"B"}. Without "*",
        // targetPlacement is null.
        Map<String, String> placementMapping = Common.mapSSFromConfig(offerWallPlacementMapping);
        String targetPlacement = placementMapping.remove("*");
        TapjoyOfferWallManager offerWall = new TapjoyOfferWallManager(activityGetter, placementMapping, targetPlacement, loadingScreen);
        // Needs customSettings.tapjoyConnectState to have been created by createTapjoy or by the
        // ironSource branch; otherwise there is no state to register on.
        customSettings.tapjoyConnectState.setListener(offerWall);

        return offerWall;
    }

    //********************************************
    //   Tapjoy
    //********************************************
    private Future<?> createTapjoy(final Callable<Activity> activityGetter, Map<String, Object> config, Map<String, Object> runtimeConfig, final CustomSettings customSettings, final boolean isDebug, final PrivacyStatus privacyStatus, final AdvertisingImpl impl) {
        log.d("SDK.VERSION", "tapjoy", Tapjoy.getVersion());

        Map<String, Object> disabledAdNetworkInfo = configDisabled(config);
        final String sdkKey = ConfigUtil.getString(configSdk(config), "tapjoy.sdkKey");
        final Activity activity = Common.call(activityGetter);

        customSettings.tapjoyConnectState = new TapjoyConnectState();

        if (ConfigUtil.getBoolean(disabledAdNetworkInfo, "tapjoy")) {
            YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", false);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return disabledFuture();
        }

        if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return disabledFuture();
        }
        impl.updatePrivacyStage("tapjoy", "started");
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                activity,
                "tapjoy",
                "added", new IAction1<PrivacyStatus>() {
                    @Override
                    public void apply(PrivacyStatus privacyStatus) {

                        // Applied with the current privacy status. Consent is set only when GDPR
                        // applies. The US privacy string is one of two values chosen by ccpaOptOut
                        // when CCPA applies, and "1---" otherwise. The under-age flag drives both
                        // the consent-age setting and the advertising ID opt-out.
                        TJPrivacyPolicy tapjoyPrivacyPolicy = Tapjoy.getPrivacyPolicy();
                        if (privacyStatus.gdprApplies) {
                            log.d("GDPR.APPLIES", "tapjoy", "No getter provided by the SDK.");
                            log.d("ADS.CONSENT", "tapjoy", "No getter provided by the SDK.");
                            String consentString = privacyStatus.hasConsent ? CONSENT_YES : CONSENT_NO;
                            tapjoyPrivacyPolicy.setUserConsent(consentString);
                        }

                        if (privacyStatus.ccpaApplies) {
                            String optOutFlag = privacyStatus.ccpaOptOut ? "1YY-" : "1YN-";
                            tapjoyPrivacyPolicy.setUSPrivacy(optOutFlag);
                            if (isDebug) {
                                log.d("CCPA", "l", "tapjoy", "optOut", "No getter provided by the SDK.");
                            }
                        } else {
                            tapjoyPrivacyPolicy.setUSPrivacy("1---");
                        }

                        // Under-age users are flagged and opted out of the advertising ID.
                        tapjoyPrivacyPolicy.setBelowConsentAge(privacyStatus.underAgeUser);
                        Tapjoy.optOutAdvertisingID(activity, privacyStatus.underAgeUser);
                    }
                },
                impl);

        final Futures.SettableFuture ret = Futures.settable();

        if (TextUtils.isEmpty(sdkKey)) {
            // Without an SDK key there is nothing to connect, so Tapjoy is reported as ready.
            ret.set("tapjoy");
        } else {
            // Tapjoy logging follows the same debug flag that is later passed to setDebugEnabled.
            final Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", isDebug);

            // The connect runs on the UI thread. The state stays true while connecting, and each
            // callback resets it and drops the listener, whether it succeeded or failed.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Mark the connection as in progress.
                    customSettings.tapjoyConnectState.set(true);

                    Tapjoy.connect(activity, sdkKey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            YLoggers.sdkConfiguration(log, "tapjoy", "l", "gluAds", "enabled", true);
                            // The future is completed before the session starts. On failure, the
                            // future instead fails with an exception that is also logged.
                            ret.set("tapjoy");

                            Tapjoy.setDebugEnabled(isDebug);
                            Tapjoy.setActivity(activity);
                            Tapjoy.startSession();

                            log.d("TAPJOY.CONNECT", "l", "tapjoy", "m", false);
                            customSettings.tapjoyConnectState.set(false);
                            customSettings.tapjoyConnectState.setListener(null);
                        }

                        @Override
                        public void onConnectFailure() {
                            Exception e = new Exception("Tapjoy SDK is not initialized.");
                            YLoggers.sdkConfigurationError(log, "tapjoy", "l", "gluAds", "e", e);
                            ret.setException(e);

                            log.d("TAPJOY.CONNECT", "l", "tapjoy", "m", false);
                            customSettings.tapjoyConnectState.set(false);
                            customSettings.tapjoyConnectState.setListener(null);
                        }
                    });
                }
            });
        }
        return ret;
    }

    //********************************************
    //   BidMachine
    //********************************************
    private Future<?> createBidMachine(final Callable<Activity> activityGetter, final Context context, Map<String, Object> config, final boolean isTestMode, final PrivacyStatus privacyStatus, final AdvertisingImpl impl) {
        final String sellerId = ConfigUtil.getString(configSdk(config), "bidMachine.sellerId");

        Map<String, Object> disabledAdNetworkInfo = configDisabled(config);

        if (ConfigUtil.getBoolean(disabledAdNetworkInfo, "bidMachine")) {
            YLoggers.sdkConfiguration(log, "bidMachine", "l", "gluAds", "enabled", false);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
            return disabledFuture();
        }

        if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "bidMachine", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
            return disabledFuture();
        }

        if (TextUtils.isEmpty(sellerId)) {
            YLoggers.sdkConfiguration(log, "bidMachine", "l", "gluAds", "enabled", false, "v", "BidMachine sellerId is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
            return disabledFuture();
        }

        final Activity activity = Common.call(activityGetter);

        // Test mode and logging are switched on before initialize, and only when isTestMode is
        // true.
        if (isTestMode) {
            YLoggers.sdkConfiguration(log, "bidMachine", "BidMachine test mode enabled");
            BidMachine.setTestMode(true);
            BidMachine.setLoggingEnabled(true);
        }
        BidMachine.initialize(context, sellerId);
        YLoggers.sdkConfiguration(log, "bidMachine", "BidMachine Initialization completed");
        impl.updatePrivacyStage("bidMachine", "started");
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(
                activity,
                "bidMachine",
                "added", new IAction1<PrivacyStatus>() {
                    @Override
                    public void apply(PrivacyStatus privacyStatus) {
                        // When GDPR applies, consent is passed both as a boolean and as the
                        // "1"/"0" string. CCPA picks one of two strings by ccpaOptOut, and nothing
                        // is set when it does not apply. The COPPA flag is always set from
                        // underAgeUser.
                        if (privacyStatus.gdprApplies) {
                            BidMachine.setSubjectToGDPR(true);
                            BidMachine.setConsentConfig(privacyStatus.hasConsent, privacyStatus.hasConsent ? CONSENT_YES : CONSENT_NO);
                            if (isTestMode) {
                                log.d("GDPR.APPLIES", "bidMachine", "No getter provided by BidMachine SDK.");
                                log.d("ADS.CONSENT", "bidMachine", "No getter provided by BidMachine SDK.");
                            }
                        }
                        if (privacyStatus.ccpaApplies) {
                            BidMachine.setUSPrivacyString(privacyStatus.ccpaOptOut ? "1YYY" : "1YNY");
                            if (isTestMode) {
                                log.d("CCPA", "l", "bidMachine", "optOut", "No getter provided by BidMachine SDK.");
                            }
                        }
                        BidMachine.setCoppa(privacyStatus.underAgeUser);
                    }
                },
                impl);

        log.d("SDK.VERSION", "bidMachine", "1.8.0");
        YLoggers.sdkConfiguration(log, "bidMachine", "l", "gluAds", "enabled", true);

        return Futures.successful("bidMachine");
    }

}
