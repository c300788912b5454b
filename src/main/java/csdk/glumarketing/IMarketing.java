/*
 * The contract returned by GluMarketingFactory and implemented by QueuingMarketing,
 * DummyMarketing, MarketingHandler and the per-SDK classes, so callers use one type whatever is
 * enabled. It covers event and purchase logging, user identity and attributes (setUserAttribute is
 * overloaded by value type), content cards, cross-promo placements and the activity and
 * application lifecycle callbacks. onDestroy is what the factory calls to tear down a queue when
 * creation fails.
 */
package csdk.glumarketing;

import java.util.Map;

public interface IMarketing {
    void flushData();
    void logEvent(String name, Map<String, Object> payload);
    void logInAppPurchaseInUsd(String productID, Double price, Map<String, Object> payload);
    void setAlias(String aliasLabel, String aliasName);
    void setEmail(String email);
    void setUserAttribute(String key, String value);
    void setUserAttribute(String key, Long value);
    void setUserAttribute(String key, Double value);
    void setUserAttribute(String key, Boolean value);
    void setUserAttribute(String key, String[] value);
    void setUserSocialData(Map<String, Object> socialData, String accountType);
    ICrossPromoLogic crossPromoLogic(String placementID);
    void showContentCards(String placementID);
    long getContentCardUnviewedCount();
    void onActivityPause();
    void onApplicationPause();
    void onActivityResume();
    void onApplicationResume();
    void requestContentCardsRefresh();
    void setDeviceID(String deviceID);
    void setUserID(String userID);
    void onDestroy();
    void setSubscriptionStatus(String communicationChannel, String status);

    void setMarketingListener(IMarketingListener marketingListener);
}
