/*
 * Forwards analytics and revenue calls to a callback that publishes them as Firebase events. Any
 * event whose name is on the exclusion list is dropped. The two revenue methods build a data map
 * and send it through logEvent, so the same exclusion check applies to them. init must run before
 * any event is logged, because logEvent calls the stored callback directly. Many lifecycle,
 * property and identity methods here have empty bodies.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.IAppTrackingListener;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.log.YLogger;
import csdk.gluapptracking.util.log.YLoggerFactory;
import csdk.gluapptracking.util.log.YLoggers;

import java.util.List;
import java.util.Map;

public class GluFirebase implements IGluAppTracking, IGluAppTrackingInternal {
  private final YLogger mLog = YLoggerFactory.getLogger(getClass());

  /**
   * Entries are cast to String when checked, so a non-String element throws ClassCastException. A
   * null list excludes nothing.
   */
  private final List<Object> mEventExclusionList;

  /**
   * Set only by init. logEvent calls it without a null check, so logging before init throws
   * NullPointerException.
   */
  private IAppTrackingInternalCallback mCallback;

  public GluFirebase(final List<Object> eventExclusionList) {
    mEventExclusionList = eventExclusionList;
  }

  @Override
  public void init(IAppTrackingInternalCallback callback) {
    mCallback = callback;
  }

  @Override
  public void destroy() {
  }

  @Override
  public void trackRevenue(String currencyOrJsonData, double value, Map<String, Object> extra) {
    YLoggers.method(mLog, currencyOrJsonData, value, extra);

    // The fixed keys are put first, so they win over extra. An extra entry named "currency" or
    // "value" is skipped, and every other extra entry is copied.
    Map<String, Object> safeData = Common.createMap();
    safeData.put("currency", currencyOrJsonData);
    safeData.put("value", value);
    if (extra != null) {
      for (String key : extra.keySet()) {
        if (safeData.containsKey(key)) continue;
        safeData.put(key, extra.get(key));
      }
    }

    // Revenue goes out as a "purchase" event, so putting "purchase" on the exclusion list
    // suppresses revenue reporting.
    logEvent("purchase", safeData);
  }

  @Override
  public void trackRevenueInUsd(String productId, double priceInUsd, Map<String, Object> extra) {
    YLoggers.method(mLog, productId, priceInUsd, extra);

    Map<String, Object> safeData = Common.createMap();
    safeData.put("price", priceInUsd);
    // A null productId is reported as the sku "anonymous".
    safeData.put("sku", null != productId ? productId : "anonymous");
    if (extra != null) {
      for (String key : extra.keySet()) {
        if (safeData.containsKey(key)) continue;
        safeData.put(key, extra.get(key));
      }
    }

    logEvent("trackRevenue", safeData);
  }

  @Override
  public void trackRevenue(String productId, String receipt, Map<String, Object> extra) {
  }

  @Override
  public void internal_trackRevenue(String productId, String currency, double price, double priceInUsd, Map<String, Object> extra) {
    // Only productId, priceInUsd and extra are used. The local currency and price are ignored, so
    // revenue always reaches Firebase as a USD "trackRevenue" event.
    trackRevenueInUsd(productId, priceInUsd, extra);
  }

  @Override
  public void setCustomProperties(Map<String, Object> customProperties) {
  }

  @Override
  public void logEvent(String eventName) {
    if (excludeEvent(eventName)) return;

    YLoggers.method(mLog, eventName);

    // Events without extra data are published with a null map.
    mCallback.publishFirebaseEvent(eventName, null);
  }

  @Override
  public void logEvent(String eventName, Map<String, Object> data) {
    if (excludeEvent(eventName)) return;

    YLoggers.method(mLog, eventName, data);

    mCallback.publishFirebaseEvent(eventName, data);
  }

  /**
   * Does a linear scan with a case-sensitive exact match. For example, "Purchase" does not exclude
   * "purchase".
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
  public void onActivityResume() {
  }

  @Override
  public void onActivityPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void setAppTrackingListener(IAppTrackingListener listener) {
  }

  @Override
  public void setPushToken(String token) {
  }

  @Override
  public void setGlobalProperty(String key, String value, boolean overrideExisting) {
  }

  @Override
  public void internal_logAdRevenueInUSD(double revenueUSD) {
  }

  @Override
  public void internal_SetRevID(String revID) {
  }

  @Override
  public void internal_SetUserID(String userID) {
  }

  @Override
  public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
  }

}
