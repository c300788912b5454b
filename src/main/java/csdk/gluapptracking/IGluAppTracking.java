/*
 * Contract for app tracking: revenue, events, lifecycle pauses and resumes, push token, properties
 * and a listener. The internal_ calls set the user ID, ad revenue, privacy status and rev ID, and
 * destroy releases everything. AppTrackingImpl forwards these calls to several handlers;
 * DummyAppTracking ignores them.
 */
package csdk.gluapptracking;

import java.util.Map;

public interface IGluAppTracking {
	void trackRevenue(String currency, double price, Map<String, Object> eventPayload);

	/**
	 * This overload takes a receipt string where the other takes a currency and numeric price.
	 */
	void trackRevenue(String productId, String receipt, Map<String, Object> eventPayload);

	void logEvent(String eventName);

	void logEvent(String eventName, Map<String, Object> eventPayload);

	void onPause();

	void onResume();

	void onActivityPause();

	void onActivityResume();

	void setPushToken(String pushNotificationsToken);

	void setGlobalProperty(String key, String value, boolean overrideExisting);

	void setCustomProperties(Map<String, Object> properties);

	void setAppTrackingListener(IAppTrackingListener listener);

	void trackRevenueInUsd(String productId, double price, Map<String, Object> eventPayload);

	void internal_trackRevenue(String productId, String currency, double price, double priceUSD, Map<String, Object> eventPayload);

	void internal_SetUserID(String userID);

	void internal_logAdRevenueInUSD(double revenueUSD);

	void internal_updatePrivacyStatus(PrivacyStatus privacyStatus);

	void destroy();

	void internal_SetRevID(String revID);
}
