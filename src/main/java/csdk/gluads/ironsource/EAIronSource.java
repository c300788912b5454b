/*
 * Sets up the ironSource mediation SDK from a config map and builds its interstitial and rewarded
 * ad managers. createIronSource checks the disable flags, API availability and the app key. It
 * then records which mediated adapters are disabled and registers a privacy callback for every ad
 * network. Only the ironSource callback does work: it pushes consent and child-audience metadata
 * to the SDK, and on its first run it initializes the SDK and Ad Quality. Static state (the Ad
 * Quality flags, the disabled adapter set and the AdMob test device id) is shared with the manager
 * factories, onAdMobLoadRequest, adapterDisabled and setAdQualityUserID, so those depend on
 * createIronSource having run first.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.RequestConfiguration;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.utils.IronSourceUtils;

import csdk.gluads.Consts;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class EAIronSource {
  private final static YLogger log = YLoggerFactory.getLogger(EAIronSource.class);

  /**
   * Filled in by the privacy callback when debugging or Google test ads are enabled; while it is
   * empty, onAdMobLoadRequest leaves requests unchanged.
   */
  private static String mAdMobTestDeviceID=""; //google ad test device id
  /**
   * Maps config network keys to the adapter class names that adapterDisabled is queried with; a
   * network without an entry looks up as null.
   */
  private static Map<String, String> mAdapterNames = new HashMap<>();
  /**
   * Created anew in createIronSource, so it stays null until that method has run, and
   * adapterDisabled relies on that order.
   */
  private static Set<String> mDisabledAdapters;

  static {
    mAdapterNames.put("appLovin", "com.ironsource.adapters.applovin.ISAppLovinAdapter");
    mAdapterNames.put("facebookAudienceNetwork", "com.ironsource.adapters.facebook.ISFacebookAdapter");
    mAdapterNames.put("adMob", "com.ironsource.adapters.admob.ISAdMobAdapter");
    mAdapterNames.put("tapjoy", "com.ironsource.adapters.tapjoy.ISTapjoyAdapter");
    mAdapterNames.put("unityAds", "com.ironsource.adapters.unityads.ISUnityAdsAdapter");
    mAdapterNames.put("vungle", "com.ironsource.adapters.vungle.ISVungleAdapter");
  }

  /**
   * Starts as true and is overwritten from the disabled config in createIronSource; the manager
   * factories pass along whatever value is current when they are called.
   */
  private static boolean mAdQualityEnabled = true;
  /**
   * Becomes true only after Ad Quality initialize is called inside the privacy callback; until
   * then setAdQualityUserID does nothing.
   */
  private static boolean mAdQualityIsReady = false;

  public static Future<?> createIronSource(final Callable<Activity> activityGetter, Map<String, Object> config, final boolean isDebug,
                                           final PrivacyStatus privacyStatus, final AdvertisingImpl advertising, boolean mediation) {
    // Reset on each call so adapters disabled by an earlier config do not carry over.
    mDisabledAdapters = new HashSet<>();
    Map<String, Object> disabledConfig = ConfigUtil.configDisabled(config);
    final Activity activity = Common.call(activityGetter);

    // Each early exit below reports a "disabled" privacy state for the affected network or
    // networks and then returns an already-settled disabled future.
    if(ConfigUtil.getBoolean(disabledConfig, "ironSource")) {
      YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
      AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "ironSource", "disabled", null, advertising);
      return GluAdsFactory.disabledFuture();
    }
    if(!AdvertisingUtil.isAPIEnabled()) {
      YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false, "DISABLE", "API", "v", Build.VERSION.SDK_INT);
      // With mediation on, every network in Consts.SDK_ARRAY_AD_NETWORKS is marked disabled, not
      // just ironSource.
      if (mediation) {
        for (String adNetwork : Consts.SDK_ARRAY_AD_NETWORKS) {
          AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, adNetwork, "disabled", null, advertising);
        }
      }else{
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "ironSource", "disabled", null, advertising);
      }
      return GluAdsFactory.disabledFuture();
    }
    advertising.updatePrivacyStage("ironSource", "started");
    Map<String, Object> configSdk = ConfigUtil.configSdk(config);

    final String ironSourceAppKey = ConfigUtil.getString(configSdk, "ironSource.appKey");
    if (TextUtils.isEmpty(ironSourceAppKey)) {
      YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false, "v", "IronSource AppKey is null or empty");
      AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "ironSource", "disabled", null, advertising);
      return GluAdsFactory.disabledFuture();
    }

    // Ad Quality stays on unless the disabled config sets "ironSourceAdQuality"; for example, a
    // disabled map of {"ironSourceAdQuality": true} makes this false.
    mAdQualityEnabled = !ConfigUtil.getBoolean(disabledConfig, "ironSourceAdQuality");

    // Defaults to false when the key is absent.
    final boolean sendGoogleTestDeviceId = ConfigUtil.getBoolean(configSdk, "ironSource.enableGoogleTestAds", false);
    // The callback may be applied more than once; metadata is re-sent every time, but this flag
    // limits SDK and Ad Quality init to the first run.
    final AtomicBoolean ironSourceInitialized = new AtomicBoolean(false);
    // Takes the current privacy status, maps the underage, GDPR and CCPA flags onto per-network
    // ironSource metadata, and then performs the deferred SDK init.
    final IAction1<PrivacyStatus> onPrivacyInfo = new IAction1<PrivacyStatus>() {
      @Override
      public void apply(PrivacyStatus v) {
        if (isDebug) {
          IntegrationHelper.validateIntegration(activity);
          IronSource.setAdaptersDebug(true);
        }
        /*cross sdk*/
        IronSource.setMetaData("AdMob_TFCD", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("AdMob_TFUA", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", v.underAgeUser ? "true" : "false");
        if (v.underAgeUser) {
          IronSource.setMetaData("DT_IsChild", "true");
          IronSource.setMetaData("DT_COPPA", "true");
        }
        // Consent is passed only when GDPR applies; otherwise the SDK is given no consent value at
        // all.
        if (v.gdprApplies) {
          IronSource.setConsent(v.hasConsent);
        }
        if (v.ccpaApplies) {
          IronSource. setMetaData("do_not_sell", Boolean.toString(v.ccpaOptOut));
        }
        IronSource.setMetaData("is_deviceid_optout", Boolean.toString(v.underAgeUser));
        IronSource.setMetaData("is_child_directed", Boolean.toString(v.underAgeUser));

        // A CCPA opt-out turns on Facebook's "LDU" data processing option with both numeric
        // arguments set to 0; otherwise the option list is cleared.
        if (v.ccpaOptOut) {
          AdSettings.setDataProcessingOptions(
                  new String[]{"LDU"}, 0, 0);
        } else {
				  AdSettings.setDataProcessingOptions(new String[]{});
        }
        /*facebook audience network*/

        IronSource.setMetaData("META_Mixed_Audience", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("Mintegral_COPPA", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("tapjoy_coppa", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("Tapjoy_optOutAdvertisingID", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("UnityAds_coppa", v.underAgeUser ? "true" : "false");
        IronSource.setMetaData("Vungle_coppa", v.underAgeUser ? "true" : "false");

        // Initialization happens here rather than in createIronSource, so the SDK starts only
        // after the privacy metadata above has been set.
        if (!ironSourceInitialized.get()) {
          ironSourceInitialized.set(true);
          IronSource.init(activity, ironSourceAppKey);

          if (!mAdQualityEnabled) {
            YLoggers.sdkConfiguration(log, "ironSourceAdQuality", "l", "gluAds", "enabled", false);
          } else {
            final ISAdQualityConfig.Builder isAdQualityConfigBuilder = new ISAdQualityConfig.Builder();
            if (isDebug) {
              isAdQualityConfigBuilder.setTestMode(true);
              isAdQualityConfigBuilder.setLogLevel(ISAdQualityLogLevel.DEBUG);
            }
            IronSourceAdQuality.getInstance().initialize(activity, ironSourceAppKey, isAdQualityConfigBuilder.build());
            // Marked ready only after initialize has been called, which lets setAdQualityUserID
            // start passing ids through.
            mAdQualityIsReady = true;
          }
          log.d("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "onSdkInitialized");
        }
        // The test id is fetched on every callback run where this holds, and onAdMobLoadRequest
        // later attaches it to AdMob requests.
        if (isDebug || sendGoogleTestDeviceId) {
          mAdMobTestDeviceID = Common.getAdMobTestDeviceID(activity);
        }
      }
    };

    // A no-op callback used for every network other than ironSource.
    final IAction1<PrivacyStatus> ignorePrivacyInfo = new IAction1<PrivacyStatus>() {
      @Override
      public void apply(PrivacyStatus v) {
      }
    };

    // For each known network, this records its adapter class as disabled when the config says so,
    // and registers the network as "added" with a callback; only "ironSource" receives the
    // initializing callback.
    for (String sdk : Consts.SDK_ARRAY_AD_NETWORKS) {
      if(ConfigUtil.getBoolean(disabledConfig, sdk)) {
        mDisabledAdapters.add(getAdapterClassName(sdk));
      }
      AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, sdk, "added", (TextUtils.equals(sdk, "ironSource")) ? onPrivacyInfo : ignorePrivacyInfo, advertising);
    }

    log.d("SDK.VERSION", "ironSource", IronSourceUtils.getSDKVersion(), "m", "Initialization delayed");
    YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", true);

    // Returns success at once, even though SDK init still waits for the privacy callback.
    return Futures.successful("ironSource");
  }

  /**
   * Returns a no-op DummyAdvertising when ironSource is disabled; otherwise it builds the
   * interstitial manager from the tablet or phone placement mapping, the frequency config and the
   * flags.
   */
  public static IAdvertising createIronSourceInterstitialManager(final Callable<Activity> activityGetter, Map<String, Object> config, boolean isTablet) {
    Map<String, Object> disabledConfig = ConfigUtil.configDisabled(config);

    if(ConfigUtil.getBoolean(disabledConfig, "ironSource")) {
      YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
      return new DummyAdvertising();
    }

    boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(disabledConfig);

    final Map<String, Object> configSdk = ConfigUtil.configSdk(config);

    Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(configSdk, "ironSource.interstitialPlacementMapping", isTablet, null));

    final Map<String, Object> defaultFrequency = ConfigUtil.getMap(configSdk, "frequency", null);

    // When true, the manager's isLoaded ignores frequency capping.
    boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(disabledConfig, "isLoadedIgnoreFrequencyCapping", false);
    return new EAIronSourceInterstitialManager(activityGetter, placementMapping, defaultFrequency, sendImpressionData, isLoadedIgnoreFrequencyCapping, mAdQualityEnabled);
  }

  public static IAdvertising createIronSourceRewardedInterstitialManager(final Callable<Activity> activityGetter, Map<String, Object> config, boolean isTablet) {
    Map<String, Object> disabledConfig = ConfigUtil.configDisabled(config);

    if(ConfigUtil.getBoolean(disabledConfig, "ironSource")) {
      YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", false);
      return new DummyAdvertising();
    }

    boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(disabledConfig);

    final Map<String, Object> configSdk = ConfigUtil.configSdk(config);

    Map<String, String> placementMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(configSdk, "ironSource.rewardedInterstitialPlacementMapping", isTablet, null));

    // Both managers read the whole "frequency" map; each picks its own ad type from it.
    final Map<String, Object> defaultFrequency = ConfigUtil.getMap(configSdk, "frequency", null);
    // The separator defaults to "," when the config gives none.
    final String placementRewardSeparator = ConfigUtil.getString(configSdk, "ironSource.placementRewardSeparator", ",");
    final Map<String, Object> placementRewardMapping = ConfigUtil.getMap(configSdk, "ironSource.rewards");
    final boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(disabledConfig, "isLoadedIgnoreFrequencyCapping", false);
    // Read from the disabled config key "globalFrequencyCapping" with a default of false, and
    // passed to the manager as its ignoreGlobalFrequencyCapping argument.
    boolean ignoreGlobalFrequencyCapping = ConfigUtil.getBoolean(disabledConfig, "globalFrequencyCapping", false);
    return new EAIronSourceRVManager(activityGetter, placementMapping, defaultFrequency, placementRewardSeparator, placementRewardMapping, sendImpressionData, isLoadedIgnoreFrequencyCapping, ignoreGlobalFrequencyCapping, mAdQualityEnabled);
  }

  /**
   * Adds the captured AdMob test device id to the request builder when one is set; otherwise the
   * same builder is returned untouched.
   */
  public static RequestConfiguration.Builder onAdMobLoadRequest(final RequestConfiguration.Builder request) {
    if (!TextUtils.isEmpty(mAdMobTestDeviceID)) {
      request.setTestDeviceIds(Arrays.asList(mAdMobTestDeviceID));
    }
    return request;
  }

  /**
   * Matches adapter class names; for example, "com.ironsource.adapters.vungle.ISVungleAdapter" is
   * true only when "vungle" was disabled in the last config.
   */
  public static boolean adapterDisabled(String fcName) {
    return mDisabledAdapters.contains(fcName);
  }

  private static String getAdapterClassName(String sdk) {
    return mAdapterNames.get(sdk);
  }

  /**
   * Ignored until Ad Quality has been initialized, and while it is disabled; null or empty ids are
   * also skipped.
   */
  public static void setAdQualityUserID(String userID) {
    if (!mAdQualityIsReady || !mAdQualityEnabled) {
      return;
    }
    if (userID != null && userID.length() > 0) {
      IronSourceAdQuality.getInstance().changeUserId(userID);
      log.d("AdQuality setUserID", "ironSource", userID);
    }
  }
}
