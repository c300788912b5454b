/*
 * Connects an event bus to an analytics object in both directions. Events arriving on the SDK,
 * lifecycle and global channels are routed by channel and action name to analytics calls, and
 * their payload fields are read by key through ConfigUtil. As the analytics callback, the handler
 * also turns analytics notifications into events on the SDK event channel or "#sdk.evt", and
 * caches some identifiers in StringStore. The static subscribe method should be used, because it
 * stores the bus token that every later publish and the final unsubscribe depend on. The last
 * published session id is kept so that repeated session updates do not publish the same id again.
 */
package com.nordanix.plugins.gluanalytics.eventbus;

import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsHelper;
import com.nordanix.plugins.gluanalytics.IAnalyticsCallback;
import com.nordanix.plugins.gluanalytics.kvstore.StringStore;
import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.ConfigUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Bridges events on the event bus to the analytics calls, and observes the analytics calls to
 * notify the event bus.
 */
public class GluAnalyticsEventHandler implements GluEventBus.IEventHandler, IAnalyticsCallback {
    /**
     * Lifecycle channel: only "pause", "resume" and "destroy" act here, and any other action is
     * ignored.
     */
    private static final String CHANNEL_LIFECYCLE = "#eb.lifecycle";
    /**
     * Request channel: every action on it must match one branch in handleEvent, or the call
     * throws.
     */
    private static final String CHANNEL_SDK = "#csdk.gluAnalytics";
    /**
     * Channel for all replies and most notifications this handler sends back to the bus.
     */
    private static final String CHANNEL_SDK_EVT = "#csdk.gluAnalytics.evt";
    /**
     * Subscriber identifier passed to the bus in subscribe.
     */
    private static final String ID_HANDLER = "@csdk.gluAnalytics";
    /**
     * Global SDK channel: only "setUserID" is acted on, and other actions are ignored.
     */
    private static final String CHANNEL_GLOBAL_SDK = "#sdk";

    private final GluEventBus mEventBus;
    private final Analytics mAnalytics;
    /**
     * Set only by subscribe, and used by every publish made from a callback and by unsubscribe in
     * onDestroy; it stays null for a handler built with the constructor alone.
     */
    private Object mToken;
    /**
     * Starts as an empty string, so the first non-empty session id seen by onUpdateSessionId
     * counts as changed and is published.
     */
    private String mPreviousSessionID;

    /**
     * Read only by onInit, which reports it in the "initialized" payload.
     */
    private String mRevSDKVersion;

    /**
     * Does not subscribe to the bus; subscribe does that and sets mToken.
     */
    public GluAnalyticsEventHandler(final GluEventBus eventBus, final Analytics analytics,
            String revSDKVersion) {
        mEventBus = eventBus;
        mAnalytics = analytics;
        mPreviousSessionID = "";
        mRevSDKVersion = revSDKVersion;
    }

    /** Creates a handler and subscribes it with the event bus to its events. */
    public static GluAnalyticsEventHandler subscribe(
        final GluEventBus eventBus, final Object token, final Analytics analytics, final String revSDKVersion) {
        // The handler is built first so the same object can be passed to the bus as the event
        // handler.
        final GluAnalyticsEventHandler handler = new GluAnalyticsEventHandler(
            eventBus, analytics, revSDKVersion);
        
        // The value returned by the bus is what gets stored and used for later publishes; the
        // token argument is only passed through to the bus.
        handler.mToken = eventBus.subscribe(
            token,
            ID_HANDLER,
            Arrays.asList(
                CHANNEL_SDK,
                CHANNEL_LIFECYCLE,
                CHANNEL_GLOBAL_SDK),
            handler);
        return handler;
    }

    // IEventHandler
    //

    @SuppressWarnings({"unchecked"})
    @Override
    public void handleEvent(
        final GluEventBus eventBus, final Object token, final String id,
        final GluEventBus.Event evt) {
        // Each branch reads its fields through ConfigUtil by key.
        final Map<String, Object> data = evt.data;

        // Fields are read inside each branch, so a payload only needs the keys its own action
        // uses.
        if (CHANNEL_SDK.equals(evt.channel)) {
            if ("getAnalyticsDeviceID".equals(evt.action)) {
                // A null source is passed for an on-demand query; onInit is the caller that
                // supplies a real source.
                publishAnalyticsDeviceId(mAnalytics.getAnalyticsDeviceIdentifier(), null);
            } else if ("getRevenueID".equals(evt.action)) {
                publishRevenueId(mAnalytics.getRevenueIdentifier());
            } else if ("getSessionID".equals(evt.action)) {
                // publishSessionId also records the id as the previous one, so a later
                // onUpdateSessionId with the same id publishes nothing.
                publishSessionId(mAnalytics.getSessionIdentifier());
            } else if ("setUserID".equals(evt.action)) {
                // The global channel calls the same helper, so "setUserID" behaves the same on
                // both channels.
                setUserIdentifier(data);
            } else if ("addIdentity".equals(evt.action)) {
                final String idKey = ConfigUtil.getString(data, "idKey");
                final String idValue = ConfigUtil.getString(data, "idValue");
                mAnalytics.internal_addGluIdentity(idKey, idValue);

            } else if ("setRevID".equals(evt.action)) {
                final String revID = ConfigUtil.getString(data, "revID");
                final String initialPlatform = ConfigUtil.getString(data, "initialPlatform");
                // true is passed as the fallback for "synced".
                final boolean synced = ConfigUtil.getBoolean(data, "synced", true);
                mAnalytics.internal_setRevID(revID, initialPlatform, synced);
            } else if ("logEvent".equals(evt.action)) {
                final String n = ConfigUtil.getString(data, "n");
                final String st1 = ConfigUtil.getString(data, "st1");
                final String st2 = ConfigUtil.getString(data, "st2");
                final String st3 = ConfigUtil.getString(data, "st3");
                // Read as a boxed Long with a null fallback, so a missing value can be passed on
                // as null instead of a number.
                final Long v = ConfigUtil.getNullableLong(data, "v", null);
                final Long l = ConfigUtil.getNullableLong(data, "l", null);
                // The extra map comes from the payload key "data", not from the payload itself.
                final Map<String, Object> extra = ConfigUtil.getMap(data, "data");
                mAnalytics.internal_logEvent(n, st1, st2, st3, v, l, extra);
            } else if ("logCpuEvent".equals(evt.action)) {
                // The whole payload map is handed over without extracting fields.
                mAnalytics.internal_logCpuEvent(data);
            } else if ("logFirebaseEvent".equals(evt.action)) {
                final String eventName = ConfigUtil.getString(data, "eventName");
                // The full payload is passed as the event parameters, so the "eventName" entry is
                // included in it.
                mAnalytics.internal_logFirebaseEvent(eventName, data);
            } else if ("logTutorialStepCompleted".equals(evt.action)) {
                // The third argument is always null on this path.
                mAnalytics.logTutorialStepCompleted(
                    ConfigUtil.getString(data, "stepName"),
                    ConfigUtil.getLong(data, "stepNumber"),
                    null,
                    ConfigUtil.getLong(data, "cumulativeSeconds"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logMissionStarted".equals(evt.action)) {
                mAnalytics.logMissionStarted(
                    ConfigUtil.getString(data, "missionID"),
                    ConfigUtil.getString(data, "missionType"),
                    ConfigUtil.getString(data, "missionTier"),
                    ConfigUtil.getLong(data, "hc"),
                    ConfigUtil.getLong(data, "sc"),
                    ConfigUtil.getLong(data, "cumulativeSeconds"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logMissionFinished".equals(evt.action)) {
                // The presence of "failure" selects the call. For example, "timeout" logs a failed
                // mission with "timeout" as the reason, while a null or empty value logs a
                // completed mission.
                final String failure = ConfigUtil.getString(data, "failure");
                if (!TextUtils.isEmpty(failure)) {
                    mAnalytics.logMissionFailed(
                        failure,
                        ConfigUtil.getString(data, "missionID"),
                        ConfigUtil.getString(data, "missionType"),
                        ConfigUtil.getString(data, "missionTier"),
                        ConfigUtil.getLong(data, "hc"),
                        ConfigUtil.getLong(data, "sc"),
                        ConfigUtil.getLong(data, "cumulativeSeconds"),
                        ConfigUtil.getMap(data, "data"));
                } else {
                    mAnalytics.logMissionCompleted(
                        ConfigUtil.getString(data, "missionID"),
                        ConfigUtil.getString(data, "missionType"),
                        ConfigUtil.getString(data, "missionTier"),
                        ConfigUtil.getLong(data, "hc"),
                        ConfigUtil.getLong(data, "sc"),
                        ConfigUtil.getLong(data, "cumulativeSeconds"),
                        ConfigUtil.getMap(data, "data"));
                }
            } else if ("logInAppPurchaseEvent".equals(evt.action)) {
                // The purchase details are a nested map under the key "event".
                AnalyticsHelper.logInAppPurchaseEvent(
                    mAnalytics,
                    ConfigUtil.getString(data, "name"),
                    ConfigUtil.getMap(data, "event"));
            } else if ("logInAppPurchaseInUSD".equals(evt.action)) {
                // The price is read as a double, unlike the long counters after it.
                mAnalytics.logInAppPurchaseInUsd(
                    ConfigUtil.getDouble(data, "price"),
                    ConfigUtil.getString(data, "sku"),
                    ConfigUtil.getString(data, "missionID"),
                    ConfigUtil.getString(data, "missionType"),
                    ConfigUtil.getString(data, "missionTier"),
                    ConfigUtil.getLong(data, "hc"),
                    ConfigUtil.getLong(data, "sc"),
                    ConfigUtil.getLong(data, "cumulativeSeconds"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("userAgedUp".equals(evt.action)) {
                mAnalytics.userAgedUp();
            } else if ("crossPromoAccountLink".equals(evt.action)) {
                final String srcBundleId = ConfigUtil.getString(data, "srcBundleID");
                final String srcUserId = ConfigUtil.getString(data, "srcUserID");
                mAnalytics.internal_crossPromoLink(srcBundleId, srcUserId);
            } else if ("logCurrencySource".equals(evt.action)) {
                mAnalytics.logCurrencySource(
                    ConfigUtil.getLong(data, "amount"),
                    ConfigUtil.getString(data, "currency"),
                    ConfigUtil.getString(data, "source"),
                    ConfigUtil.getString(data, "sourceType"),
                    ConfigUtil.getString(data, "missionID"),
                    ConfigUtil.getString(data, "missionType"),
                    ConfigUtil.getString(data, "missionTier"),
                    ConfigUtil.getLong(data, "hc"),
                    ConfigUtil.getLong(data, "sc"),
                    ConfigUtil.getLong(data, "cumulativeSeconds"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logCurrencySink".equals(evt.action)) {
                mAnalytics.logCurrencySink(
                    ConfigUtil.getLong(data, "amount"),
                    ConfigUtil.getString(data, "currency"),
                    ConfigUtil.getString(data, "item"),
                    ConfigUtil.getString(data, "itemCategory"),
                    ConfigUtil.getString(data, "missionID"),
                    ConfigUtil.getString(data, "missionType"),
                    ConfigUtil.getString(data, "missionTier"),
                    ConfigUtil.getLong(data, "hc"),
                    ConfigUtil.getLong(data, "sc"),
                    ConfigUtil.getLong(data, "cumulativeSeconds"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementLoaded".equals(evt.action)) {
                // true is passed as the fallback for "success".
                AnalyticsHelper.logAdvertisementLoaded(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "network"),
                    ConfigUtil.getBoolean(data, "success", true),
                    ConfigUtil.getString(data, "ad_type"),
                    ConfigUtil.getString(data, "errorCode"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementOpportunity".equals(evt.action)) {
                // "missed" is read with the getBoolean overload that takes no fallback argument.
                AnalyticsHelper.logAdvertisementOpportunity(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "reward_item"),
                    ConfigUtil.getLong(data, "reward_amount"),
                    ConfigUtil.getBoolean(data, "missed"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementDismissed".equals(evt.action)) {
                AnalyticsHelper.logAdvertisementDismissed(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "network"),
                    ConfigUtil.getString(data, "ad_type"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementShowAttempt".equals(evt.action)) {
                AnalyticsHelper.logAdvertisementShowAttempt(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "network"),
                    ConfigUtil.getString(data, "ad_type"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementShown".equals(evt.action)) {
                AnalyticsHelper.logAdvertisementShown(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "network"),
                    ConfigUtil.getString(data, "ad_type"),
                    ConfigUtil.getDouble(data, "pub_rev"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logAdvertisementClicked".equals(evt.action)) {
                AnalyticsHelper.logAdvertisementClicked(
                    mAnalytics,
                    ConfigUtil.getString(data, "game_placement"),
                    ConfigUtil.getString(data, "network"),
                    ConfigUtil.getString(data, "ad_type"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logCrossPromoShown".equals(evt.action)) {
                AnalyticsHelper.logCrossPromoShown(
                    mAnalytics,
                    ConfigUtil.getString(data, "placementName"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logCrossPromoClicked".equals(evt.action)) {
                AnalyticsHelper.logCrossPromoClicked(
                    mAnalytics,
                    ConfigUtil.getString(data, "placementName"),
                    ConfigUtil.getMap(data, "data"));
            } else if ("logCrossPromoBlocked".equals(evt.action)) {
                // This branch uses the keys "placement", "adType" and "extra", while the other
                // cross-promo branches use "placementName" and "data".
                AnalyticsHelper.logCrossPromoBlocked(
                    mAnalytics,
                    ConfigUtil.getString(data, "placement"),
                    ConfigUtil.getString(data, "adType"),
                    ConfigUtil.getMap(data, "extra"));
            } else if ("getConfig".equals(evt.action)) {
                // Answers on the bus and token passed into this call, not on mEventBus and mToken.
                final String analyticsApplicationName =
                    mAnalytics.getAnalyticsApplicationName();
                final String analyticsEnvironment = mAnalytics.getAnalyticsEnvironment();
                final Map<String, Object> map = CollectionUtil.createMap(
                    "appName", analyticsApplicationName,
                    "env", analyticsEnvironment);
                eventBus.publish(token, new GluEventBus.Event(
                    CHANNEL_SDK_EVT, "config", null, map));

                // The two values are cached in StringStore after the reply is published.
                StringStore.set(StringStore.Key.ANALYTICS_APP_NAME, analyticsApplicationName);
                StringStore.set(StringStore.Key.ANALYTICS_ENV, analyticsEnvironment);
            } else if ("destroy".equals(evt.action)) {
                // "destroy" is accepted on both this channel and the lifecycle channel, and both
                // call the same method.
                mAnalytics.destroy();
            } else if ("updatePPSValue".equals(evt.action) ||
                    "updateDPSValue".equals(evt.action)) {
                // Both actions share one path and differ only in this flag; "updateDPSValue" gives
                // true and "updatePPSValue" gives false.
                final boolean isDps = evt.action.equals("updateDPSValue");
                final String field = ConfigUtil.getString(data, "field");
                final String mapKey = ConfigUtil.getString(data, "mapKey");
                final String type = ConfigUtil.getString(data, "type");
                final String val = ConfigUtil.getString(data, "val");
                final String agg = ConfigUtil.getString(data, "agg");
                final String requestId = ConfigUtil.getString(data, "requestId");
                final String userId = ConfigUtil.getString(data, "userID");
                // The user id read from "userID" comes first in the argument order, ahead of the
                // payload order read above.
                mAnalytics.internal_updatePSValue(userId, isDps, field, mapKey, type, val, agg,
                    requestId);
            } else if ("updateFirebaseAdsConsentStatus".equals(evt.action)) {
                final boolean gdprApplies = ConfigUtil.getBoolean(data, "gdprApplies");
                final boolean hasConsent = ConfigUtil.getBoolean(data, "hasConsent");
                final boolean underAgeUser =
                    ConfigUtil.getBoolean(data, "underAgeUser", false);

                // Personalized ads are allowed unless the GDPR flag applies without consent. For
                // example, gdprApplies=false allows them whatever hasConsent says, and
                // gdprApplies=true with hasConsent=false forbids them.
                boolean allowPersonalizedAds = !gdprApplies || hasConsent;
                // The under-age status is sent before the personalized-ads flag.
                mAnalytics.internal_firebaseUpdateUnderAgeUserStatus(underAgeUser);
                mAnalytics.internal_firebaseAllowPersonalizedAds(allowPersonalizedAds);
            } else if ("setEATargetedMarketing".equals(evt.action)) {
                // Only the exact string "true" enables targeted marketing. A missing key falls
                // back to "true" and so enables it, while "TRUE" or "yes" disable it.
                final boolean targetedMarketing =
                    ConfigUtil.getString(data, "eaTargetedMarketing", "true").equals("true");
                mAnalytics.setEATargetedMarketing(targetedMarketing);
            } else if ("setUserConsentAttributes".equals(evt.action)) {
                // Both flags are strings that default to "false", and each counts only when it
                // equals "true" exactly.
                String teen = ConfigUtil.getString(data, "teen", "false");
                String underAge = ConfigUtil.getString(data, "underAge", "false");
                boolean isTeen = teen.equals("true");
                // Either flag turns targeted marketing off. When neither is set nothing is called,
                // so this branch never turns it back on.
                if (underAge.equals("true") || isTeen) {
                    mAnalytics.shortcircuitEATargetedMarketingOff();
                }
            } else {
                // Any unknown action on the SDK channel fails loudly here instead of being ignored
                // as on the other channels.
                throw new UnsupportedOperationException();
            }
        } else if (CHANNEL_LIFECYCLE.equals(evt.channel)) {
            switch (evt.action) {
                case "pause":
                    mAnalytics.onPause();
                    break;
                case "resume":
                    mAnalytics.onResume();
                    break;
                case "destroy":
                    mAnalytics.destroy();
                    break;
            }
        } else if (CHANNEL_GLOBAL_SDK.equals(evt.channel)) {
            // setUserID is the only action handled on the global channel.
            switch (evt.action) {
                case "setUserID":
                    setUserIdentifier(data);
                    break;
            }
        }
    }

    // IAnalyticsCallback
    //

    /** Called back by analytics class when it is initialized. */
    @Override
    public void onInit(
        final String analyticsDeviceId, final String deviceIdSource,
        final String revID, final String gaid, final String androidID, final String appSetId) {
        // "initialized" is published on "#sdk.evt" before any identifier events, and the
        // identifiers then follow in a fixed order: device, revenue, advertising, Android, app
        // set.
        final Map<String, Object> map = CollectionUtil.createMap();
        map.put("name", "GluAnalytics");
        map.put("version", "7.0.4-20cd20d");
        // The value passed to the constructor is reported here.
        map.put("RevSDKVersion", mRevSDKVersion);
        mEventBus.publish(mToken, new GluEventBus.Event(
            "#sdk.evt", "initialized", null, map));

        // This is the only caller that supplies a device id source.
        publishAnalyticsDeviceId(analyticsDeviceId, deviceIdSource);
        publishRevenueId(revID);
        publishGAID(gaid);
        publishAndroidId(androidID);
        publishAppSetId(appSetId);
    }

    /** Called back by analytics class when it is destroyed. */
    @Override
    public void onDestroy() {
        final Map<String, Object> map = CollectionUtil.createMap();
        map.put("name", "GluAnalytics");
        // "destroyed" is published while the token is still subscribed, and the unsubscribe comes
        // after it; reversing the two would publish with a token that is no longer registered.
        mEventBus.publish(mToken, new GluEventBus.Event(
            "#sdk.evt", "destroyed", null, map));
        mEventBus.unsubscribe(mToken);
    }

    /** Called back by analytics class when user id changes. */
    @Override
    public void onUserIdChanged(final String userId, final String revId) {
        // Both ids are put in the map even when null.
        final Map<String, Object> map = CollectionUtil.createMap();
        map.put("userID", userId);
        map.put("revID", revId);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "userIDChanged", null, map));
    }

    /** Called back by analytics class when a request is recorded. */
    @Override
    public void recordAnalyticsRequest(
        final String association, final String fieldName, final String mapKeyName,
        final String fieldType, final String fieldValue, final String writeOperation,
        final String requestId) {
        // Each argument becomes a map entry under a fixed key, in the order the keys are listed
        // here rather than the parameter order.
        final Map<String, Object> map = CollectionUtil.createMap();
        map.put("association", association);
        map.put("fieldName", fieldName);
        map.put("fieldType", fieldType);
        map.put("fieldValue", fieldValue);
        map.put("mapKeyName", mapKeyName);
        map.put("writeOperation", writeOperation);
        map.put("requestId", requestId);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "recordAnalyticsRequest", null, map));
    }

    // Private
    //

    private void publishAnalyticsDeviceId(final String id, final String source) {
        final Map<String, Object> map = CollectionUtil.createMap();
        // Each value goes through putIfNotEmpty, unlike the plain put used in the other payloads.
        CollectionUtil.putIfNotEmpty(map, "id", id);
        CollectionUtil.putIfNotEmpty(map, "source", source);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "analyticsDeviceID", null, map));

        // The id is cached in StringStore after publishing, including when it is null or empty.
        StringStore.set(StringStore.Key.ANALYTICS_ID, id);
    }

    private void publishRevenueId(final String id) {
        // Collections.singletonMap accepts a null value and returns an immutable map, so
        // subscribers cannot change the payload.
        final Map<String, Object> map = Collections.singletonMap("id", id);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "revenueID", null, map));

        // The revenue id is cached just as the device id is, unlike the advertising, Android and
        // app set ids.
        StringStore.set(StringStore.Key.REV_ID, id);
    }

    private void publishGAID(final String id) {
        // The event is published even when the id is null.
        final Map<String, Object> map = Collections.singletonMap("id", id);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "advertisingID", null, map));
    }

    private void publishAndroidId(final String id) {
        // The event is published even when the id is null.
        final Map<String, Object> map = Collections.singletonMap("id", id);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "androidID", null, map));
    }

    private void publishAppSetId(final String id) {
        // This id is only published and is not cached in StringStore.
        final Map<String, Object> map = Collections.singletonMap("id", id);
        mEventBus.publish(mToken, new GluEventBus.Event(
                CHANNEL_SDK_EVT, "appSetId", null, map));
    }

    private void publishSessionId(final String id) {
        final Map<String, Object> map = Collections.singletonMap("id", id);
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT, "sessionID", null, map));

        // The cache and the previous session id are updated only after the publish.
        StringStore.set(StringStore.Key.SESSION_ID, id);

        // onUpdateSessionId compares against this value. For example, after "abc" is published, a
        // later update that still returns "abc" is skipped.
        mPreviousSessionID = id;
    }

    /** Publishes the session id when it differs from the last published one. */
    @Override
    public void onUpdateSessionId() {
        // A null or empty id is never published. A new id is published only when it differs from
        // the last one, and the getter is read again for the publish.
        final String currentSessionID = mAnalytics.getSessionIdentifier();
        if (currentSessionID != null && currentSessionID.length() > 0
            && !currentSessionID.equals(mPreviousSessionID)){
            publishSessionId(mAnalytics.getSessionIdentifier());
        }
    }

    @Override
    public void internalTargetedAdsChanged(boolean targetedAds) {
        // The boolean only chooses the action name, and the payload is an empty map.
        final String event = targetedAds ?
            "internalTargetedAdsOn" :
            "internalTargetedAdsOff";
        final Map<String, Object> map = CollectionUtil.createMap();
        mEventBus.publish(mToken, new GluEventBus.Event(
            CHANNEL_SDK_EVT,
            event,
            null,
            map));
    }

    @Override
    public void setPushToken(String pushNotificationsToken) {
        // The token goes straight to publishPushToken and nothing else is done with it.
        publishPushToken(pushNotificationsToken);
    }

    private void setUserIdentifier(Map<String, Object> data) {
        // The user id comes from the payload key "id"; both the SDK and global channel branches
        // use this helper.
        final String id = ConfigUtil.getString(data, "id");
        mAnalytics.setUserIdentifier(id);
    }

    private void publishPushToken(String pushNotificationsToken) {
        final Map<String, Object> map = CollectionUtil.createMap();
        // The token is put into the map even when null, under the key "pushToken".
        map.put("pushToken", pushNotificationsToken);
        mEventBus.publish(
            mToken,
            new GluEventBus.Event(
                CHANNEL_SDK_EVT,
                "publishPushToken",
                null,
                map));
    }
}
