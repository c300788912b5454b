/*
 * Bridges the advertising layer and the event bus in both directions. The static subscribe method
 * creates the handler and stores its bus token, which every later publish and the final
 * unsubscribe use. handleEvent turns lifecycle actions and gluAds channel commands into
 * IAdvertising calls, while onPlacementEvent and onRewardReceived turn advertising callbacks into
 * events on the gluAds event channel. Three lists shared between the in-app message commands and
 * onPlacementEvent track rewarded interstitials that were requested to load, have loaded, or
 * should show once loaded; onInit clears them.
 */
package csdk.gluads.eventbus;

import android.text.TextUtils;

import csdk.gluads.IAdvertising;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GluAdsEventHandler
implements GluEventBus.IEventHandler {

  private static final String CHANNEL_LIFECYCLE = "#eb.lifecycle";
  private static final String CHANNEL_GLOBAL_SDK = "#sdk";
  private static final String CHANNEL_SDK = "#csdk.gluAds";
  private static final String CHANNEL_SDK_EVT = "#csdk.gluAds.evt";
  private static final String ID_HANDLER = "@csdk.gluAds";

  /**
   * Token returned by the bus at subscription; it is set before subscribe returns, so publish and
   * unsubscribe calls made afterwards identify this handler.
   */
  private Object             mToken;
  private final GluEventBus  mEventBus;
  private final IAdvertising mAdvertising;
  private LoadingScreen mLoadingScreen;
  /**
   * Last non-null default frequency config. It is reused by the requestRulesConfig(null, ...)
   * calls made on session changes, failed loads and finished shows.
   */
  private String mDefaultFrequencyConfig = "";
  private boolean mAutoRulesTagFetchOnShow = false;
  private boolean mEnabledImpressionMapping = false;

  /**
   * Placements whose load was started here and whose loadFinished has not yet arrived; the list is
   * checked before loading so the same placement is not loaded twice at once.
   */
  private ArrayList<String> loadingPlacementsIAM = new ArrayList<>();
  /**
   * Loaded rewarded interstitial placements waiting for a showWhenReady command; each entry is
   * removed when it is shown.
   */
  private ArrayList<String> readyPlacementsIAM = new ArrayList<>();
  /**
   * Placements to show as soon as their load finishes. Each showWhenReady call appends, so a
   * placement can appear more than once.
   */
  private ArrayList<String> showOnceLoadedPlacementsIAM = new ArrayList<>();

  private GluAdsEventHandler(GluEventBus eventBus, IAdvertising adverts) {
    this.mEventBus   = eventBus;
    this.mAdvertising = adverts;
  }

  /**
   * The only way to create a handler, since the constructor is private. It subscribes to the
   * lifecycle, gluAds and global SDK channels under one handler id.
   */
  public static GluAdsEventHandler subscribe(GluEventBus eventBus, Object scope, IAdvertising adverts) {
    GluAdsEventHandler handler = new GluAdsEventHandler(eventBus, adverts);
    handler.mToken = eventBus.subscribe(
    scope,
    ID_HANDLER,
    Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE, CHANNEL_GLOBAL_SDK),
    handler);
    return handler;
  }

  public void onInit(String version, LoadingScreen loadingScreen) {
    Map<String, Object> data = Common.createMap();

    data.put("name", "GluAds");
    data.put("version", version);
    mEventBus.publish(this.mToken, new GluEventBus.Event("#sdk.evt", "initialized", null, data));

    // Reset after publishing, so placements left from an earlier run cannot block new loads or
    // cause stray shows.
    loadingPlacementsIAM = new ArrayList<>();
    readyPlacementsIAM = new ArrayList<>();
    showOnceLoadedPlacementsIAM = new ArrayList<>();
    mLoadingScreen = loadingScreen;
  }

  public void onDestroy() {
    Map<String, Object> data = Common.createMap();
    data.put("name", "GluAds");
    // Published before unsubscribing, while the token is still valid.
    mEventBus.publish(this.mToken, new GluEventBus.Event("#sdk.evt", "destroyed", null, data));
    mEventBus.unsubscribe(this.mToken);
  }

  public void requestRewardConfig(String defaultRewardConfig) {
    Map<String, Object> data = Collections.singletonMap("rewardConfig", defaultRewardConfig);
    GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "rewardConfigRequested", null, data);
    mEventBus.publish(this.mToken, event);
  }

  public void requestRulesConfig(String defaultFrequencyConfig, String sessionID) {
    // Null keeps the stored default, and sessionID goes into the data only when given. Example:
    // after requestRulesConfig("cfg", null), the call requestRulesConfig(null, "s1") publishes
    // frequencyConfig "cfg" with sessionID "s1".
    if (defaultFrequencyConfig != null) {
      mDefaultFrequencyConfig = defaultFrequencyConfig;
    }
    Map<String, Object> data = Common.createMap();
    data.put("frequencyConfig", mDefaultFrequencyConfig);
    if (sessionID != null) {
      data.put("sessionID", sessionID);
    }
    GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "rulesConfigRequested", null, data);
    mEventBus.publish(this.mToken, event);
  }

  public void enableAutoRulesTagFetchOnShow() {
    mAutoRulesTagFetchOnShow = true;
  }

  public void enableImpressionMapping() {
    mEnabledImpressionMapping = true;
  }

  @SuppressWarnings("SameParameterValue")
  @Override
  public void handleEvent(GluEventBus gluEventBus, Object scope, String handler, GluEventBus.Event event) {
    // The event data map serves as the command payload for every action below.
    Map<String, Object> config = event.data;
    if ("#eb.lifecycle".equals(event.channel)) {
      switch (event.action) {
        case "resume": {
          mAdvertising.onResume();
          break;
        }
        case "pause": {
          mAdvertising.onPause();
          break;
        }
        case "destroy": {
          mAdvertising.destroy();
          break;
        }
        default:
          break;
      }
    } else if ("#csdk.gluAds".equals(event.channel)) {
      switch (event.action) {
        case "rewardedInterstitialShowWhenReady": {
          rewardedInterstitialIAMShowWhenReady(config);
          break;
        }
        case "rewardedInterstitialPreLoad": {
          rewardedInterstitialIAMPreLoad(config);
          break;
        }
        case "offerWallPreLoad": {
          offerWallIAMPreLoad(config);
          break;
        }
        case "offerWallShowWhenReady": {
          offerWallIAMShowWhenReady(config);
          break;
        }
        case "setUserID": {
          setGemsData(config);
          break;
        }
        case "updateFrequency": {
          // A missing frequency key updates with an empty map rather than null.
          mAdvertising.internal_updateAdsFrequency(ConfigUtil.getMap(config, "frequency", Collections.emptyMap()));
          break;
        }
        case "updateCrossPromo": {
          this.handleCrossPromotionTag(config);
          break;
        }
        case "sessionID": {
          // A new session first requests rules with the stored default config and the new id, then
          // notifies the advertising layer.
          String sessionID = ConfigUtil.getString(config, "id", null);
          requestRulesConfig(null, sessionID);
          mAdvertising.internal_onNewSession();
          break;
        }
        case "updateGDPRConsentStatus": {
          // Any flag absent from the data counts as false, so a partial update clears the flags it
          // omits.
          Boolean gdprApplies = ConfigUtil.getBoolean(config, PrivacyStatus.GDPR_APPLIES, false);
          Boolean hasConsent = ConfigUtil.getBoolean(config, PrivacyStatus.HAS_CONSENT, false);
          Boolean ccpaApplies = ConfigUtil.getBoolean(config, PrivacyStatus.CCPA_APPLIES, false);
          Boolean ccpaOptOut = ConfigUtil.getBoolean(config, PrivacyStatus.CCPA_OPT_OUT, false);
          Boolean underAgeUser = ConfigUtil.getBoolean(config, PrivacyStatus.UNDER_AGE_USER, false);
          PrivacyStatus privacy = new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser);
          mAdvertising.internal_updatePrivacyStatus(privacy);
          break;
        }
        case "updateRewardList": {
          // The whole data map is passed over as the reward list.
          mAdvertising.internal_updateRewardList(config);
          break;
        }
        default:
          break;
      }
    }
  }

  public void onPlacementEvent(PlacementEvent event) {
    // Example: with extra holding mediationNetwork A and adNetwork B, a successful showStarted
    // publishes network A at the top level and extra holding adNetwork B and servedByAdNetwork B.
    Map<String, Object> jsonData = Common.createMap();
    jsonData.put("placement", event.placement);
    jsonData.put("network", ConfigUtil.getString(event.extra, "mediationNetwork"));
    jsonData.put("adType", event.advertisementType);

    Map<String, Object> jsonExtra = Common.createMap();
    if (event.extra != null) {
      jsonExtra.putAll(event.extra);
      jsonExtra.remove("mediationNetwork");
    }

    GluEventBus.Event gluAdsEvent = new GluEventBus.Event();
    gluAdsEvent.channel = CHANNEL_SDK_EVT;

    if (event.status.equals("loadFinished")) {
      // The loading screen shown by showWhenReady is dismissed after any tracked rewarded
      // interstitial load, successful or not.
      if (loadingPlacementsIAM.contains(event.placement) && event.advertisementType.equals("rewardedInterstitial") && mLoadingScreen != null && mLoadingScreen.isShowing()) {
        mLoadingScreen.dismiss();
      }
      if (event.error != null) {
        if (event.error.getCause() != null) {
          // Only the cause's message is reported as errorCode; an error without a cause adds
          // nothing.
          jsonExtra.put("errorCode", event.error.getCause().getMessage());
        }

        gluAdsEvent.action = "advertisementFailedToLoad";
        if (loadingPlacementsIAM.contains(event.placement)) {
          // removeAll drops every queued copy, so a failed load cancels all pending shows for that
          // placement.
          showOnceLoadedPlacementsIAM.removeAll(Collections.singleton(event.placement));
        }

        // If config refresh required do it now
        boolean needFrequencyRefresh = ConfigUtil.getBoolean(event.extra, "frequencyRefreshRequired", false);
        if (needFrequencyRefresh) {
          // Removed from the event's own map after jsonExtra was copied, so the published extra
          // still carries the flag.
          event.extra.remove("frequencyRefreshRequired");
          requestRulesConfig(null, null);
        }
      } else {
        gluAdsEvent.action = "advertisementLoaded";
        // Only placements this handler loaded are shown or marked ready; a load started elsewhere
        // only produces the event.
        if (loadingPlacementsIAM.contains(event.placement)) {
          if (showOnceLoadedPlacementsIAM.contains(event.placement)) {
            // A queued show is served at once. remove drops one queued copy, so any extra copies
            // stay queued for later loads.
            mAdvertising.show("rewardedInterstitial", event.placement, null);
            showOnceLoadedPlacementsIAM.remove(event.placement);
          } else {
            readyPlacementsIAM.add(event.placement);
          }
        }
      }
      // Removing the placement from the loading list after either outcome lets the next preload or
      // showWhenReady start a new load.
      if (loadingPlacementsIAM.contains(event.placement)) {
        loadingPlacementsIAM.remove(event.placement);
      }
    } else if (event.status.equals("showStarted")) {
      // For this and the following statuses an error leaves the action unset, so nothing is
      // published.
      if (event.error == null) {
        gluAdsEvent.action = "advertisementShown";
        String servedByAdNetwork = ConfigUtil.getString(event.extra, "adNetwork");
        if (!TextUtils.isEmpty(servedByAdNetwork)) {
          jsonExtra.put("servedByAdNetwork", servedByAdNetwork);
        }
      }
    } else if (event.status.equals("showBlocked")) {
      if (event.error == null) {
        gluAdsEvent.action = "crossPromoBlocked";
      }
    } else if (event.status.equals("showFinished")) {
      if (event.error == null) {
        gluAdsEvent.action = "advertisementDismissed";
      }
      // This runs even when the show ended with an error.
      if (mAutoRulesTagFetchOnShow) {
        requestRulesConfig(null, null);
      }
    } else if (event.status.equals("clicked")) {
      if (event.error == null) {
        gluAdsEvent.action = "advertisementClicked";
      }
    } else if (event.status.equals("singularAdRevenueReport")) {
      if (event.error == null) {
        gluAdsEvent.action = "singularAdRevenueReport";
      }
    } else if (event.status.equals("showAttempt")) {
      // showAttempt is published whether or not there is an error.
      gluAdsEvent.action = "advertisementShowAttempt";
    }

    // Unknown statuses and errored events leave the action null and publish nothing. Published
    // events always carry an extra map, which may be empty.
    if (!TextUtils.isEmpty(gluAdsEvent.action)) {
      jsonData.put("extra", jsonExtra);
      gluAdsEvent.data = jsonData;
      mEventBus.publish(this.mToken, gluAdsEvent);
    }
  }

  public void onRewardReceived(Reward reward) {
    // Flattens the reward into the same placement, network and adType fields used for placement
    // events, and adds item and amount.
    Map<String, Object> jsonData = Common.createMap();
    jsonData.put("placement", reward.placement);
    jsonData.put("network", reward.mediationNetwork);
    jsonData.put("adType", reward.advertisementType);
    jsonData.put("item", reward.item);
    jsonData.put("amount", reward.amount);

    GluEventBus.Event gluAdsEvent = new GluEventBus.Event(CHANNEL_SDK_EVT, "rewardReceived", null, jsonData);
    mEventBus.publish(this.mToken, gluAdsEvent);
  }

  private void setGemsData(Map<String, Object> config) {
    // The gems data arrives under the id key; without it the command is ignored.
    String gemsData = ConfigUtil.getString(config, "id");
    if (gemsData != null) {
      mAdvertising.internal_setGemsData(gemsData, null);
    }
  }

  private void offerWallIAMShowWhenReady(Map<String, Object> config) {
    // Shows the offer wall directly without tracking, using the * placement when none is given.
    String customPlacement = ConfigUtil.getString(config, "placement", "*");
    mAdvertising.show("offerWall", customPlacement, null);
  }

  private void offerWallIAMPreLoad(@SuppressWarnings("unused") Map<String, Object> config) {
    // Intentionally does nothing
  }

  private void rewardedInterstitialIAMPreLoad(Map<String, Object> config) {
    String customPlacement = ConfigUtil.getString(config, "placement", "*");
    // Preload is skipped while a load for the placement is in flight; a placement already in the
    // ready list is loaded again.
    if (!loadingPlacementsIAM.contains(customPlacement)) {
      loadingPlacementsIAM.add(customPlacement);
      mAdvertising.load("rewardedInterstitial", customPlacement, null);
    }
  }

  private void rewardedInterstitialIAMShowWhenReady(Map<String, Object> config) {
    String customPlacement = ConfigUtil.getString(config, "placement", "*");
    // A ready placement is shown and removed from the ready list. Otherwise a load starts unless
    // one is in flight, the show is queued for onPlacementEvent, and the loading screen is shown
    // on the UI thread until that load finishes.
    if (readyPlacementsIAM.contains(customPlacement)) {
      mAdvertising.show("rewardedInterstitial", customPlacement, null);
      readyPlacementsIAM.remove(customPlacement);
    } else {
      if (!loadingPlacementsIAM.contains(customPlacement)) {
        loadingPlacementsIAM.add(customPlacement);
        mAdvertising.load("rewardedInterstitial", customPlacement, null);
      }
      showOnceLoadedPlacementsIAM.add(customPlacement);
      if (mLoadingScreen != null) {
        Common.runOnUIThread(new Runnable() {
          @Override
          public void run() {
            mLoadingScreen.show();
          }
        });
      }
    }
  }

  private void handleCrossPromotionTag(Map<String, Object> config) {
    // Both ad types start with an empty config, so their cross promotion is cleared when
    // crossPromo is false or missing; mapping entries with the same key replace them.
    Map<String, Map<String, Object>> crossPromoConfigPerPlacement = Common.createMap();

    // Reset
    crossPromoConfigPerPlacement.put("rewardedInterstitial", Collections.<String, Object>emptyMap());
    crossPromoConfigPerPlacement.put("interstitial", Collections.<String, Object>emptyMap());

    // Parse cross promotion placements and their remote ids
    if (ConfigUtil.getBoolean(config, "crossPromo", false)) {
      Map<String, Object> crossPromoIdMapping = ConfigUtil.getMap(config, "crossPromoPlacementMapping", Collections.<String, Object>emptyMap());
      for (Map.Entry<String, Object> entry : crossPromoIdMapping.entrySet()) {
        @SuppressWarnings("unchecked")
        Map<String, Object> mapping = (Map<String, Object>)entry.getValue();
        crossPromoConfigPerPlacement.put(entry.getKey(), mapping);
      }
    }

    // Parse impression mapping if allowed
    Map<String, Object> impressionMappingConfig = null;
    // Impression mapping is sent only after enableImpressionMapping has been called, and is null
    // otherwise; the same config goes to every placement.
    if (mEnabledImpressionMapping) {
      impressionMappingConfig = ConfigUtil.getMap(config, "impressionMapping");
    }

    // Example: crossPromo true with mapping keys interstitial and banner yields three updates.
    // rewardedInterstitial gets an empty map, while interstitial and banner get their own
    // mappings.
    for (Map.Entry<String, Map<String, Object>> entry : crossPromoConfigPerPlacement.entrySet()) {
      mAdvertising.internal_updateCrossPromotion(entry.getKey(), entry.getValue(), impressionMappingConfig);
    }
  }
}
