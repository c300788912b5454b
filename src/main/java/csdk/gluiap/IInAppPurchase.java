/*
 * Purchase calls made by the game. The query, purchase, consume and restore methods return
 * nothing; results come back as QueryEvent, PurchaseEvent and the other event types through the
 * listener given to setInAppPurchaseListener. The internal_ methods take analytics, revision and
 * session values.
 */
package csdk.gluiap;

import java.util.List;
import java.util.Map;

/**
 * The in-app purchase service that the game uses; results reach the IInAppPurchaseListener.
 */
public interface IInAppPurchase {
    void setUserID(String userID);

    void destroy();

    void setInAppPurchaseListener(IInAppPurchaseListener listener);

    void internal_setAnalyticsData(String analyticsDeviceId, String analyticsApplicationName, String analyticsEnvironment);

    void internal_setRevID(String revID);

    void internal_setSessionID(String sessionID);

    String internal_getConsumeRequestBody(String transactionId, String productId);

    void queryProducts(List<String> productIds);

    void requestPurchase(String productId);

    void consumePurchase(String transactionId, double priceInUSD, Map<String, Object> extra);

    void restorePurchases();

    void querySubscriptions();

    void querySubscriptionAwards();

    void queryNotifications();

    void consumeNotification(String notificationID);
}
