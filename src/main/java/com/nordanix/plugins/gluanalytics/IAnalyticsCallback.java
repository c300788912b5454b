package com.nordanix.plugins.gluanalytics;

/**
 * Callbacks from the analytics backends to their host, which passes them on to the event bus.
 */
public interface IAnalyticsCallback {
    void onInit(String uid, String source, String revID, String gaid, String androidId, String appSetId);

    void onDestroy();

    void onUserIdChanged(String uid, String revID);

    /**
     * All seven arguments are strings with no types to tell them apart, so callers must keep this
     * order exactly.
     */
    void recordAnalyticsRequest(String assoc, String name, String mapKey, String fullType, String val, String op, String reqId);

    void internalTargetedAdsChanged(boolean internalTargetedAds);

    void onUpdateSessionId();

    void setPushToken(String pushNotificationsToken);
}
