/*
 * Static bridge methods that take flat primitive and string arguments and forward each call to the
 * matching method of the given Analytics client. Every free-form `jsonData` or `jsonEdata` string
 * goes through `toMap`, which turns null or "" into a null map. Any other text is parsed by
 * `CollectionUtil.parseJsonObject`, and a parse failure comes back as an unchecked
 * `RuntimeException`. All methods are stateless, so they can be called in any order.
 * `getCustomProperties` goes the other way: it copies two Boolean entries from the client's
 * property map into a `CustomProperties` object.
 */
package com.nordanix.plugins.gluanalytics.unity;

import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.CustomProperties;
import com.nordanix.plugins.gluanalytics.PerfMeasure;
import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.Common;

import java.util.Map;

import org.json.JSONException;

public class UnityAnalyticsUtil {
    /**
     * `longData` must be an integer string, so "1.5" makes `Long.parseLong` throw
     * `NumberFormatException`. Both numeric strings and `jsonData` are converted before
     * `client.logEvent` runs, so any bad argument stops the event from being logged at all.
     */
    public static void logEvent(Analytics client, String eventName, String gameMode, String eventProperty0, String eventProperty1, String longData, String doubleData, String jsonData) {
        // doubleData is parsed with Double.parseDouble, so a value with a fraction such as "1.5"
        // is logged as its whole part in the event's Long field; empty or null longData and
        // doubleData pass null.
        client.logEvent(eventName, gameMode, eventProperty0, eventProperty1, !TextUtils.isEmpty(longData) ? Long.parseLong(longData) : null, !TextUtils.isEmpty(doubleData) ? Double.valueOf(doubleData).longValue() : null, toMap(jsonData));
    }

    public static void logInAppPurchaseInUsd(Analytics client, double priceUsd, String itemSku, String missionId, String missionType, String missionTier, long heartCashBalance, long softCashBalance, long secondsInGame, String jsonData) {
        client.logInAppPurchaseInUsd(priceUsd, itemSku, missionId, missionType, missionTier, heartCashBalance, softCashBalance,
                secondsInGame, toMap(jsonData));
    }

    public static void logTutorialStepCompleted(Analytics client, String tutorialStepName, long tutorialStepPosition, String tutorialTitle, long secondsInGame, String jsonData) {
        client.logTutorialStepCompleted(tutorialStepName, tutorialStepPosition, tutorialTitle, secondsInGame, toMap(jsonData));
    }

    public static void logMissionStarted(Analytics client, String missionId, String missionType, String missionTier,
                                            long heartCashBalance, long softCashBalance, long secondsInGame, String jsonData) {
        client.logMissionStarted(missionId, missionType, missionTier, heartCashBalance, softCashBalance, secondsInGame, toMap(jsonData));
    }

    public static void logMissionFailed(Analytics client, String failedReason, String missionId, String missionType, String missionTier, 
                                            long heartCashBalance, long softCashBalance, long secondsInGame, String jsonData) {

        client.logMissionFailed(failedReason, missionId, missionType, missionTier, heartCashBalance, softCashBalance, secondsInGame, toMap(jsonData));
    }

    public static void logMissionCompleted(Analytics client, String missionId, String missionType, String missionTier, long heartCashBalance,
                                           long softCashBalance, long secondsInGame, String jsonData) {
        client.logMissionCompleted(missionId, missionType, missionTier, heartCashBalance, softCashBalance, secondsInGame,
                toMap(jsonData));
    }

    public static void logCurrencySink(Analytics client, long amount, String currencyType, String itemId, String itemType,
                                       String missionId, String missionType, String missionTier, long heartCashBalance, long softCashBalance, long secondsInGame,
                                       String jsonData){

        client.logCurrencySink(amount, currencyType, itemId, itemType, missionId, missionType, missionTier, heartCashBalance, softCashBalance, secondsInGame, toMap(jsonData));
    }

    public static void logCurrencySource(Analytics client, long amount, String currencyType, String itemId,
                                         String itemType, String missionId, String missionType, String missionTier, long heartCashBalance,
                                         long softCashBalance, long secondsInGame, String jsonData)

    {
        client.logCurrencySource(amount, currencyType, itemId, itemType, missionId, missionType, missionTier, heartCashBalance, softCashBalance, secondsInGame, toMap(jsonData));
    }

    public static void logAdvertisementOpportunity(Analytics client, String adNetwork, String reward, long rewardValue, boolean viewed,
                                                   String jsonData)
    {
        client.logAdvertisementOpportunity(adNetwork, reward, rewardValue, viewed, toMap(jsonData));
    }

    public static void perfSampleStart(Analytics client, String operation, int operationType, String jsonEdata) {
        // The JSON text becomes extra data for the sample; null or "" sends a null map rather than
        // an empty one.
        client.perfSampleStart(operation, operationType, toMap(jsonEdata));
    }

    public static void perfSampleEnd(Analytics client, String operation, String jsonEdata) {
        client.perfSampleEnd(operation, toMap(jsonEdata));
    }

    public static PerfMeasure perfGetValues(Analytics client) {
        return client.perfGetValues();
    }

    public static boolean perfSampleAction(Analytics client, String markName, int markActionIdx) {
        // Returns the client's boolean answer unchanged.
        return client.perfSampleAction(markName, markActionIdx);
    }

    public static void setCustomProperties(Analytics client, String jsonData) {
        // Passing null or "" gives the client a null map.
        client.setCustomProperties(toMap(jsonData));
    }

    /**
     * The casts throw ClassCastException if either property is stored as a non-Boolean; a missing
     * key, or a client without properties (kill switch), leaves the field null.
     */
    public static CustomProperties getCustomProperties(Analytics client){
        Map<String, Object> props = client.getCustomProperties();
        CustomProperties ret = new CustomProperties();

        if (props != null) {
            ret.usageSharing = (Boolean)props.get("usageSharing");
            ret.internalTargetedAds = (Boolean)props.get("internalTargetedAds");
        }

        return ret;
    }

    /**
     * The emptiness check comes before parsing, because `parseJsonObject` would fail on "" instead
     * of returning null.
     */
    private static Map<String, Object> toMap(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return null;
        }

        try {
            return CollectionUtil.parseJsonObject(txt);
        }
        catch(JSONException e){
            // `propagate` always throws, so this `throw` never runs itself. It is there so the
            // compiler sees the method end, and it turns the checked `JSONException` into a
            // `RuntimeException` for callers that declare no exceptions.
            throw Common.propagate(e);
        }
    }
}
