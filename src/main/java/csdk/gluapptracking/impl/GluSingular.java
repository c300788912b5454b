/*
 * Reports attribution, custom events and revenue to the Singular SDK. The constructor stores
 * configuration and appends two virtual-currency event names to the exclusion list. When IAP
 * tracking is on, it also creates a Google revenue reporter. init builds a SingularConfig with the
 * deep-link intent and a custom user id, starts Singular, and reports to the callback.
 * onActivityResume re-runs init with a null callback when a new intent arrives. Ad revenue arrives
 * on an event bus subscription made by handleAdRevenueEvents and is sent as SingularAdData. init
 * and the id setters share mCustomUserID, and session_attribution is sent only when that id is
 * non-empty at init or changes.
 */
package csdk.gluapptracking.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import csdk.gluapptracking.DeepLinkActivity;
import csdk.gluapptracking.DeepLinkEvent;
import csdk.gluapptracking.IAppTrackingListener;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.IRevenueReportingImpl;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.eventbus.GluEventBus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;
import csdk.gluapptracking.revenue.GoogleRevenueReportingImpl;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;
import csdk.gluapptracking.util.JsonUtil;
import csdk.gluapptracking.util.log.YLogger;
import csdk.gluapptracking.util.log.YLoggerFactory;
import csdk.gluapptracking.util.log.YLoggers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GluSingular implements IGluAppTracking, IGluAppTrackingInternal, GluEventBus.IEventHandler {
  private final YLogger mLog = YLoggerFactory.getLogger(getClass());

  private GluEventBus mEventBus = null;
  /**
   * Subscription token returned by the event bus. destroy passes it back to unsubscribe.
   */
  private Object mToken;
  private IAppTrackingListener mListener = null;
  private IRevenueReportingImpl mRevenueReportingImpl = null;

  private final Activity mActivity;
  private final Context mApplicationContext;
  /**
   * Not final, because onActivityResume replaces it when the activity holds a different Intent
   * object.
   */
  private Intent mMainIntent;

  private final String mApiKey;
  private final String mApiSecret;
  private final boolean mIsDebug;
  private final boolean mSendRevID;
  private final boolean mSendUserID;
  private final String mNotificationService;

  /**
   * The list passed to the constructor is stored as is. The caller's own list therefore receives
   * the two appended names.
   */
  private List<Object> mEventExclusionList;
  private final boolean mShouldLogAdRevenue;
  private final boolean mShouldLogZeroRevenue;
  private final boolean mShouldTrackIapRevenue;
  private final boolean mShouldTrackWebStoreRevenue;
  private final boolean mShouldTrackOfferWallRevenue;
  private final boolean mShouldReportRevenueInUSD;

  private String mUserIDFromRTConfig;
  /**
   * Stays null until init or an id setter assigns it. init fills it only while it is still null,
   * so an id set earlier survives a re-init.
   */
  private String mCustomUserID;

  public GluSingular(final Activity activity, final String apiKey, final String secret, final boolean debug, final boolean sendRevID, final String notificationService, List<Object> eventExclusionList, final boolean shouldLogAdRevenue, final boolean shouldLogZeroRevenue, final boolean sendUserID, final String userIDFromRTConfig, final String iapReceiptEnvironment, final String iapValidationEndpoint, final boolean shouldTrackIapRevenue, final boolean shouldTrackWebStoreRevenue, final boolean shouldTrackOfferWallRevenue, final boolean shouldReportRevenueInUSD) {
    // The secret is logged as "***" instead of its value.
    YLoggers.ctor(mLog, activity, apiKey, "***", debug);

    mActivity = activity;
    mApplicationContext = activity.getApplicationContext();
    mMainIntent = activity.getIntent();
    mApiKey = apiKey;
    mApiSecret = secret;
    mIsDebug = debug;
    mSendRevID = sendRevID;
    mSendUserID = sendUserID;
    mUserIDFromRTConfig = userIDFromRTConfig;
    mNotificationService = notificationService;
    mEventExclusionList = eventExclusionList;
    if (eventExclusionList == null) {
      mEventExclusionList = new ArrayList<>();
    }
    // These two event names are always excluded, on top of the configured list.
    mEventExclusionList.add("spend_virtual_currency");
    mEventExclusionList.add("earn_virtual_currency");
    mShouldLogAdRevenue = shouldLogAdRevenue;
    mShouldLogZeroRevenue = shouldLogZeroRevenue;
    mShouldTrackIapRevenue = shouldTrackIapRevenue;
    mShouldTrackWebStoreRevenue = shouldTrackWebStoreRevenue;
    mShouldTrackOfferWallRevenue = shouldTrackOfferWallRevenue;
    mShouldReportRevenueInUSD = shouldReportRevenueInUSD;
    // The reporter exists only when IAP tracking is enabled. Each later use checks both the flag
    // and null.
    if (shouldTrackIapRevenue) {
      mRevenueReportingImpl = new GoogleRevenueReportingImpl(activity, iapReceiptEnvironment, iapValidationEndpoint);
    }
  }

  @Override
  public void init(IAppTrackingInternalCallback callback) {
    SingularConfig config = new SingularConfig(mApiKey, mApiSecret);
    if (mIsDebug) {
      config.enableLogging = true;
      config.logLevel = 3;
    }

    // The deep-link intent is taken once and cleared, so a later re-init falls back to the
    // activity's own intent.
    Intent intentSingularLink = DeepLinkActivity.mDeepLinkIntent;
    DeepLinkActivity.mDeepLinkIntent = null;
    config.withSingularLink((intentSingularLink != null ? intentSingularLink : mMainIntent), new SingularLinkHandler() {
      @Override
      public void onResolved(SingularLinkParams singularLinkParams) {
        // If no listener is set when the link resolves, the deep link is dropped.
        if (null != mListener) {
          String deeplink = singularLinkParams.getDeeplink();
          String passthrough = singularLinkParams.getPassthrough();
          boolean isDeferred = singularLinkParams.isDeferred();
          mListener.onDeepLinkEvent(new DeepLinkEvent(deeplink, passthrough, isDeferred));
        }
      }
    });

    if (mSendUserID) {
      if (mIsDebug)
        mLog.d("SINGULAR.INIT", null, null, "sendUserID : true, Set Custom UserID " + mUserIDFromRTConfig, true);
      // Example: sendUserID is true, the runtime-config id is "u1" and no id has been set yet, so
      // Singular starts with "u1". If internal_SetUserID("u2") ran first, a re-init keeps "u2".
      if (mCustomUserID == null) {
        mCustomUserID = mUserIDFromRTConfig;
      }
      config.customUserId = mCustomUserID;
    } else {
      if (mIsDebug) mLog.d("SINGULAR.INIT", null, null, "sendUserID : false, setting an empty userID", true);
      if (mCustomUserID == null) {
        // With user ids disabled, the id defaults to the empty string, which also stops the
        // session_attribution event below.
        mCustomUserID = "";
      }
      config.customUserId = mCustomUserID;
    }

    Singular.init(mApplicationContext, config);

    // Sent through logEvent, so it is skipped if "session_attribution" is on the exclusion list.
    if (!Common.isNullOrEmpty(mCustomUserID)) {
      logSessionAttributionEvent();
    }

    if (mShouldTrackIapRevenue) {
      // A re-init from onActivityResume passes null, which must not clear the reporter's callback.
      if (null != mRevenueReportingImpl && callback != null) {
        mRevenueReportingImpl.init(callback);
      }
    }

    // On a re-init from onActivityResume the callback is null, so the init notice and
    // revenue-reporting status are not published again.
    if (callback != null) {
      callback.onInit("4.3.0-566dd05");

      // Tells listeners which of the three revenue sources this instance tracks, using the
      // constructor flags.
      Map<String, Object> revenueReportingStatus = Common.createMap();
      revenueReportingStatus.put("trackIapRevenue", mShouldTrackIapRevenue);
      revenueReportingStatus.put("trackWebStoreRevenue", mShouldTrackWebStoreRevenue);
      revenueReportingStatus.put("trackOfferWallRevenue", mShouldTrackOfferWallRevenue);

      callback.publishRevenueReportingStatusUpdated(revenueReportingStatus);
    }
  }

  private void logSessionAttributionEvent() {
      logEvent("session_attribution");
  }

  @Override
  public void setCustomProperties(Map<String, Object> customProperties) {
  }

  @Override
  public void destroy() {
    // mEventBus is set only by handleAdRevenueEvents. Without that call there is no subscription
    // to remove.
    if (mEventBus != null) {
      mEventBus.unsubscribe(mToken);
    }

    if (mShouldTrackIapRevenue) {
      if (null != mRevenueReportingImpl) {
        mRevenueReportingImpl.destroy();
      }
    }
  }

  @Override
  public void trackRevenue(String currencyOrJsonData, double value, Map<String, Object> extra) {
    YLoggers.method(mLog, currencyOrJsonData, value, extra);

    // Singular always receives a non-null attributes map.
    if (extra == null) {
      extra = new HashMap<String, Object>();
    }

    Singular.revenue(currencyOrJsonData, value, extra);
  }

  @Override
  public void trackRevenueInUsd(String productId, double priceInUsd, Map<String, Object> extra) {
    YLoggers.method(mLog, productId, priceInUsd, extra);

    if (extra == null) {
      extra = new HashMap<String, Object>();
    }

    // The caller's extra map is changed in place. Example: productId "gems" with extra {amt: 5}
    // becomes {iap_pack: "gems", p_amt: 5}. An existing iap_pack is kept.
    if (!extra.containsKey("iap_pack")) {
      extra.put("iap_pack", productId);
    }

    if (extra.containsKey("amt")) {
      Object amt = extra.get("amt");
      extra.remove("amt");
      extra.put("p_amt", amt);
    }

    mLog.d("SINGULAR.TRACK.REVENUE", null, null, "priceInUSD", priceInUsd, "extra", extra);

    // The currency is always "USD", regardless of the product's store currency.
    Singular.revenue("USD", priceInUsd, extra);
  }

  @Override
  public void trackRevenue(String productId, String receipt, Map<String, Object> extra) {
    YLoggers.method(mLog, productId, receipt, extra);

    if (mShouldTrackIapRevenue) {
      if (null != mRevenueReportingImpl) {
        mRevenueReportingImpl.trackRevenue(productId, receipt, extra);
      }
    }
  }

  @Override
  public void internal_trackRevenue(String productId, String currency, double price, double priceInUsd, Map<String, Object> extra) {
    YLoggers.method(mLog, productId, currency, price, priceInUsd, extra);

    // When USD reporting is on, the local currency and price are ignored. Otherwise the same
    // iap_pack and amt rewriting is applied and the local amount is sent.
    if (mShouldReportRevenueInUSD) {
      trackRevenueInUsd(productId, priceInUsd, extra);
    } else {
      if (extra == null) {
        extra = new HashMap<String, Object>();
      }

      if (!extra.containsKey("iap_pack")) {
        extra.put("iap_pack", productId);
      }

      if (extra.containsKey("amt")) {
        Object amt = extra.get("amt");
        extra.remove("amt");
        extra.put("p_amt", amt);
      }

      mLog.d("SINGULAR.TRACK.REVENUE", null, null, "currency", currency, "price", price, "extra", extra);

      // Example: currency "EUR" and price 4.99 lead to Singular.revenue("EUR", 4.99, extra), with
      // extra already rewritten.
      trackRevenue(currency, price, extra);
    }
  }

  /**
   * Does a linear, case-sensitive match against the configured names plus the two virtual-currency
   * names added in the constructor.
   */
  private boolean excludeEvent(String eventName) {
    if (mEventExclusionList != null) {
      for (int i = 0, n = mEventExclusionList.size(); i < n; i++) {
        String excluded = (String) mEventExclusionList.get(i);
        if (excluded.equals(eventName)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void logEvent(String eventName) {
    if (excludeEvent(eventName)) return;

    YLoggers.method(mLog, eventName);

    Singular.event(eventName);
  }

  @Override
  public void logEvent(String eventName, Map<String, Object> data) {
    if (excludeEvent(eventName)) return;

    YLoggers.method(mLog, eventName, data);

    try {
      // The map is serialised by JsonUtil and reparsed into a JSONObject. If parsing fails, the
      // error is logged and the event is not sent.
      String json = JsonUtil.toJson(data);
      JSONObject eventData = new JSONObject(json);
      Singular.eventJSON(eventName, eventData);
    } catch (JSONException ignore) {
      mLog.e("LOG.EVENT.ERROR", "singular", null, "m", "error logging event with extra data");
    }
  }

  @Override
  public void onActivityResume() {
    // A pending deep-link intent triggers a re-init so Singular can resolve it. init clears the
    // intent afterwards.
    if (DeepLinkActivity.mDeepLinkIntent != null) {
      init(null);
    } else {
      Intent intent = mActivity.getIntent();
      // Compares Intent objects by reference, so a re-init happens only when the activity has been
      // given a new Intent object.
      if (intent != mMainIntent) {
        mMainIntent = intent;
        init(null);
      }
    }
  }

  @Override
  public void onActivityPause() {
  }

  @Override
  public void onResume() {
    // Below API level 14, Singular is told about resume here. On newer levels this call is not
    // made.
    if (Build.VERSION.SDK_INT < 14) {
      Singular.onActivityResumed();
    }

    // The revenue reporter is resumed on every onResume when IAP tracking is on.
    if (mShouldTrackIapRevenue) {
      if (null != mRevenueReportingImpl) {
        mRevenueReportingImpl.onResume();
      }
    }
  }

  @Override
  public void onPause() {
    if (Build.VERSION.SDK_INT < 14) {
      Singular.onActivityPaused();
    }
  }

  @Override
  public void setPushToken(String token) {
    YLoggers.method(mLog, token);

    // The service name is compared case-insensitively. A value other than "fcm" or "gcm" means the
    // token is not sent.
    if (isFcm()) {
      Singular.setFCMDeviceToken(token);
    } else if (isGcm()) {
      Singular.setGCMDeviceToken(token);
    }
  }

  @Override
  public void setGlobalProperty(String key, String value, boolean overrideExisting) {
    Singular.setGlobalProperty(key, value, overrideExisting);
  }

  @Override
  public void setAppTrackingListener(IAppTrackingListener listener) {
    mListener = listener;
  }

  @Override
  public void internal_SetRevID(String revID) {
    YLoggers.method(mLog, revID);
    // With sendRevID off, the rev id is logged and otherwise ignored.
    if (mSendRevID) {
      if (mIsDebug)
        mLog.d("SINGULAR.CUSTOM.USERID", null, null, "sendRevID", true);

      // Skips an unchanged id so the attribution event is not sent again.
      if (mCustomUserID == null ? revID != null : !mCustomUserID.equals(revID)) {
        mCustomUserID = revID;
        Singular.setCustomUserId(revID);
        logSessionAttributionEvent();
      }
    }
  }

  @Override
  public void internal_SetUserID(String userID) {
    YLoggers.method(mLog, userID);
    if (mSendUserID) {
      if (mIsDebug)
        mLog.d("SINGULAR.CUSTOM.USERID", null, null, "sendUserID", true);

      // Null-aware comparison. Example: the stored id is "" and userID is "42", so the id is
      // updated and session_attribution is sent. Calling again with "42" does nothing.
      if (mCustomUserID == null ? userID != null : !mCustomUserID.equals(userID)) {
        mCustomUserID = userID;
        Singular.setCustomUserId(userID);
        logSessionAttributionEvent();
      }
    }

    // The reporter receives the user id even when sendUserID is off.
    if (mShouldTrackIapRevenue) {
      if (null != mRevenueReportingImpl) {
        mRevenueReportingImpl.setUserID(userID);
      }
    }
  }

  @Override
  public void internal_logAdRevenueInUSD(double revenueUSD) {
    if (mShouldLogAdRevenue) {
      if (mIsDebug)
        mLog.d("SINGULAR.AD.REVENUE", null, null, "v", revenueUSD);

      // Reported as custom revenue named "glu_ad_revenue" in USD. This is separate from the
      // SingularAdData path used by bus events.
      Singular.customRevenue("glu_ad_revenue", "USD", revenueUSD);
    } else {
      if (mIsDebug)
        mLog.d("SINGULAR.AD.REVENUE", null, null, "disabled", true);
    }
  }

  @Override
  public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
  }

  private boolean isFcm() {
    return mNotificationService.equalsIgnoreCase("fcm");
  }

  private boolean isGcm() {
    return mNotificationService.equalsIgnoreCase("gcm");
  }



  /**
   * Handler id registered with the event bus subscription.
   */
  private static final String ID_HANDLER = "@csdk.gluAppTracking.singular";

  /**
   * Only events on this channel are handled. Events on other channels are ignored.
   */
  private static final String CHANNEL_SINGULAR_EVT = "#csdk.gluAppTracking.singular.evt";

  public void handleAdRevenueEvents(GluEventBus eventBus) {
    // Subscribes to ad revenue events
    YLoggerFactory.getLogger("GluSingular").d("Register ad revenue listener", null, null, null, null);
    mEventBus = eventBus;
    // The returned token is kept so destroy can unsubscribe.
    mToken = eventBus.subscribe(GluEventBus.GLOBAL_TOKEN, ID_HANDLER, Arrays.asList(CHANNEL_SINGULAR_EVT), this);
  }

  public void handleIAPEvents(GluEventBus eventBus) {
    if (null != mRevenueReportingImpl) {
      mRevenueReportingImpl.handleIAPEvents(eventBus);
    }
  }

  @Override
  public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) {
    Map<String, Object> data = evt.data;
    if (CHANNEL_SINGULAR_EVT.equals(evt.channel)) {
      switch (evt.action) {
        case "singularAdRevenueReport": {
          // An event without an "extra" map reports nothing.
          Map<String, Object> extra = ConfigUtil.getMap(data, "extra", null);
          if (extra != null) {
            logAdRevenue(extra, mShouldLogZeroRevenue);
          }
          break;
        }
        default:
          // Any other action on this channel throws UnsupportedOperationException back to the
          // event bus.
          throw new UnsupportedOperationException();
      }
    }
  }

  private static void logAdRevenue(Map<String, Object> extra, boolean shouldLogZeroRevenue) {
    String adPlatform = ConfigUtil.getString(extra, "ad_platform", null);
    String adCurrency = ConfigUtil.getString(extra, "ad_currency", null);
    double adRevenue = ConfigUtil.getDouble(extra, "ad_revenue", 0.0);

    // Platform and currency are required. A missing ad_revenue defaults to 0.0, which is dropped
    // unless zero-revenue logging is on. Example: revenue 0.0 with the flag false is only logged
    // as an error.
    if (adPlatform == null || adCurrency == null || (adRevenue == 0.0 && !shouldLogZeroRevenue)) {
      YLoggerFactory.getLogger("GluSingular").d("SINGULAR.AD.REVENUEINFO.ERROR", null, null, "v", extra);
      return;
    }

    SingularAdData singularAdData = new SingularAdData(adPlatform, adCurrency, adRevenue);

    // Each optional detail is attached only when its key is present in extra.
    String adUnitId = ConfigUtil.getString(extra, "withAdUnitId", null);
    if (adUnitId != null) {
      singularAdData.withAdUnitId(adUnitId);
    }

    String adUnitName = ConfigUtil.getString(extra, "withAdUnitName", null);
    if (adUnitName != null) {
      singularAdData.withAdUnitName(adUnitName);
    }

    String impressionId = ConfigUtil.getString(extra, "withImpressionId", null);
    if (impressionId != null) {
      singularAdData.withImpressionId(impressionId);
    }

    String networkName = ConfigUtil.getString(extra, "withNetworkName", null);
    if (networkName != null) {
      singularAdData.withNetworkName(networkName);
    }

    String adPlacementName = ConfigUtil.getString(extra, "withAdPlacementName", null);
    if (adPlacementName != null) {
      singularAdData.withAdPlacementName(adPlacementName);
    }

    String adType = ConfigUtil.getString(extra, "withAdType", null);
    if (adType != null) {
      singularAdData.withAdType(adType);
    }

    YLoggerFactory.getLogger("GluSingular").d("SINGULAR.AD.REVENUEINFO", null, null, "v", singularAdData.toString());

    // Sends the assembled ad revenue record to Singular.
    Singular.adRevenue(singularAdData);
  }

}
