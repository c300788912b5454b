/*
 * Implements the marketing interface, but only the scalar setUserAttribute overloads do any work.
 * Each one turns its value into a string and forwards it to the callback given to init, with a
 * type tag of "string", "int", "float" or "bool". Some overloads drop certain keys first. All
 * other methods are empty or return a fixed value, 0 for the unviewed count and null for
 * crossPromoLogic. init must run before any forwarding overload, because mCallback stays null
 * until it does.
 */
package csdk.glumarketing.impl;

import android.text.TextUtils;

import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.util.Map;

public class PenguinImpl implements IMarketing, IMarketingInternal {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Assigned only by init; the forwarding overloads dereference it without a null check.
     */
    private IMarketingInternalCallback mCallback;

    @Override
    public void logEvent(String eventName, Map<String, Object> eventData) {

    }

    @Override
    public void logInAppPurchaseInUsd(final String productId, final Double priceInUsd, final Map<String, Object> properties) {

    }

    @Override
    public void setDeviceID(String deviceID) {

    }

    @Override
    public void setUserID(String uid) {

    }

    @Override
    public void setAlias(final String aliasLabel, final String aliasName) {

    }

    @Override
    public void setEmail(final String email) {

    }

    @Override
    public void setSubscriptionStatus(final String channel, final String status) {

    }

    @Override
    public void setUserSocialData(Map<String, Object> userSocialData, final String socialNetwork) {

    }

    @Override
    public void setUserAttribute(final String key, final String value) {
        // The two ID keys are skipped entirely: they are neither logged nor forwarded.
        if (!TextUtils.equals(key, "GluAnalyticsID") && !TextUtils.equals(key, "RevID")) {
            mLog.d("PENGUIN", "SET", "ATTRIBUTE", "key", key, "value", value);
            mCallback.onSetUserAttribute(key, value, "string");
        }
    }

    @Override
    public void setUserAttribute(final String key, final Long value) {
            // For this key the method returns before logging, so the value leaves no trace.
            if (TextUtils.equals(key, "month_of_birth")) {
                // month of birth is not forwarded
                return;
            }
            mLog.d("PENGUIN", "SET", "ATTRIBUTE", "key", key, "value", value);

        // String.valueOf turns the Long into text, e.g. ("level", 5L) is forwarded as ("level",
        // "5", "int"); a null Long becomes "null".
        mCallback.onSetUserAttribute(key, String.valueOf(value), "int");
    }

    @Override
    public void setUserAttribute(final String key, final Double value) {
        mLog.d("PENGUIN", "SET", "ATTRIBUTE", "key", key, "value", value);
        // No key is filtered for doubles; 2.5 is forwarded as "2.5" with tag "float".
        mCallback.onSetUserAttribute(key, String.valueOf(value), "float");
    }

    @Override
    public void setUserAttribute(final String key, final Boolean value) {
            // Logging runs before the key check, so the excluded consent-related keys are still
            // logged even though they are never forwarded.
            mLog.d("PENGUIN", "SET", "ATTRIBUTE", "key", key, "value", value);
            if (TextUtils.equals(key, "hasConsent") ||
                    TextUtils.equals(key, "underAgeUser") ||
                    TextUtils.equals(key, "teen") || TextUtils.equals(key, "internalTargetedAds")) {
                // these attributes are not forwarded
                return;
            }

            // Forwarded as "true" or "false" with tag "bool".
            mCallback.onSetUserAttribute(key, String.valueOf(value), "bool");
    }

    @Override
    public void setUserAttribute(final String key, final String[] value) {

    }

    @Override
    public void setMarketingListener(final IMarketingListener listener) {

    }

    @Override
    public void flushData() {

    }

    @Override
    public void init(IMarketingInternalCallback marketingCallback) {
        mCallback = marketingCallback;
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
    public void requestContentCardsRefresh() {

    }

    @Override
    public long getContentCardUnviewedCount() {
        // Fixed value, since this implementation keeps no content cards.
        return 0;
    }

    @Override
    public void showContentCards(String site) {

    }

    @Override
    public ICrossPromoLogic crossPromoLogic(String customEventName) {
        // Callers get null, so they must handle the absence of cross-promo logic.
        return null;
    }

    @Override
    public void onDestroy() {

    }
}
