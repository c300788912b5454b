/*
 * Builds the Analytics facade from a JSON config string plus runtime overrides. When the config
 * disables the SDK, a no-op Analytics with an empty implementation list is returned at once.
 * Otherwise it picks the GluEventBus, merges device defaults from AnalyticsData with the runtime
 * map, and builds a GluAnalytics backed by three Kinesis record streams that share one Cognito
 * holder and use three static loopers. An optional SharedPreferencesAnalytics may be added, and an
 * event handler is wired in as the init callback. Firebase initialization then runs either at once
 * with the local config, or once a config is delivered over the bus.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.eventbus.ConfigGetterEventHandler;
import com.nordanix.plugins.gluanalytics.eventbus.GluAnalyticsEventHandler;
import com.nordanix.plugins.gluanalytics.eventbus.GluEventBus;
import com.nordanix.plugins.gluanalytics.kvstore.StringStore;
import com.nordanix.plugins.gluanalytics.util.DummyEventBus;
import com.nordanix.plugins.gluanalytics.util.EventBus;
import com.nordanix.plugins.gluanalytics.util.IAction2;
import com.nordanix.plugins.gluanalytics.util.LocalBroadcastManagerEventBus;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;

import static android.text.TextUtils.isEmpty;
import static com.nordanix.plugins.gluanalytics.AnalyticsData.S_APPLICATION_VERSION;
import static com.nordanix.plugins.gluanalytics.AnalyticsData.S_PRE_INIT_TIME;
import static com.nordanix.plugins.gluanalytics.eventbus.GluEventBus.DISCONNECTED;
import static com.nordanix.plugins.gluanalytics.eventbus.GluEventBus.GLOBAL_TOKEN;
import static com.nordanix.plugins.gluanalytics.eventbus.GluEventBus.SHARED;
import static com.nordanix.plugins.gluanalytics.util.CollectionUtil.parseJsonObject;
import static com.nordanix.plugins.gluanalytics.util.CollectionUtil.putAll;
import static com.nordanix.plugins.gluanalytics.util.Common.createLooper;
import static com.nordanix.plugins.gluanalytics.util.Common.propagate;
import static com.nordanix.plugins.gluanalytics.util.Common.require;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getBoolean;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getDouble;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getList;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getLong;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getMap;
import static com.nordanix.plugins.gluanalytics.util.ConfigUtil.getString;
import static com.nordanix.plugins.gluanalytics.util.JsonUtil.toJson;

public class AnalyticsFactory {
    /**
     * The three loopers are static, so they are created once per class load and shared by every
     * GluAnalytics any factory builds; the random UUID suffix keeps their names distinct.
     */
    private static final Looper sSharedLooper =
            createLooper("glu-analytics-" + UUID.randomUUID());

    private static final Looper sSharedLooperPps =
            createLooper("glu-analytics-pps-" + UUID.randomUUID());

    private static final Looper sSharedLooperGluID =
            createLooper("glu-analytics-gluid-" + UUID.randomUUID());
    private final Context mApplicationContext;
    private final YLogger mLog = YLogger.create(getClass());

    public AnalyticsFactory(final Context applicationContext) {
        require(applicationContext != null, "context == null");
        // Only the application-level context is kept, so an Activity passed in is not retained by
        // the factory.
        this.mApplicationContext = applicationContext.getApplicationContext();
        
        mLog.i("SDK.VERSION", "n", "GluAnalytics", "v", "7.0.4-20cd20d");
    }

    public Analytics createAnalytics(final String jsonConfig,
            final Map<String, Object> runtimeConfig) {

        // A null config is rejected through require, and a parse error is wrapped by propagate and
        // thrown, so callers see failures as unchecked exceptions.
        require(jsonConfig != null, "jsonConfig can't be null.");

        final Map<String, Object> config;
        final String configJson;
        try {
            config = parseJsonObject(jsonConfig);
            // The parsed map is serialized again so the config-getter handler receives the config
            // in the same JSON form this code produces.
            configJson = toJson(config);
        }
        catch(JSONException e) {
            throw propagate(e);
        }

        // The disabled path has no implementations, null-returning getters and a null EventBus.
        // Its callback ignores every event, and Firebase is initialized with nulls; StringStore
        // and the event bus are never touched.
        if(getBoolean(config, "csdk.disabled.gluAnalytics")) {
            final Analytics result = new Analytics(Collections.<IAnalytics>emptyList(),
                    new DummyAnalyticsParametersGetters(),
                    null,
                    mApplicationContext);
            result.init(new IAnalyticsCallback() {

                @Override
                public void onInit(final String uid, final String source, final String revID, final String gaid, final String androidId, final String appSetId) {
                }

                @Override
                public void onDestroy() {
                }

                @Override
                public void onUserIdChanged(final String uid, final String revID) {
                }

                @Override
                public void recordAnalyticsRequest(final String assoc, final String name,
                        final String mapKey, final String fullType, final String val, final String op, final String reqId) {
                }
                
                @Override
                public void internalTargetedAdsChanged(final boolean internalTargetedAds) {
                }

                @Override
                public void onUpdateSessionId() {
                }

                @Override
                public void setPushToken(final String pushNotificationsToken) {
                }
            });
            result.internal_firebaseInitialize(null, null);
            return result;
        }

        // StringStore is initialized only on the enabled path, before any stream or GluAnalytics
        // is built.
        StringStore.init();

        final GluEventBus bus;

        // The flag defaults to false, so the SHARED bus is used unless the config explicitly
        // disconnects it.
        if (getBoolean(config, "csdk.gluAnalytics.disabled.eventBus", false)) {
            bus = DISCONNECTED;
        } else {
            bus = SHARED;
        }

        // runtimeConfig's properties override default ones.
        final Map<String, Object> defaultRuntimeConfig =
                AnalyticsData.buildDefault(mApplicationContext);
        // After this merge the defaults map is the merged runtime config, and it is what
        // createGluAnalyticsImpl reads for applicationVersion and preInitTime.
        putAll(defaultRuntimeConfig, runtimeConfig);

        final Analytics ret;
        final List<IAnalytics> list = new ArrayList<IAnalytics>();

        IAnalytics gluAnalyticsImpl;
        // GluAnalytics is always the first list entry; the SharedPreferences-backed sink is added
        // second, writing to the private "glushared" file, only when its flag is set.
        list.add(gluAnalyticsImpl =
                createGluAnalyticsImpl(config, defaultRuntimeConfig, bus));
        if (getBoolean(config,
                "csdk.gluAnalytics.sharedPreferencesAnalytics.enabled")) {
            final SharedPreferences sharedPreferences =
                    mApplicationContext.getSharedPreferences("glushared", Context.MODE_PRIVATE);
            list.add(new SharedPreferencesAnalytics(mApplicationContext, sharedPreferences));
        }

        final IAnalyticsParametersGetter analyticsParametersGetter;
        // Parameter lookups come from the GluAnalytics instance when it implements the getter
        // interface; otherwise every getter answers null.
        if(gluAnalyticsImpl instanceof IAnalyticsParametersGetter) {
            analyticsParametersGetter =
                    (IAnalyticsParametersGetter)gluAnalyticsImpl;
        } else {
            analyticsParametersGetter = new DummyAnalyticsParametersGetters();
        }

        final EventBus eventBus;
        // This EventBus, a LocalBroadcastManager-based one or a dummy, is separate from the
        // GluEventBus chosen above and is only handed to Analytics.
        if (LocalBroadcastManagerEventBus.isSupported()) {
            eventBus = LocalBroadcastManagerEventBus.getInstance(mApplicationContext);
        } else {
            eventBus = DummyEventBus.INSTANCE;
        }

        // After bus is initialized.
        ret = new Analytics(list, analyticsParametersGetter, eventBus, mApplicationContext);

        // The handler is subscribed before init because it is the callback passed to init; the SDK
        // version read from assets may be empty or null.
        final GluAnalyticsEventHandler configEventHandler =
                GluAnalyticsEventHandler
                        .subscribe(bus, GLOBAL_TOKEN, ret, getRevSDKVersion(mApplicationContext));

        ret.init(configEventHandler);

        final boolean configUpdateDisabled =
                getBoolean(config, "csdk.gluAnalytics.disabled.configUpdate", false);
        // The timeout is read in seconds and converted to milliseconds, truncating the remainder:
        // the default 3 gives 3000, and 0.0125 gives 12.
        final long configUpdateTimeout =
                (long)(getDouble(config, "csdk.gluAnalytics.configUpdate.timeoutInSec", 3d) * 1000d);

        // Remote config is requested only when the bus is connected and updates are not disabled;
        // otherwise Firebase initializes at once with the local config.
        if (bus.isConnected() && !configUpdateDisabled) {
            final IAction2<String, String> configHandler = new IAction2<String, String>() {
                @Override
                public void apply(final String configJson, final String source) {
                	// Upper-casing with Locale.US keeps the logged source independent of the
                	// device locale's case rules.
                	mLog.i("CONFIG.RECONFIGURE", "sdk", "GluAnalytics", "source", (source != null) ? source.toUpperCase(Locale.US) : null);
                	
                    final Map<String, Object> deliveredConfig;
                    try {
                        deliveredConfig = parseJsonObject(configJson);
                    }
                    catch(JSONException e) {
                        throw propagate(e);
                    }

                    // If the delivered JSON parses to null, initialization falls back to the
                    // factory's original config instead.
                    if (deliveredConfig != null) {
                        ret.internal_firebaseInitialize(deliveredConfig, configEventHandler);
                    } else {
                        ret.internal_firebaseInitialize(config, configEventHandler);
                    }
                }
            };

            final ConfigGetterEventHandler cfgEventHandler =
                    ConfigGetterEventHandler.subscribe(bus, GLOBAL_TOKEN, configHandler, configJson);
            // Firebase initialization waits for configHandler to run on config delivery, with
            // configUpdateTimeout passed as the limit.
            cfgEventHandler.requestConfig(configUpdateTimeout);
        } else {
        	mLog.i("CONFIG.RECONFIGURE", "sdk", "GluAnalytics", "source", "APP-NO-EB");
        	
            ret.internal_firebaseInitialize(config, configEventHandler);
        }

        return ret;
    }

    /**
     * Most keys come from the nested "csdk.gluAnalytics" map, but build.* values and the
     * csdk.gluAnalytics.disabled.* flags are read from the top-level config.
     */
    private IAnalytics createGluAnalyticsImpl(final Map<String, Object> config,
            final Map<String, Object> runtimeConfig, final GluEventBus eventBus) {

        final Map<String, Object> gluAnalyticsConfig = getMap(config, "csdk.gluAnalytics");

        final String applicationName =
                getString(gluAnalyticsConfig, "gluAnalytics.applicationName");
        // An empty or missing applicationName aborts creation before any stream or storage is
        // touched.
        require(!isEmpty(applicationName), "GluAnalytics applicationName can't be empty.");

        final long sessionLimitOrphanEvent =
                getLong(gluAnalyticsConfig, "gluAnalytics.sessionLimitOrphanEvent", 3);

        final List<Object> criticalEvents =
                getList(gluAnalyticsConfig, "gluAnalytics.criticalEvents", null);

        // Each Cognito value has a non-empty default except authRoleArn, which defaults to null;
        // region defaults to us-east-1.
        final AwsProperties awsProperties =
                new AwsProperties(getString(gluAnalyticsConfig,
                        "amazonAws.cognito.accountId", "YOUR_AWS_ACCOUNT_ID"), getString(
                        gluAnalyticsConfig, "amazonAws.cognito.identityPoolId",
                        "YOUR_COGNITO_IDENTITY_POOL_ID"), getString(
                        gluAnalyticsConfig, "amazonAws.cognito.unauthRoleArn",
                        "YOUR_COGNITO_UNAUTH_ROLE_ARN"),
                        getString(gluAnalyticsConfig, "amazonAws.cognito.authRoleArn", null),
                        getString(gluAnalyticsConfig, "amazonAws.cognito.region", "us-east-1"));

        // authRoleArn is not part of this check, so it may stay null while the other four must be
        // non-empty.
        require(!isEmpty(awsProperties.accountId)
                && !isEmpty(awsProperties.identityPoolId)
                && !isEmpty(awsProperties.unauthenticatedRoleArn)
                && !isEmpty(awsProperties.region),
                "Some AWS properties are missing");

        final boolean development = getBoolean(config, "build.development");

        // The environment defaults to QA in development builds and PROD otherwise; only the exact
        // strings "PROD" and "QA" are accepted, and they pick the default names for all three
        // streams.
        final String environment =
                getString(gluAnalyticsConfig, "gluAnalytics.environment",
                        (development ? "QA" : "PROD"));

        final String streamName;
        final String ppsStreamName;
        final String gluIdStreamName;
        if (TextUtils.equals(environment, "PROD")) {
            streamName = "glu_mobile_kinesis_prod";
            ppsStreamName = "revtech_pps_update_prod";
            gluIdStreamName = "revtech_gluid_update_prod";
        } else if (TextUtils.equals(environment, "QA")) {
            streamName = "glu_mobile_kinesis_qa";
            ppsStreamName = "revtech_pps_update_qa";
            gluIdStreamName = "revtech_gluid_update_qa";
        }
        else {
            // Any other environment value, including lower-case "prod", aborts creation.
            throw new IllegalArgumentException("unsupported environment: " + environment);
        }

        final String buildTag = getString(config, "build.buildTag");
        
        final String geoPublishDetailedUrl =
                getString(gluAnalyticsConfig, "endpoint.geoPublish",
                        "https://geo.analytics.example/geoservice/v2/publishdetailed");
        final URL geoPublishUrl;

        try {
            // The geo endpoint is parsed once here, and a malformed value becomes an
            // IllegalArgumentException carrying the original cause.
            geoPublishUrl = new URL(geoPublishDetailedUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Failed to parse geo url", e);
        }

        final String configuredStreamName = getString(gluAnalyticsConfig, "amazonAws.kinesis.streamName",
                streamName);

        final String sharedPreferencesKey =
                getString(gluAnalyticsConfig, "gluAnalytics.sharedPreferencesName", "glu-analytics");

        final String cacheDirectoryName =
                getString(gluAnalyticsConfig, "amazonAws.kinesis.directory", "glukinesis");

        final long maxStorageSize =
                getLong(gluAnalyticsConfig, "amazonAws.kinesis.maxStorageSizeInMB", 5) * 1024 * 1024;

        final String sessionUrl =
                getString(gluAnalyticsConfig, "endpoint.sessionID",
                        "https://session.analytics.example");

        final String configuredPpsStreamName =
                getString(gluAnalyticsConfig, "playerProfileService.kinesisStreamName",
                        ppsStreamName);

        final String ppsApplicationId =
                getString(gluAnalyticsConfig, "playerProfileService.applicationId", null);

        final String ppsMarketplace =
                getString(gluAnalyticsConfig, "playerProfileService.marketplace", "GooglePlay");

        final String ppsDirectoryName =
                getString(gluAnalyticsConfig, "playerProfileService.kinesisDirectory",
                        "glukinesis-pps");

        final String ppsEnvironment =
                getString(gluAnalyticsConfig, "playerProfileService.environment", "PROD");

        // gluID service
        final String configuredGluIdStreamName =
                getString(gluAnalyticsConfig, "gluID.kinesisStreamName",
                        gluIdStreamName);

        final String gluIdDirectoryName =
                getString(gluAnalyticsConfig, "gluID.kinesisDirectory",
                        "glukinesis-gluid");

        // One Cognito holder is shared by all three record streams.
        final KinesisSharedCognito sharedCognito =
                new KinesisSharedCognito(mApplicationContext, awsProperties);

        // The three Kinesis cache directories must be pairwise distinct; their defaults already
        // differ, so this fails only on conflicting config.
        require(!TextUtils.equals(cacheDirectoryName, ppsDirectoryName),
                "Kinesis directories must be different");
        require(!TextUtils.equals(cacheDirectoryName, gluIdDirectoryName),
                "Kinesis directories must be different");
        require(!TextUtils.equals(ppsDirectoryName, gluIdDirectoryName),
                "Kinesis directories must be different");

        // Each stream gets its own looper; the analytics looper is also handed to GluAnalytics.
        final IRecordStream recorderStream =
                KinesisRecorderStream.create(mApplicationContext, "analytics", sSharedLooper, sharedCognito,
                        cacheDirectoryName);

        final IRecordStream ppsRecordStream =
                KinesisRecorderStream.create(mApplicationContext, "pps", sSharedLooperPps, sharedCognito,
                        ppsDirectoryName);
        ppsRecordStream.setMaxStorageSize(maxStorageSize);

        final IRecordStream gluIdRecordStream =
                KinesisRecorderStream.create(mApplicationContext, "gluID", sSharedLooperGluID, sharedCognito,
                        gluIdDirectoryName);

        final IRecordStream activePpsRecordStream;
        // With the default null applicationId, PPS records go to a dummy stream even though the
        // real one was created.
        if (getBoolean(config, "csdk.gluAnalytics.disabled.playerProfileService", false)
                || isEmpty(ppsApplicationId)) {
            activePpsRecordStream = new DummyRecorderStream();
        } else {
            activePpsRecordStream = ppsRecordStream;
        }

        final boolean sendPenguinMTU =
                !getBoolean(config, "csdk.gluAnalytics.disabled.sendPenguinMTU", false);

        final IRecordStream activeGluIdRecordStream;
        // The gluID disable flag defaults to true, so records go to a dummy stream unless the
        // config sets it to false and a stream name is present.
        if (!getBoolean(config, "csdk.gluAnalytics.disabled.gluID", true)
                && !isEmpty(configuredGluIdStreamName)) {
            activeGluIdRecordStream = gluIdRecordStream;
        } else {
            activeGluIdRecordStream = new DummyRecorderStream();
        }

        final boolean revIDEnabled =
                !getBoolean(config, "csdk.gluAnalytics.disabled.revID", false);

        final SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);

        // True whenever "appinstalled" is not stored as true in the preferences.
        final boolean appJustInstalled = !sharedPreferences.getBoolean("appinstalled", false);

        // handles the case when the app is upgraded
        final String previousVersion = sharedPreferences.getString("previousVersion", "");
        final String currentVersion = getString(runtimeConfig, S_APPLICATION_VERSION);
        // An upgrade needs both versions non-empty and different: stored "1.2" with current "1.3"
        // gives true, while a first run with stored "" gives false.
        final boolean appUpgraded =
                !isEmpty(previousVersion) && !isEmpty(currentVersion)
                        && !currentVersion.equals(previousVersion);
        // The current version is written on every creation, so the next launch compares against
        // it.
        sharedPreferences.edit().putString("previousVersion", currentVersion).apply();

        // Defaults to 0.0 when the runtime config has no preInitTime.
        final double preInitTime = getDouble(runtimeConfig, S_PRE_INIT_TIME, 0.0d);

        final IPerformance performance;
        if (getBoolean(config, "csdk.gluAnalytics.disabled.performance", false)) {
            performance = new GluPerformanceDummy();
        } else {
            // Development builds sample at 1/30 by default and others at 1.0; the config value
            // overrides either.
            final double defaultSampleInterval = development ? (1.0/30.0) : 1.0;
            final double sampleInterval =
                    getDouble(config, "csdk.gluAnalytics.performance.sampleInterval", defaultSampleInterval);
            final double targetFrameRate =
                    getDouble(config, "csdk.gluAnalytics.performance.targetFrameRate", 30.0);

            // outside development, performance is sampled only once per this many app launches
            final long launchInterval =
                    getLong(config, "csdk.gluAnalytics.performance.intervalByAppLaunchProdOnly", 10);

            boolean createPerformance = true;

            // Example with launchInterval 10: launch 1 samples and stores 1. Launches 2 through 11
            // skip while the count climbs to 11. Launch 12 sees 11 > 10, samples and resets. The
            // result is one sampled launch in every 11.
            if(!development) {
                // The launch counter persists under SPKEY_APP_LAUNCH_TICK in the same preferences
                // file; development builds skip this block and always sample.
                int nextTick = 1;
                int val = sharedPreferences.getInt(SPKEY_APP_LAUNCH_TICK, 0);
                // first launch or interval elapsed: sample now and restart the count
                if(val == 0 || val > launchInterval) {
                	nextTick = 1;
                }
                else {
                	// skip sampling on this launch and advance the count
                    val++;
                    nextTick = val;
                    createPerformance = false;
                }

                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(SPKEY_APP_LAUNCH_TICK, nextTick);
                editor.apply();
            }

            // A skipped launch gets the dummy performance object, so callers never see a null
            // IPerformance.
            performance = createPerformance
                            ? new GluPerformance(mApplicationContext, sampleInterval, targetFrameRate, development, preInitTime, appJustInstalled, appUpgraded)
                            : new GluPerformanceDummy();
        }

        // The disable flag defaults to true, so setting the UID from runtime config is off unless
        // the config sets it to false.
        final boolean useRuntimeConfig =
                !getBoolean(config, "csdk.gluAnalytics.disabled.setUIDFromRTConf", true);

        // CacheService is created only when the nested disabled.cacheService is explicitly false;
        // otherwise null is passed. Its endpoint and the 1500 timeout are overridable.
        final CacheService cacheService =
                getBoolean(gluAnalyticsConfig, "disabled.cacheService", true) ? null
                        : new CacheService(mApplicationContext.getPackageName(), getString(
                                gluAnalyticsConfig, "endpoint.cacheService",
                                "https://cache.analytics.example/api/v1/putData"),
                                getLong(gluAnalyticsConfig, "cacheService.timeoutInSec", 1500L));

        // Tomography is off unless its disable flag is set to false.
        final boolean tomography =
                !getBoolean(config, "csdk.gluAnalytics.disabled.tomography", true);
        
        // -- GluAnalytics

        final GluAnalytics ret =
                new GluAnalytics(mApplicationContext, sSharedLooper, applicationName, environment, buildTag, 
                        runtimeConfig, geoPublishUrl, sessionUrl, sharedPreferences,
                        recorderStream, configuredStreamName, activePpsRecordStream, configuredPpsStreamName,
                        ppsApplicationId, ppsMarketplace, ppsEnvironment, activeGluIdRecordStream, configuredGluIdStreamName,
                        performance, sessionLimitOrphanEvent, revIDEnabled,
                        useRuntimeConfig, tomography, sendPenguinMTU, criticalEvents, cacheService, false, true);

        // Pinpoint is enabled with the same GluEventBus used for config, which may be the
        // disconnected one.
        ret.enablePinpoint(eventBus);

        return ret;
    }

    private static String getRevSDKVersion(final Context context) {
        try {
            final Properties properties = new Properties();
            // Any failure opening or parsing the asset returns an empty string; a missing key
            // makes getProperty return null.
            properties.load(context.getAssets().open("revsdk.properties"));
            return properties.getProperty("revSDKVersion");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Preferences key for the launch counter that throttles performance sampling outside
     * development.
     */
    private static final String SPKEY_APP_LAUNCH_TICK = "AppLaunchSampleTick";
    
    /**
     * Every getter returns null; it is used on the disabled path and when GluAnalytics does not
     * implement the getter interface.
     */
    private static class DummyAnalyticsParametersGetters implements IAnalyticsParametersGetter {
        @Override
        public String getAnalyticsApplicationName() {
            return null;
        }

        @Override
        public String getAnalyticsDeviceIdentifier() {
            return null;
        }

        @Override
        public String getAnalyticsEnvironment() {
            return null;
        }

        @Override
        public Map<String, Object> getCustomProperties() {
            return null;
        }

        @Override
        public String getRevenueIdentifier() {
            return null;
        }

        @Override
        public String getSessionIdentifier() {
            return null;
        }
    }
}
