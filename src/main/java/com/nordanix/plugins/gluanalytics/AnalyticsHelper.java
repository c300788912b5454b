/*
 * Turns typed game events (purchases, tutorial steps, missions, currency flows, ads and
 * cross-promotion) into generic calls on an IAnalytics instance. Most public methods copy the
 * caller's data map into a fresh map, add their own fields through the private put helpers, and
 * then make one internal_logEvent call. That call's positional arguments are name, st1 category
 * (IAP, PROG, ECO, AD or SDK), st2 event type, st3 subtype, value, level and the map.
 * Long.MIN_VALUE for a balance and a negative seconds-in-game value mark that field as absent. The
 * class keeps no state beyond one constant, so every method is an independent static call.
 */
package com.nordanix.plugins.gluanalytics;

import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.Conversion;

import java.util.Locale;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Used both as the ad_type field and as the st3 subtype of AD_OPPORTUNITY events.
     */
    private static final String REWARDED_AD_TYPE = "rewardedInterstitial";

    /**
     * Logs a successful purchase twice: first as an IAP_SUCCESS event carrying the full context
     * and the price in cents, then as a revenue call in USD whose property map holds only the pack
     * and a few keys picked from data.
     */
    public static void logInAppPurchaseInUsd(IAnalytics analytics, double price, String sku, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        // Caller keys go in first, so a helper field written afterwards under the same key
        // replaces the caller's value.
        CollectionUtil.putAll(objData, data);
        CollectionUtil.putIfNotEmpty(objData, "iap_pack", sku);
        putMission(objData, mid, mt, tier);
        putBalance(objData, hc, sc);
        putSecondsInGame(objData, tig);
        // The price fills the value slot as cents, and name, subtype and level stay null.
        analytics.internal_logEvent(null, "IAP", "IAP_SUCCESS", null, Conversion.usdToCents(price), null, objData);

        // This is a separate, smaller map for revenue tracking; unlike in the event map, iap_pack
        // is put here even when sku is null or empty.
        Map<String, Object> props = CollectionUtil.createMap();
        props.put("iap_pack", sku);

        // Only these four keys from data are copied to the revenue properties, and the null check
        // guards the data.get calls.
        if (data != null) {
            CollectionUtil.putIfNotNull(props, "amt", data.get("amt")); // track amt if available
            CollectionUtil.putIfNotNull(props, "catalog_amt", data.get("catalog_amt")); // track catalog_amt if available
            CollectionUtil.putIfNotNull(props, "ft", data.get("ft")); // track ft if available
            CollectionUtil.putIfNotNull(props, "testPurchase", data.get("testPurchase")); // track testPurchase if available
        }

        analytics.internal_trackRevenueInUsd(price, null, null, null, props);
    }

    public static void logInAppPurchaseInCents(IAnalytics analytics, long priceInCents, String sku, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {
        // Cents are converted back to USD, and the USD path converts to cents again for the event
        // value, so both entry points end in the same two calls.
        double priceInUsd = Conversion.centsToUsd(priceInCents);
        logInAppPurchaseInUsd(analytics, priceInUsd, sku, mid, mt, tier, hc, sc, tig, data);
    }

    public static void logTutorialStepCompleted(IAnalytics analytics, String stepDesc, long stepNo, String mid, long tig, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);

        // The step id is the step number zero-padded to three digits, followed by the description;
        // for example, stepNo 7 with stepDesc intro gives 007_intro, and numbers above 999 simply
        // print wider.
        objData.put("tid", String.format(Locale.ENGLISH, "%03d_%s", stepNo, stepDesc));

        putSecondsInGame(objData, tig);

        // An empty description becomes a null event name, and a stepNo of Long.MIN_VALUE sends no
        // level, although that number still appears in tid.
        analytics.internal_logEvent(Common.emptyToNull(stepDesc), "PROG", "TUTORIAL_STEP_COMPLETED", null, null, (stepNo != Long.MIN_VALUE) ? stepNo : null, objData);
    }

    /**
     * The three mission methods differ only in the event type, and only the failed variant carries
     * a reason, which becomes the subtype.
     */
    public static void logMissionStarted(IAnalytics analytics, String mid, String mt, String tier,  long hc, long sc, long tig, Map<String, ?> data) {
        logMissionResolution(analytics, "MISSION_STARTED", null, mid, mt, tier, hc, sc, tig, data);
    }

    public static void logMissionFailed(IAnalytics analytics, String failureReason, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {
        logMissionResolution(analytics, "MISSION_FAILED", failureReason, mid, mt, tier, hc, sc, tig, data);
    }

    public static void logMissionCompleted(IAnalytics analytics, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {
        logMissionResolution(analytics, "MISSION_COMPLETED", null, mid, mt, tier, hc, sc, tig, data);
    }

    public static void logCurrencySink(IAnalytics analytics, long cost, String currencyName, String item, String itemCategory, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        CollectionUtil.putIfNotEmpty(objData, "item", item);
        CollectionUtil.putIfNotEmpty(objData, "item_category", itemCategory);
        // cur is recorded only for a third currency, because hc and sc are already encoded in the
        // event name; for example, gems gives TC_SINK with cur=gems, while hc gives HC_SINK and no
        // cur.
        CollectionUtil.putIf(objData, isTC(currencyName), "cur", currencyName);
        putMission(objData, mid, mt, tier);
        putBalance(objData, hc, sc);
        putSecondsInGame(objData, tig);

        // cost fills the value slot with no unit conversion.
        analytics.internal_logEvent(null, "ECO", currencyToSink(currencyName), null, cost, null, objData);
    }

    public static void logCurrencySource(IAnalytics analytics, long cost, String currencyName, String source, String sourceType, String mid, String mt, String tier, long hc, long sc, long tig, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        CollectionUtil.putIfNotEmpty(objData, "source", source);
        CollectionUtil.putIfNotEmpty(objData, "source_type", sourceType);
        CollectionUtil.putIf(objData, isTC(currencyName), "cur", currencyName);
        putMission(objData, mid, mt, tier);
        putBalance(objData, hc, sc);
        putSecondsInGame(objData, tig);

        analytics.internal_logEvent(null, "ECO", currencyToSource(currencyName), null, cost, null, objData);
    }

    public static void logAdvertisementLoaded(IAnalytics analytics, String placementName, String networkName, boolean success, String adType, String errorCode, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putAdInfo(objData, placementName, networkName, adType);
        // The fill result is stored as the string 1 or 0, not as a boolean.
        objData.put("filled", success ? "1" : "0");
        CollectionUtil.putIfNotEmpty(objData, "errorCode", errorCode);

        analytics.internal_logEvent(placementName, "AD", "AD_REQUEST", adType, null, null, objData);
    }

    public static void logAdvertisementShown(IAnalytics analytics, String placementName, String networkName, String adType, Double pubRevenue, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putAdInfo(objData, placementName, networkName, adType);

        // Impressions go through a separate entry point; publisher revenue given in USD is passed
        // as decimal cents rather than whole cents, and null revenue stays null.
        analytics.internal_logEvent_adImpression(placementName, "AD", "AD_IMPRESSION", adType, (pubRevenue != null) ? Conversion.usdToCentsInDecimal(pubRevenue) : null, null, objData);
    }

    public static void logAdvertisementClicked(IAnalytics analytics, String placementName, String networkName, String adType, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putAdInfo(objData, placementName, networkName, adType);

        analytics.internal_logEvent(placementName, "AD", "AD_CLICKED", adType, null, null, objData);
    }

    public static void logAdvertisementShowAttempt(IAnalytics analytics, String placementName, String networkName, String adType, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putAdInfo(objData, placementName, networkName, adType);

        analytics.internal_logEvent(placementName, "AD", "AD_SHOW_ATTEMPT", adType, null, null, objData);
    }

    public static void logAdvertisementDismissed(IAnalytics analytics, String placementName, String networkName, String adType, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putAdInfo(objData, placementName, networkName, adType);

        analytics.internal_logEvent(placementName, "AD", "AD_DISMISSED", adType, null, null, objData);
    }

    public static void logAdvertisementOpportunity(IAnalytics analytics, String placementName, String rewardItem, long rewardAmount, boolean missed, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        // The network and ad type are fixed here, so an opportunity is always recorded as a
        // rewarded interstitial.
        putAdInfo(objData, placementName, "moPub", REWARDED_AD_TYPE);
        CollectionUtil.putIfNotEmpty(objData, "reward_item", rewardItem);
        CollectionUtil.putIfNotNull(objData, "reward_amount", rewardAmount);
        objData.put("missed", missed ? "1" : "0");

        analytics.internal_logEvent(placementName, "AD", "AD_OPPORTUNITY", REWARDED_AD_TYPE, null, null, objData);
    }

    public static void logInAppPurchaseEvent(IAnalytics analytics, String eventName, Map<String, ?> event) {
        // The event map is passed through unchanged, and the name is fixed to PURCHASE_FLOW.
        analytics.internal_logEvent("PURCHASE_FLOW", "IAP", eventName, null, null, null, event);
    }

    public static void logCrossPromoBlocked(IAnalytics analytics, String placementName, String adType, Map<String, Object> data) {
        // Unlike the other helpers, this writes adType straight into the caller's map instead of a
        // copy, so the caller sees the added key.
        CollectionUtil.putIfNotEmpty(data, "adType", adType);
        analytics.internal_logEvent(placementName, "SDK", "CROSS_PROMO", "BLOCKED", null, null, data);
    }

    public static void logCrossPromoShown(IAnalytics analytics, String placementName, Map<String, ?> data) {
        analytics.internal_logEvent(placementName, "SDK", "CROSS_PROMO", "IMPRESSION", null, null, data);
    }

    public static void logCrossPromoClicked(IAnalytics analytics, String placementName, Map<String, ?> data) {
        analytics.internal_logEvent(placementName, "SDK", "CROSS_PROMO", "CLICKED", null, null, data);
    }

    private static void putMission(Map<String, Object> json, String mid, String mt, String tier) {
        CollectionUtil.putIfNotEmpty(json, "mid", mid);
        CollectionUtil.putIfNotEmpty(json, "mt", mt);
        CollectionUtil.putIfNotEmpty(json, "tier", tier);
    }

    /**
     * Long.MIN_VALUE is the sentinel for an unknown balance, so zero and negative balances are
     * still logged.
     */
    private static void putBalance(Map<String, Object> json, long hc, long sc) {
        CollectionUtil.putIf(json, hc != Long.MIN_VALUE, "hc", hc);
        CollectionUtil.putIf(json, sc != Long.MIN_VALUE, "sc", sc);
    }

    private static void putSecondsInGame(Map<String, Object> json, long tig) {
        // Any negative time counts as unknown, so zero seconds is still logged.
        CollectionUtil.putIf(json, tig >= 0, "tig", tig);
    }

    private static boolean isHC(String currencyName) {
        return "hc".equals(currencyName);
    }

    private static boolean isSC(String currencyName) {
        return "sc".equals(currencyName);
    }

    /**
     * Anything that is not exactly hc or sc counts as a third currency, including null and
     * differently cased names such as HC.
     */
    private static boolean isTC(String currencyName) {
        return !isHC(currencyName) && !isSC(currencyName);
    }

    /**
     * Mirrors currencyToSource; both apply the same hc, sc or other split as isTC, so the event
     * name and the cur field agree.
     */
    private static String currencyToSink(String currencyName) {
        if (isHC(currencyName)) {
            return "HC_SINK";
        } else if (isSC(currencyName)) {
            return "SC_SINK";
        } else {
            return "TC_SINK";
        }
    }

    private static String currencyToSource(String currencyName) {
        if (isHC(currencyName)) {
            return "HC_SOURCE";
        } else if (isSC(currencyName)) {
            return "SC_SOURCE";
        } else {
            return "TC_SOURCE";
        }
    }

    private static void putAdInfo(Map<String, Object> json, String placementName, String networkName, String adType) {
        CollectionUtil.putIfNotEmpty(json, "game_placement", placementName);
        CollectionUtil.putIfNotEmpty(json, "network", networkName);
        CollectionUtil.putIfNotEmpty(json, "ad_type", adType);
    }

    private static void logMissionResolution(IAnalytics analytics, String missionResolution, String missionFailureReason, String mid, String mt, String tier,  long hc, long sc, long tig, Map<String, ?> data) {

        Map<String, Object> objData = CollectionUtil.createMap();
        CollectionUtil.putAll(objData, data);
        putMission(objData, mid, mt, tier);
        putBalance(objData, hc, sc);
        putSecondsInGame(objData, tig);

        // The failure reason, turned to null when empty, becomes st3; the started and completed
        // events pass null here.
        analytics.internal_logEvent(null, "PROG", missionResolution, Common.emptyToNull(missionFailureReason), null, null, objData);
    }
}
