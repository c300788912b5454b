/*
 * Callbacks the marketing SDK calls on its internal side: lifecycle notices, user data, requests
 * for purchase, consent and offerwall, install and launch link events, link rewriting, and
 * cross-promo queries by placement. GluMarketingEventHandler implements them through bus events or
 * its cross-promo host.
 */
package csdk.glumarketing.eventbus;

import android.net.Uri;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.ICrossPromoLogic;

import java.util.Map;

public interface IMarketingInternalCallback {
    void onInit(String version);
    void onDestroy();
    void onSetMarketingUserID(final String marketingUserID);
    void onSetUserAttribute(String key, String value, String type);
    void onSetEmail(final String email);
    void onPurchaseIAP(final String product);
    void onShowConsent(final String placement);
    void onShowOfferwall(final String placement);
    void onPublishInstall(DynamicLinkEvent evt);
    void onPublishLaunch(DynamicLinkEvent evt);
    Uri onLinkOpen(Uri url);
    ICrossPromoLogic crossPromoLogic(String placementName);
    void handleIAM(String placementName, Map<String, String> payload, String network);
    boolean allCrossPromoV2KeysPresent(String placementName, Map<String, String> payload);
}
