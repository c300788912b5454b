/*
 * Bridges the app tracking object and the event bus in both directions. On the way in, events on
 * the SDK command channel are dispatched by action to IGluAppTracking methods, with arguments read
 * from the event data through ConfigUtil, and lifecycle events drive resume, pause and destroy. On
 * the way out, the IAppTrackingInternalCallback methods put their arguments into a fresh map and
 * publish it on "#sdk.evt" or the SDK event channel. Every publish uses the token stored by
 * subscribe, and onDestroy ends by unsubscribing that token.
 */
package csdk.gluapptracking.eventbus;

import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;

import java.util.Arrays;
import java.util.Map;

public class GluAppTrackingEventHandler implements GluEventBus.IEventHandler, IAppTrackingInternalCallback {
    private static final String ID_HANDLER = "@csdk.gluAppTracking";
    private static final String CHANNEL_SDK = "#csdk.gluAppTracking";
    private static final String CHANNEL_SDK_EVT = "#csdk.gluAppTracking.evt";
    private static final String CHANNEL_LIFECYCLE_EVT = "#lifecycle.evt";
    private static final String CHANNEL_SINGULAR_EVT = "#csdk.gluAppTracking.singular.evt";

    private final GluEventBus mEventBus;
    private final IGluAppTracking mAppTracking;

    private Object mToken;

    private GluAppTrackingEventHandler(GluEventBus eventBus, IGluAppTracking appTracking){
        mEventBus = eventBus;
        mAppTracking = appTracking;
    }

    public static GluAppTrackingEventHandler subscribe(GluEventBus eventBus, Object token, IGluAppTracking appTracking) {
        GluAppTrackingEventHandler eventHandler = new GluAppTrackingEventHandler(eventBus, appTracking);
        // Only the command and lifecycle channels are subscribed; the ".evt" channels are used
        // here only for publishing.
        eventHandler.mToken = eventBus.subscribe(token, ID_HANDLER, Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE_EVT), eventHandler);
        return eventHandler;
    }

    @Override
    public void onInit(String version) {
        Map<String, Object> data = Common.createMap();
        data.put("name", "GluAppTracking");
        data.put("version", version);

        // Announces initialization on the shared SDK event channel, giving the SDK name and the
        // version it was given.
        GluEventBus.Event event = new GluEventBus.Event("#sdk.evt", "initialized", null, data);
        mEventBus.publish(mToken, event);
    }

    @Override
    public void onDestroy() {
        Map<String, Object> data = Common.createMap();
        data.put("name", "GluAppTracking");

        GluEventBus.Event event = new GluEventBus.Event("#sdk.evt", "destroyed", null, data);
        mEventBus.publish(mToken, event);
        // The destroyed event is published while the token is still subscribed; unsubscribing
        // comes last.
        mEventBus.unsubscribe(mToken);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) {
        String action = evt.action;
        Map<String, Object> data = evt.data;

        if (CHANNEL_SDK.equals(evt.channel)) {
            // A null action makes this String switch throw NullPointerException.
            switch (action) {
                case "setUserID":
                    mAppTracking.internal_SetUserID(ConfigUtil.getString(data, "id"));
                    break;

                case "updateGDPRConsentStatus":
                    // Each privacy flag defaults to false when its key is missing from the event
                    // data.
                    Boolean gdprApplies = ConfigUtil.getBoolean(data, "gdprApplies", false);
                    Boolean hasGDPRConsent = ConfigUtil.getBoolean(data, "hasConsent", false);
                    Boolean doNotSell = ConfigUtil.getBoolean(data, "ccpaOptOut", false);
                    Boolean ccpaApplies = ConfigUtil.getBoolean(data, "ccpaApplies", false);
                    Boolean underagedUser = ConfigUtil.getBoolean(data, "underAgeUser", false);
                    Boolean teen = ConfigUtil.getBoolean(data, "teen", false);
                    Boolean eaTargetedMarketing = ConfigUtil.getBoolean(data, "eaTargetedMarketing", false);
                    // The PrivacyStatus constructor takes ccpaApplies before doNotSell, which is a
                    // different order from the one the values are read in above.
                    mAppTracking.internal_updatePrivacyStatus(new PrivacyStatus(gdprApplies, hasGDPRConsent, ccpaApplies, doNotSell, underagedUser, teen, eaTargetedMarketing));
                    break;

                case "setRevID":
                    mAppTracking.internal_SetRevID(ConfigUtil.getString(data, "revID"));
                    break;

                case "logAdRevenueInUSD":
                    mAppTracking.internal_logAdRevenueInUSD(ConfigUtil.getDouble(data, "rev"));
                    break;

                case "logEvent":
                    mAppTracking.logEvent(ConfigUtil.getString(data, "name"));
                    break;

                case "trackRevenue":
                    mAppTracking.internal_trackRevenue(
                        ConfigUtil.getString(data, "sku"),
                        ConfigUtil.getString(data, "localizedCurrencyCode"),
                        ConfigUtil.getDouble(data, "localizedPrice"),
                        ConfigUtil.getDouble(data, "price"),
                        ConfigUtil.getMap(data, "data"));
                    break;

                case "trackRevenueInUSD":
                    mAppTracking.trackRevenueInUsd(
                        ConfigUtil.getString(data, "sku"),
                        ConfigUtil.getDouble(data, "price"),
                        ConfigUtil.getMap(data, "data"));
                    break;

                case "setPushToken":
                    mAppTracking.setPushToken(ConfigUtil.getString(data, "val"));
                    break;

                case "singularAdRevenueReport":
                case "inAppPurchaseValidated":
                    // Forward these events on the Singular channel
                    evt.channel = CHANNEL_SINGULAR_EVT;
                    mEventBus.publish(mToken, evt);
                    break;

                case "destroy":
                    mAppTracking.destroy();
                    break;

                // Listed so that this action does not fall through to the default and throw.
                case "getAppTrackingDeviceID":
                    // Nothing to do for this action here
                    break;

                // Any other action on the SDK channel throws UnsupportedOperationException out of
                // handleEvent to the bus.
                default:
                    throw new UnsupportedOperationException();
            }
        }
        else if (CHANNEL_LIFECYCLE_EVT.equals(evt.channel)) {
            // Unknown lifecycle actions are silently ignored, unlike on the SDK channel, and
            // "destroy" on either channel calls destroy().
            switch (action) {
                case "resume":
                    mAppTracking.onResume();
                    break;

                case "pause":
                    mAppTracking.onPause();
                    break;

                case "destroy":
                    mAppTracking.destroy();
                    break;
            }
        }
    }

   @Override
   public void publishFirebaseEvent(String firebaseEventName, Map<String, Object> payload) {
       Map<String, Object> data = Common.createMap();
       data.put("eventName", firebaseEventName);

       // The payload is merged after eventName, so a payload key "eventName" overwrites the
       // Firebase event name.
       if (payload != null) {
           data.putAll(payload);
       }

       GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "logFirebaseEvent", null, data);
       mEventBus.publish(mToken, event);
   }

    @Override
    public void publishPushToken(String pushToken) {
        Map<String, Object> data = Common.createMap();
        data.put("pushToken", pushToken);

        GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "publishPushToken", null, data);
        mEventBus.publish(mToken, event);
    }

    @Override
    public void publishValidateInAppPurchase(Map<String, Object> data) {
        Map<String, Object> publishData = Common.createMap();
        // The entries are copied into a new map, so the caller's map is not the one published; a
        // null argument publishes an empty map.
        if (data != null) {
            publishData.putAll(data);
        }

        GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "validateInAppPurchase", null, publishData);
        mEventBus.publish(mToken, event);
    }

    @Override
    public void publishRevenueReportingStatusUpdated(Map<String, Object> data) {
        Map<String, Object> publishData = Common.createMap();
        if (data != null) {
            publishData.putAll(data);
        }

        GluEventBus.Event event = new GluEventBus.Event(CHANNEL_SDK_EVT, "revenueReportingStatusUpdated", null, publishData);
        mEventBus.publish(mToken, event);
    }
}
