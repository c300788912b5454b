/*
 * Outgoing notifications from the tracking side; GluAppTrackingEventHandler publishes each one on
 * the bus, and its onDestroy also unsubscribes.
 */
package csdk.gluapptracking.eventbus;

import java.util.Map;

public interface IAppTrackingInternalCallback {
    void onInit(String version);
    void onDestroy();
    void publishFirebaseEvent(String firebaseEventName, Map<String, Object> payload);
    void publishPushToken(String pushToken);
    void publishValidateInAppPurchase(Map<String, Object> data);
    void publishRevenueReportingStatusUpdated(Map<String, Object> data);
}
