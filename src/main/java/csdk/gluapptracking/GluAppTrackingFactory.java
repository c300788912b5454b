/*
 * Builds the app-tracking object from a JSON config and a runtime config map. createAppTracking
 * returns a QueuingAppTracking at once, and the real tracker is built later on a new thread. That
 * happens right away when the event bus is unavailable or config updates are disabled; otherwise
 * it happens when the config handler invokes the reconfigure callback. doCreateAppTracking builds
 * the singular and firebase trackers, collects privacy actions in a shared list, and wraps
 * everything in an AppTrackingImpl subscribed to the event bus.
 */
package csdk.gluapptracking;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.singular.sdk.Singular;

import csdk.gluapptracking.eventbus.GluAppTrackingConfigEventHandler;
import csdk.gluapptracking.eventbus.GluAppTrackingEventHandler;
import csdk.gluapptracking.eventbus.GluEventBus;
import csdk.gluapptracking.impl.AppTrackingImpl;
import csdk.gluapptracking.impl.DummyAppTracking;
import csdk.gluapptracking.impl.GluFirebase;
import csdk.gluapptracking.impl.GluSingular;
import csdk.gluapptracking.impl.QueuingAppTracking;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;
import csdk.gluapptracking.util.IAction1;
import csdk.gluapptracking.util.IAction3;
import csdk.gluapptracking.util.JsonUtil;
import csdk.gluapptracking.util.log.YLogger;
import csdk.gluapptracking.util.log.YLoggerFactory;
import csdk.gluapptracking.util.log.YLoggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class GluAppTrackingFactory {
  private final YLogger mLog = YLoggerFactory.getLogger(getClass());
  private final Activity mActivity;

  public GluAppTrackingFactory(Activity activity) {
    Common.require(activity != null, "activity == null");

    mActivity = activity;
    YLoggers.sdkVersion(mLog, "GluAppTracking", "4.3.0-566dd05");
  }

  /**
   * Parse errors in jsonConfig are thrown on the caller's thread before any thread starts. Errors
   * after that point surface on worker threads and destroy the queue.
   */
  public IGluAppTracking createAppTracking(final String jsonConfig,
                                           final Map<String, Object> runtimeConfig) {
    final QueuingAppTracking appTrackingQueue = new QueuingAppTracking();
    // Callback given to the config event handler. It logs the upper-cased source, using Locale.US
    // so the text does not depend on the device locale. It then parses the JSON and builds the
    // tracker on a new thread, where any parse failure is thrown.
    final IAction3<String, String, Map<String, Object>> reconfigure =
        new IAction3<String, String, Map<String, Object>>() {
          @Override
          public void apply(final String jsonConfig, final String source, final Map<String, Object> runtimeConfig) {
            mLog.d("CONFIG.RECONFIGURE", "sdk", "gluAppTracking", "source", source != null ? source.toUpperCase(Locale.US) : null);
            new Thread() {
              public void run() {
                Map<String, Object> config;
                try {
                  config = JsonUtil.parseJsonObject(jsonConfig);
                } catch (JSONException e) {
                  throw Common.propagate(e);
                }
                doCreateQueuingAppTracking(appTrackingQueue, config, runtimeConfig);
              }
            }.start();
          }
        };

    final Map<String, Object> config;
    final String configJson;
    try {
      config = JsonUtil.parseJsonObject(jsonConfig);
      configJson = JsonUtil.toJson(config);
    } catch (JSONException e) {
      throw Common.propagate(e);
    }

    final boolean disableConfigUpdate = ConfigUtil.getBoolean(config, "csdk.gluAppTracking.disabled.configUpdate", false);
    // Converts seconds to milliseconds, truncated by the cast: the default 5.0 gives 5000 and 2.5
    // gives 2500.
    final long configUpdateTimeoutMillis = (long) (ConfigUtil.getDouble(config, "csdk.gluAppTracking.configUpdate.timeoutInSec", 5.0) * 1000);
    final GluEventBus eventbus = eventBus(config);
    // Without a connected bus, or with updates disabled, no config is requested and the initial
    // config is used as is.
    if (!eventbus.isConnected() || disableConfigUpdate) {
      mLog.d("CONFIG.RECONFIGURE", "sdk", "gluAppTracking", "source", "APP-NO-EB");
      new Thread() {
        public void run() {
          doCreateQueuingAppTracking(appTrackingQueue, config, runtimeConfig);
        }
      }.start();
    } else {
      // The handler gets reconfigure as its callback, the normalized config JSON and the runtime
      // config, then requests config with the computed timeout. No thread is started in this
      // branch, so building the tracker is left to reconfigure.
      GluAppTrackingConfigEventHandler.subscribe(eventbus, GluEventBus.GLOBAL_TOKEN, reconfigure, configJson, runtimeConfig)
          .requestConfig(configUpdateTimeoutMillis);
    }
    return appTrackingQueue;
  }

  /**
   * Hands the built tracker to the queue. If creation throws, the queue is destroyed before the
   * exception is rethrown on the worker thread.
   */
  private void doCreateQueuingAppTracking(QueuingAppTracking appTrackingQueue, Map<String, Object> config, Map<String, Object> runtimeConfig) {
    try {
      final IGluAppTracking appTracking = doCreateAppTracking(config, runtimeConfig);
      appTrackingQueue.delegateTo(appTracking);
    } catch (RuntimeException e) {
      appTrackingQueue.destroy();
      throw Common.propagate(e);
    }
  }

  private IGluAppTracking doCreateAppTracking(Map<String, Object> config, Map<String, Object> runtimeConfig) {
    // The global disable flag overrides every other setting and returns a DummyAppTracking without
    // touching the event bus.
    if (ConfigUtil.getBoolean(config, "csdk.disabled.gluAppTracking")) {
      YLoggers.sdkConfiguration(mLog, "gluAppTracking", "enabled", false);
      return new DummyAppTracking();
    }

    // Debug comes from "debug.all" in the csdk.gluAppTracking map. When that key is absent it
    // falls back to the top-level "build.development" flag.
    final boolean isDebug = ConfigUtil.getBoolean(configSdk(config), "debug.all", ConfigUtil.getBoolean(config, "build.development"));
    final boolean customPrivacyFlagsDisabled = ConfigUtil.getBoolean(configSdk(config), "disabled.customPrivacyFlags", false);
    final boolean gdprApplies = ConfigUtil.getBoolean(configSdk(config), "debug.gdprApplies", false);
    final boolean hasConsent = ConfigUtil.getBoolean(configSdk(config), "debug.hasConsent", false);
    // Shared list that createSingular fills with privacy-change actions; it is then handed to
    // AppTrackingImpl.
    final List<IAction1<PrivacyStatus>> appsflyerPrivacyStatusUpdateList = new ArrayList<IAction1<PrivacyStatus>>();

    // In the initial status only gdprApplies and hasConsent come from the debug config. The CCPA,
    // age and marketing flags start false.
    final PrivacyStatus privacyStatus = new PrivacyStatus(gdprApplies, hasConsent, false, false, false, false, false);
    final GluEventBus eventbus = eventBus(config);

    // IGluAppTracking
    final IGluAppTracking singular = createSingular(mActivity, config, isDebug, privacyStatus, appsflyerPrivacyStatusUpdateList, eventbus, runtimeConfig);
    final IGluAppTracking firebase = createFirebase(config);

    final Map<String, IGluAppTracking> appTrackingMap = Common.createMap();
    putIfNotNull(appTrackingMap, "singular", singular);
    putIfNotNull(appTrackingMap, "firebase", firebase);

    // IAppTrackingListener
    final AppTrackingImpl appTrackingImpl = new AppTrackingImpl(mActivity, appTrackingMap, appsflyerPrivacyStatusUpdateList, customPrivacyFlagsDisabled);
    // The implementation is itself the event handler. It is therefore constructed first and then
    // given its subscription through init.
    appTrackingImpl.init(GluAppTrackingEventHandler.subscribe(eventbus, GluEventBus.GLOBAL_TOKEN, appTrackingImpl));
    return appTrackingImpl;
  }

  private static GluEventBus eventBus(Map<String, Object> config) {
    // Setting csdk.gluAppTracking.disabled.eventBus to true yields the disconnected bus, which
    // also makes createAppTracking skip the config request.
    return ConfigUtil.getBoolean(config, "csdk.gluAppTracking.disabled.eventBus", false) ? GluEventBus.DISCONNECTED : GluEventBus.SHARED;
  }

  private static Map<String, Object> configSdk(Map<String, Object> config) {
    return ConfigUtil.getMap(config, "csdk.gluAppTracking");
  }

  private static Map<String, Object> configDisabled(Map<String, Object> config) {
    return ConfigUtil.getMap(configSdk(config), "disabled");
  }

  private static void putIfNotNull(final Map<String, IGluAppTracking> handlers, final String sdk, final IGluAppTracking sdkInstance) {
    if (sdkInstance != null) handlers.put(sdk, sdkInstance);
  }

  private IGluAppTracking createFirebase(final Map<String, Object> config) {
    final List<Object> eventExclusionList = ConfigUtil.getList(config, "csdk.gluAppTracking.firebase.eventExclusionList");
    return new GluFirebase(eventExclusionList);
  }

  /**
   * Reads the Singular settings and returns a DummyAppTracking when Singular is disabled or
   * unsupported. It throws on missing credentials; otherwise it builds GluSingular, registers its
   * privacy action and wires revenue events.
   */
  private IGluAppTracking createSingular(final Activity activity,
                                           final Map<String, Object> config,
                                           final boolean isDebug,
                                           final PrivacyStatus privacyStatus,
                                           final List<IAction1<PrivacyStatus>> appsflyerPrivacyStatusUpdateList,
                                           GluEventBus eventbus,Map<String, Object> runtimetConfig) {
    final Map<String, Object> configDisabled = configDisabled(config);
    final boolean isSupported = Build.VERSION.SDK_INT >= 14;
    boolean sendRevID = ConfigUtil.getBoolean(config, "csdk.gluAppTracking.singular.sendRevID", false);
    final String apiKey = ConfigUtil.getString(config, "csdk.gluAppTracking.singular.apiKey");
    final String apiSecret = ConfigUtil.getString(config, "csdk.gluAppTracking.singular.apiSecret");
    final String notificationService = ConfigUtil.getString(config, "csdk.gluAppTracking.singular.notificationService");
    List<Object> singularExclussionList = ConfigUtil.getList(config,"csdk.gluAppTracking.singular.eventExclusionList");
    // These disabled.* flags default to true, so each feature stays off unless config sets its
    // flag to false. For example, with no trackAdRevenue key, sendAdRev is false.
    boolean sendAdRev = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.trackAdRevenue",true);
    boolean sendZeroRev = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.trackZeroRevenue",true);
    boolean isSendUserID = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.sendUserID",false);
    boolean setUIDFromRuntimeConf = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.setUIDFromRTConf",false);
    String iapEnvironment = ConfigUtil.getString(config,"csdk.gluAppTracking.singular.iapValidation.receiptEnvironment", "PROD");
    String iapEndPoint = ConfigUtil.getString(config,"csdk.gluAppTracking.singular.iapValidation.endpoint", "https://iap-validation.example/gvs");
    boolean iapRevenueEvents = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.trackIapRevenue",true);
    boolean webStoreRevenueEvents = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.trackWebStoreRevenue",true);
    boolean offerWallRevenueEvents = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.trackOfferWallRevenue",true);
    boolean reportRevenueInUSD = !ConfigUtil.getBoolean(config,"csdk.gluAppTracking.disabled.reportRevenueInUSD",true);
    String uniqueUserID = "";

    // The runtime "userIdentifier" is used only when this option is enabled; otherwise
    // uniqueUserID stays the empty string. A missing identifier only logs a warning, and
    // initialization continues with an empty ID.
    if(setUIDFromRuntimeConf)
    {
      uniqueUserID = ConfigUtil.getString(runtimetConfig,"userIdentifier","");
      if(TextUtils.isEmpty(uniqueUserID))
      {
        // YLogger drops the first pair because its name is null, so the message itself becomes a
        // key whose value is true.
        mLog.w("SINGULAR.INIT",null, null,"Missing 'userIdentifier' in runtime config. Singular will be initialized with empty userID",true);
      }
    }

    // Revenue IDs are not sent while user IDs are sent.
    if(isSendUserID)
    {
      sendRevID = false;
    }

    // Defaults to true, so a false eaTargetedMarketing flag stops tracking unless this rule is
    // disabled in config.
    final boolean eaTargetedMarketingStopsTracking = !ConfigUtil.getBoolean(config, "csdk.gluAppTracking.disabled.eaTargetedMarketingStopsTracking", false);

    // The disabled and API-level checks come before the credential checks, so a disabled or
    // unsupported setup needs no keys.
    if (ConfigUtil.getBoolean(configDisabled, "singular")) {
      YLoggers.sdkConfiguration(mLog, "singular", "l", "gluAppTracking", "enabled", false);
      return new DummyAppTracking();
    }
    if (!isSupported) {
      YLoggers.sdkConfiguration(mLog, "singular", "l", "gluAppTracking", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
      return new DummyAppTracking();
    }
    if (TextUtils.isEmpty(apiKey)) throw new IllegalArgumentException("Singular API key is null or empty.");
    if (TextUtils.isEmpty(apiSecret)) throw new IllegalArgumentException("Singular API secret is null or empty.");
    if (TextUtils.isEmpty(notificationService)) throw new IllegalArgumentException("Notification service is null or empty.");
    GluSingular gs = new GluSingular(activity,apiKey,apiSecret,isDebug,sendRevID,notificationService,singularExclussionList,sendAdRev,sendZeroRev,isSendUserID,uniqueUserID,iapEnvironment,iapEndPoint,iapRevenueEvents,webStoreRevenueEvents,offerWallRevenueEvents,reportRevenueInUSD);
    YLoggers.sdkConfiguration(mLog, "singular", "l", "gluAppTracking", "enabled", true);
    // Action added to the shared list. Given a PrivacyStatus, it stops all tracking for under-age
    // or teen users, or when eaTargetedMarketing is false while the rule above is on. Otherwise it
    // resumes tracking that was stopped.
    appsflyerPrivacyStatusUpdateList.add(new IAction1<PrivacyStatus>() {
      @Override
      public void apply(PrivacyStatus privacyStatus) {

        if(privacyStatus.underAgeUser || privacyStatus.teen || (eaTargetedMarketingStopsTracking && !privacyStatus.eaTargetedMarketing))
        {
          Singular.stopAllTracking();
        }
        else
        {
          if(Singular.isAllTrackingStopped())
          {
            Singular.resumeAllTracking();
          }
        }

        if(privacyStatus.gdprApplies)
        {
          // Under GDPR, data sharing is limited exactly when consent is missing, and opt-in is
          // sent only with consent.
          Singular.limitDataSharing(!privacyStatus.hasConsent);
          if(privacyStatus.hasConsent)
          {
            Singular.trackingOptIn();
          }
        }
        if(isDebug) {
          mLog.d("SINGULAR.PRIVACY.GDPR",null,null,"gdprApplies",privacyStatus.gdprApplies);
          mLog.d("SINGULAR.PRIVACY.GDPR",null,null,"limitDataSharing",Singular.getLimitDataSharing());
        }

        // The CCPA call runs after the GDPR one, so it sets the final value when both apply.
        // Example: gdprApplies with consent sets false, then ccpaApplies with ccpaOptOut true sets
        // true.
        if (privacyStatus.ccpaApplies) {
          Singular.limitDataSharing(privacyStatus.ccpaOptOut);
        }
        if(isDebug) {
          mLog.d("SINGULAR.PRIVACY.CCPA",null,null,"ccpaApplies",privacyStatus.ccpaApplies);
          mLog.d("SINGULAR.PRIVACY.CCPA",null,null,"limitDataSharing",Singular.getLimitDataSharing());
        }
      }
    });

    // Ad revenue and IAP listeners are attached only when their feature is enabled and the bus is
    // connected.
    if(sendAdRev && eventbus.isConnected())
    {
      gs.handleAdRevenueEvents(eventbus);
    }

    if(iapRevenueEvents && eventbus.isConnected())
    {
      gs.handleIAPEvents(eventbus);
    }
    return gs;
  }
}
