/*
 * Sets up AppLovin MAX mediation. createMAX records which mediated network adapters the config
 * disables and broadcasts privacy state for each network. It then builds the SDK settings, and
 * inside the privacy callback it applies consent, creates the AppLovin SDK and swaps each
 * EAMaxManagerProxy held by eaAds for a real manager bound to that SDK. createRVManager and
 * createInterstitialManager read placement, frequency and reward settings from config and return
 * such proxies, or a DummyAdvertising when "max" is disabled. The adapterDisabled overloads check
 * the set built by createMAX and fail the adapter's callback early, so createMAX has to run before
 * they are consulted.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;

import csdk.gluads.Consts;
import csdk.gluads.CustomSettings;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.eventbus.GluEventBus;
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

public class EAMax {
    private static final YLogger log = YLoggerFactory.getLogger(EAMax.class);

    /**
     * Returns GluAdsFactory.disabledFuture() when appLovin.sdkKey is empty, otherwise
     * Futures.successful("max"). That result is not tied to the SDK initialization listener
     * registered inside the privacy callback.
     */
    public static Future<?> createMAX(final Callable<Activity> activityGetter,
                                      Map<String, Object> adsConfig,
                                      final CustomSettings customSettings,
                                      final boolean isDebug,
                                      final PrivacyStatus privacyStatus,
                                      final AdvertisingImpl eaAds) {
        // Rebuilt on every call, so adapters disabled by an earlier config are dropped.
        mDisabledAdapters = new HashSet<>();
        final Map<String, Object> disabledNetworks = GluAdsFactory.configDisabled(adsConfig);

        final Activity activity = Common.call(activityGetter);

        // Empty action: for the listed networks only the privacy update and its "added" broadcast
        // are wanted here.
        IAction1<PrivacyStatus> actionPrivacyStatus = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
            }
        };
        // Every network gets the "added" broadcast whether or not it is disabled. A disabled one
        // also has its adapter class recorded, e.g. disabling "vungle" adds VungleMediationAdapter
        // to the set. A name missing from mAdapterNames adds null.
        for (String network : Consts.SDK_ARRAY_AD_NETWORKS) {
            if (ConfigUtil.getBoolean(disabledNetworks, network)) {
                mDisabledAdapters.add(getAdapterClassName(network));
            }

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,
                                                          network,
                                                          "added",
                                                          actionPrivacyStatus,
                                                          eaAds);
        }

        // "gam" is checked on its own and gets no privacy broadcast of its own.
        if (ConfigUtil.getBoolean(disabledNetworks, "gam")) {
            mDisabledAdapters.add(getAdapterClassName("gam"));
        }

        final String sdkKey = ConfigUtil.getString(ConfigUtil.configSdk(adsConfig), "appLovin.sdkKey");
        // With a missing or empty key, nothing else is built: no settings, no SDK instance, and
        // appLovin is broadcast as disabled.
        if (TextUtils.isEmpty(sdkKey)) {
            YLoggers.sdkConfiguration(log, "appLovin", "l", "gluAds", "enabled", false, "v", "AppLovin SDK key is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,
                                                          "appLovin",
                                                          "disabled",
                                                          null,
                                                          eaAds);
            return GluAdsFactory.disabledFuture();
        }

        final AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
        settings.setVerboseLogging(isDebug);

        // Disable AppLovin creative debugger outside debug builds.
        if (!isDebug) {
            settings.setCreativeDebuggerEnabled(false);
        }

        // In test mode the device's advertising ID is registered as a test device. If no ID can be
        // read, the setting is skipped.
        if (ConfigUtil.getBoolean(ConfigUtil.configSdk(adsConfig), "debug.maxTestMode")) {
            final String gaid = Common.getGAID(activity);
            if (!TextUtils.isEmpty(gaid)) {
                settings.setTestDeviceAdvertisingIds(Arrays.asList(gaid));
            }
        }

        // All consent-dependent work, including creating the SDK, runs inside this action. That
        // way the flags on settings and AppLovinPrivacySettings are in place before getInstance
        // receives those settings.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,
                                                      "appLovin",
                                                      "added",
                                                      new IAction1<PrivacyStatus>() {
                  @Override
                  public void apply(PrivacyStatus privacyStatus) {
                      // GDPR consent is written twice: as string extra parameters on settings and
                      // through AppLovinPrivacySettings.
                      if (privacyStatus.gdprApplies) {
                          settings.setExtraParameter("consent_dialog_state", "applies");
                          settings.setExtraParameter("huc", Boolean.toString(privacyStatus.hasConsent));
                          AppLovinPrivacySettings.setHasUserConsent(privacyStatus.hasConsent, activity);
                      }
                      // The CCPA opt-out is likewise mirrored as an extra parameter and as the
                      // do-not-sell flag.
                      if (privacyStatus.ccpaApplies) {
                          settings.setExtraParameter("dns", Boolean.toString(privacyStatus.ccpaOptOut));
                          AppLovinPrivacySettings.setDoNotSell(privacyStatus.ccpaOptOut, activity);
                      }

                      // The age restriction is applied whatever the GDPR and CCPA flags say.
                      AppLovinPrivacySettings.setIsAgeRestrictedUser(privacyStatus.underAgeUser, activity);

                      // On a CCPA opt-out, the LDU option is passed to the Audience Network SDK.
                      // Otherwise an empty options array is set.
                      if (privacyStatus.ccpaOptOut) {
                          AdSettings.setDataProcessingOptions(
                                  new String[] {"LDU" }, 0, 0);
                      } else {
                          AdSettings.setDataProcessingOptions(new String[] { });
                      }

                      AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, settings, activity);

                      // Without an SDK instance, appLovin is broadcast as disabled and the proxies
                      // stay in place as the component handlers.
                      if (sdk == null) {
                          log.e("max", "Cannot acces AppLovinSdk instance");

                          AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,
                                                                        "appLovin",
                                                                        "disabled",
                                                                        null,
                                                                        eaAds);
                          return;
                      }

                      final Map<String, IAdvertising> components = eaAds.getComponentHandlers();

                      // Stays true unless at least one proxy was swapped for a real manager.
                      boolean noAdvertising = true;

                      // Replace each MAX proxy with a real manager bound to the SDK instance
                      for (Map.Entry<String, IAdvertising> entry : components.entrySet()) {
                          IAdvertising manager = entry.getValue();

                          if (manager != null) {
                              try {
                                  // A handler that is not an EAMaxManagerProxy throws
                                  // ClassCastException here and is skipped by the catch below.
                                  EAMaxManagerProxy proxy = (EAMaxManagerProxy) manager;

                                  IAdvertising adsManager = proxy.createManager(sdk);
                                  // The key keeps its name, but eaAds now holds the SDK-bound
                                  // manager instead of the proxy.
                                  components.put(entry.getKey(), adsManager);

                                  // We have at the least one advertising
                                  noAdvertising = false;
                              } catch (ClassCastException e) {
                                  // Not a MAX proxy; leave the handler as it is
                              }
                          }
                      }

                      // The SDK is kept in mSdk and initialized only when some MAX manager exists.
                      // Otherwise the instance is neither stored nor initialized.
                      if (!noAdvertising) {
                          sdk.setMediationProvider("max");
                          mSdk = sdk;

                          log.d("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "sdkInitialize begin");

                          mSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                              @Override
                              public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                                  log.d("SDK.VERSION", "appLovin", AppLovinSdk.VERSION, "m", "onSdkInitialized");
                              }
                          });
                      }
                  }
        },
        eaAds);

        // Logged as enabled even though SDK creation in the callback can still fail and broadcast
        // disabled.
        YLoggers.sdkConfiguration(log, "appLovin", "l", "gluAds", "enabled", true);

        return Futures.successful("max");
    }

    /**
     * Builds the rewarded-interstitial proxy. The placement mapping uses the tablet or phone
     * variant of max.rewardedInterstitialPlacementMapping, and rewards are split on
     * placementRewardSeparator, which defaults to ",".
     */
    public static IAdvertising createRVManager(Callable<Activity> activityGetter,
                                               Map<String, Object> adsConfig,
                                               boolean isTablet,
                                               final GluEventBus gluEventBus) {

        Map<String, Object> disabledNetworks = ConfigUtil.configDisabled(adsConfig);

        // A "max" entry in the disabled section yields a DummyAdvertising instead of a proxy.
        if (ConfigUtil.getBoolean(disabledNetworks, "max")) {
            YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        } else {
            Map<String, Object> sdkConfig = ConfigUtil.configSdk(adsConfig);
            Map<String, Object> rvmapping = ConfigUtil.getConfigMapVariant(sdkConfig, "max.rewardedInterstitialPlacementMapping", isTablet, null);
            Map<String, String> placementMapping = Common.mapSSFromConfig(rvmapping);
            Map<String, Object> frequencyCapping = ConfigUtil.getMap(sdkConfig, "frequency", null);
            String placementRewardSeparator = ConfigUtil.getString(sdkConfig, "max.placementRewardSeparator", ",");
            Map<String, Object> placementRewardMapping = ConfigUtil.getMap(sdkConfig, "max.rewards");
            boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(disabledNetworks);
            // Both capping flags are read from the disabled-networks section, not from sdkConfig.
            // Only debug.all comes from sdkConfig.
            boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(disabledNetworks, "isLoadedIgnoreFrequencyCapping", false);
            boolean ignoreGlobalFrequencyCapping = ConfigUtil.getBoolean(disabledNetworks, "globalFrequencyCapping", false);
            boolean forceRegionDebug = ConfigUtil.getBoolean(sdkConfig, "debug.all", false);

            return new EAMaxManagerProxy("rewardedInterstitial",
                                         activityGetter,
                                         placementMapping,
                                         frequencyCapping,
                                         placementRewardSeparator,
                                         placementRewardMapping,
                                         sendImpressionData,
                                         isLoadedIgnoreFrequencyCapping,
                                         ignoreGlobalFrequencyCapping,
                                         forceRegionDebug,
                                         gluEventBus);
        }
    }

    /**
     * Same lookup as createRVManager, but without reward separator, reward mapping or the global
     * frequency capping flag.
     */
    public static IAdvertising createInterstitialManager(Callable<Activity> activityGetter,
                                                         Map<String, Object> adsConfig,
                                                         boolean isTablet,
                                                         GluEventBus gluEventBus) {

        final Map<String, Object> disabledNetworks = ConfigUtil.configDisabled(adsConfig);

        if (ConfigUtil.getBoolean(disabledNetworks, "max")) {
            YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", false);
            return new DummyAdvertising();
        } else {
            final Map<String, Object> sdkConfig = ConfigUtil.configSdk(adsConfig);
            Map<String, Object> imapping = ConfigUtil.getConfigMapVariant(sdkConfig, "max.interstitialPlacementMapping", isTablet, null);
            Map<String, String> placementMapping = Common.mapSSFromConfig(imapping);
            Map<String, Object> frequencyCapping = ConfigUtil.getMap(sdkConfig, "frequency", null);
            boolean sendImpressionData = ConfigUtil.shouldSendImpressionData(disabledNetworks);

            boolean isLoadedIgnoreFrequencyCapping = ConfigUtil.getBoolean(disabledNetworks, "isLoadedIgnoreFrequencyCapping", false);
            boolean forceRegionDebug = ConfigUtil.getBoolean(sdkConfig, "debug.all", false);
            return new EAMaxManagerProxy("interstitial",
                                         activityGetter,
                                         placementMapping,
                                         frequencyCapping,
                                         sendImpressionData,
                                         isLoadedIgnoreFrequencyCapping,
                                         forceRegionDebug,
                                         gluEventBus);
        }
    }

    /**
     * Reads the set built by createMAX, whose values are MAX adapter class names from
     * mAdapterNames.
     */
    public static boolean isAdapterDisabled(String adapterClassName) {
        return mDisabledAdapters.contains(adapterClassName);
    }

    /**
     * Each overload reports a disabled adapter through its listener's own failure callback and
     * returns true so the caller can stop. A null listener is skipped, and an enabled adapter
     * returns false with no callback.
     */
    public static boolean adapterDisabled(String className,
                                          MaxAdapter.OnCompletionListener listener) {
        if (EAMax.isAdapterDisabled(className)) {
            if (listener != null) {
                listener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, null);
            }
            return true;
        }
    
        return false;
    }

    public static boolean adapterDisabled(String className,
                                          MaxInterstitialAdapterListener listener) {
        if (EAMax.isAdapterDisabled(className)) {
            if (listener != null) {
                // The load-failure callbacks here receive a null error.
                listener.onInterstitialAdLoadFailed(null);
            }
            return true;
        }
    
        return false;
    }
    
    public static boolean adapterDisabled(String className,
                                          MaxRewardedInterstitialAdapterListener listener) {
        if (EAMax.isAdapterDisabled(className)) {
            if (listener != null) {
                listener.onRewardedInterstitialAdLoadFailed(null);
            }
            return true;
        }
    
        return false;
    }
    
    public static boolean adapterDisabled(String className,
                                          MaxRewardedAdapterListener listener) {
        if (EAMax.isAdapterDisabled(className)) {
            if (listener != null) {
                listener.onRewardedAdLoadFailed(null);
            }
            return true;
        }
    
        return false;
    }

    /**
     * Signal collection failure carries a message naming the disabled class.
     */
    public static boolean adapterDisabled(String className,
                                          final MaxSignalCollectionListener callback) {
        if (EAMax.isAdapterDisabled(className)) {
            if (callback != null) {
                callback.onSignalCollectionFailed(className + " is disabled");
            }
            return true;
        }

        return false;
    }

    /**
     * Returns null for an ad system with no entry in mAdapterNames.
     */
    private static String getAdapterClassName(String adSystem) {
        return mAdapterNames.get(adSystem);
    }

    private static Set<String> mDisabledAdapters;
    /**
     * Set only when createMAX's privacy callback swapped in at least one manager.
     */
    private static AppLovinSdk mSdk;
    private static Map<String, String> mAdapterNames = new HashMap<>();

    static {
        // Maps config network names to the adapter class names compared in isAdapterDisabled.
        mAdapterNames.put("facebookAudienceNetwork", "com.applovin.mediation.adapters.FacebookMediationAdapter");
        mAdapterNames.put("fyber", "com.applovin.mediation.adapters.InneractiveMediationAdapter");
        mAdapterNames.put("adMob", "com.applovin.mediation.adapters.GoogleMediationAdapter");
        mAdapterNames.put("gam", "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter");
        mAdapterNames.put("ironSource", "com.applovin.mediation.adapters.IronSourceMediationAdapter");
        mAdapterNames.put("mintegral", "com.applovin.mediation.adapters.MintegralMediationAdapter");
        mAdapterNames.put("tapjoy", "com.applovin.mediation.adapters.TapjoyMediationAdapter");
        mAdapterNames.put("unityAds", "com.applovin.mediation.adapters.UnityAdsMediationAdapter");
        mAdapterNames.put("vungle", "com.applovin.mediation.adapters.VungleMediationAdapter");
    }
}
