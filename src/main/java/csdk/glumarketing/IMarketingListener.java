/*
 * Callbacks for notification clicks, dynamic link events and shown in-app messages, registered
 * through setMarketingListener.
 */
package csdk.glumarketing;

import java.util.Map;

public interface IMarketingListener {
    void onNotificationClicked(Map<String, Object> notification);
    void onDynamicLinkEvent(DynamicLinkEvent event);
    void onInAppMessageShow(Map<String, Object> message);
}
