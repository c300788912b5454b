/*
 * Provides an IMarketing and IMarketingInternal implementation in which every method does nothing.
 * Its only results are zero unviewed content cards and a null cross-promo logic, so it can sit in
 * a handler map and receive every fanned-out call with no effect.
 */
package csdk.glumarketing.impl;

import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;

import java.util.Map;

/**
 * Also implements IMarketingInternal, so MarketingHandler.init calls its init along with the other
 * handlers, and that call does nothing too.
 */
public class DummyMarketing implements IMarketing, IMarketingInternal {

    @Override
    public void init(IMarketingInternalCallback marketingCallback) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onApplicationPause() {
    }

    @Override
    public void onApplicationResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void flushData() {
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> eventData) {
    }

    @Override
    public void logInAppPurchaseInUsd(String productName, Double priceInUsd, Map<String, Object> eventData) {
    }

    @Override
    public void setAlias(String name, String alias) {
    }

    @Override
    public void setEmail(String email) {
    }

    @Override
    public void setUserSocialData(Map<String, Object> userData, String socialPlatform) {
    }

    @Override
    public void setSubscriptionStatus(String channel, String status) {
    }

    @Override
    public void setUserAttribute(String attr, String value) {
    }

    @Override
    public void setUserAttribute(String attr, Long value) {
    }

    @Override
    public void setUserAttribute(String attr, Double value) {
    }

    @Override
    public void setUserAttribute(String attr, Boolean value) {
    }

    @Override
    public void setUserAttribute(String attr, String[] value) {
    }

    @Override
    public void setUserID(String userID) {
    }

    @Override
    public void setDeviceID(String deviceID) {

    }

    @Override
    public void showContentCards(String title) {
    }

    @Override
    public void requestContentCardsRefresh() {
    }

    @Override
    public long getContentCardUnviewedCount() {
        // Zero matches what MarketingHandler reports when it has no "braze" entry, so callers see
        // the same count either way.
        return 0;
    }

    @Override
    public ICrossPromoLogic crossPromoLogic(String placementName) {
        // Callers must check for null before they use the result; this class never supplies
        // cross-promo logic.
        return null;
    }

    @Override
    public void setMarketingListener(IMarketingListener listener) {
    }

}
