/*
 * Connects a marketing SDK to an event bus in both directions. As a bus handler it takes commands
 * from the SDK channel and lifecycle events, and passes each action on to the IMarketing instance.
 * As the SDK's internal callback it turns SDK notices into events, published on the IAP,
 * central-services, ads and SDK-event channels. Instances are built only through subscribe, which
 * stores the bus token that every publish and the final unsubscribe use. Cross-promo calls go to
 * the public crossPromoHost when it is set; when it is null they fall back to a bus event, return
 * null or false, or do nothing.
 */
package csdk.glumarketing.eventbus;

import android.net.Uri;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.GluMarketingUrlRouter;
import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.ConfigUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GluMarketingEventHandler implements GluEventBus.IEventHandler, IMarketingInternalCallback {
    /**
     * ID the handler registers under. Only CHANNEL_SDK and CHANNEL_LIFECYCLE_EVT are subscribed
     * to; the other channels below are only published to.
     */
    private static final String ID_HANDLER = "@csdk.gluMarketing";
    private static final String CHANNEL_SDK_EVT = "#csdk.gluMarketing.evt";
    private static final String CHANNEL_SDK = "#csdk.gluMarketing";
    private static final String CHANNEL_LIFECYCLE_EVT = "#lifecycle.evt";
    private static final String CHANNEL_SDK_IAP = "#csdk.gluIAP";
    private static final String CHANNEL_SDK_GCS = "#csdk.gluCentralServices";
    private static final String CHANNEL_SDK_GLUADS = "#csdk.gluAds";
    /**
     * Event names logged by processIAMAction for the types "dismissed", "clicked" and "shown".
     */
    private static final String MESSAGE_DISMISSED = "_inapp.message_dismissed";
    private static final String MESSAGE_CLICKED = "_inapp.message_clicked";
    private static final String MESSAGE_DISPLAYED = "_inapp.message_displayed";
    /**
     * delivery_type value put on every in-app message event.
     */
    private static final String DELIVERY_TYPE = "IN_APP_MESSAGE";

    private final GluEventBus mEventBus;
    /**
     * Token returned by eventBus.subscribe; null until subscribe assigns it, then used for every
     * publish and for unsubscribe.
     */
    private Object mToken;
    /**
     * Set from outside this class; onDestroy releases it and sets it back to null.
     */
    public GluMarketingCrossPromoHost crossPromoHost;

    private final IMarketing marketing;

    /**
     * Reached only through subscribe, which fills in mToken after construction.
     */
    private GluMarketingEventHandler(
        final GluEventBus eventBus,
        IMarketing marketing
    ) {
        mEventBus = eventBus;
        this.marketing = marketing;
    }

    public static GluMarketingEventHandler subscribe(
        final GluEventBus eventBus,
        final Object token,
        IMarketing marketing
    ) {
        GluMarketingEventHandler handler = new GluMarketingEventHandler(eventBus,marketing);
        // The handler must exist before subscribing because the bus is given the handler itself;
        // the returned token is kept for later publishes.
        handler.mToken = eventBus.subscribe(token, ID_HANDLER,
            Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE_EVT), handler);
        return handler;
    }

    @Override
    public void onInit(String version) {
        Map<String, Object> sdkMetaData = Common.createMap();
        sdkMetaData.put("name", "GluMarketing");
        sdkMetaData.put("version", version);
        // Announces on "#sdk.evt" that the SDK is initialized, with its name and version as
        // metadata.
        mEventBus.publish(mToken,
            new GluEventBus.Event("#sdk.evt", "initialized", null, sdkMetaData));
    }

    @Override
    public void onDestroy() {
        Map<String, Object> sdkMetaData = Common.createMap();
        sdkMetaData.put("name", "GluMarketing");
        // The destroyed event is published before the token is unsubscribed.
        mEventBus.publish(mToken,
            new GluEventBus.Event("#sdk.evt", "destroyed", null, sdkMetaData));
        mEventBus.unsubscribe(mToken);
        // Destroy the crosspromo host
        if(crossPromoHost != null) {
            crossPromoHost.release();
            crossPromoHost = null;
        }

        GluMarketingUrlRouter.release();
    }

    @Override
    public void onSetUserAttribute(String key, String value, String type) {
        Map<String, Object> userAttributeData = Common.createMap();
        userAttributeData.put("key", key);
        userAttributeData.put("value", value);
        userAttributeData.put("type", type);
        // Key, value and type are published as given, all strings, as an onSetUserAttribute event
        // on CHANNEL_SDK_EVT.
        publishSetUserAttributeEvent(userAttributeData);
    }

    @Override
    public void onPurchaseIAP(final String product) {
        // A null or empty product publishes nothing; onShowConsent, onShowOfferwall, onSetEmail
        // and onSetMarketingUserID use the same guard.
        if (product != null && product.length() > 0) {
            Map<String, Object> data = Common.createMap();
            data.put("product", product);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_IAP, "purchaseIAP", null, data));
        }
    }

    @Override
    public void onShowConsent(final String placement) {
        if (placement != null && placement.length() > 0) {
            Map<String, Object> data = Common.createMap();
            data.put("placement", placement);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_GCS, "showConsent", null, data));
        }
    }

    @Override
    public void onShowOfferwall(final String placement) {
        if (placement != null && placement.length() > 0) {
            Map<String, Object> data = Common.createMap();
            data.put("placement", placement);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_GLUADS, "offerWallShowWhenReady", null, data));
        }
    }

    @Override
    public void onSetEmail(String email) {
        if (email != null && email.length() > 0) {
            Map<String, Object> data = Common.createMap();
            data.put("email", email);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_GCS, "sendEmailToGluID", null, data));
        }
    }

    @Override
    public void onSetMarketingUserID(String marketingUserID) {
        if (marketingUserID != null && marketingUserID.length() > 0) {
            Map<String, Object> data = Common.createMap();
            data.put("marketingUserID", marketingUserID);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, "sendMarketingUserID", null, data));
        }
    }

    @Override
    public void onPublishInstall(DynamicLinkEvent evt) {
        if (evt != null) {
            // With a host the install goes to it as a cross-promo V2 install; without one, the
            // event's map is published as logInstallEvent on CHANNEL_SDK_EVT.
            if(crossPromoHost != null) {
                crossPromoHost.publishCrossPromoV2Install(evt);
            }
            else {
                mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, "logInstallEvent", null, evt.toMap()));
            }
        }
    }

    @Override
    public void onPublishLaunch(DynamicLinkEvent evt) {
        if (evt != null) {
            // Launches have no fallback: without a host the event is dropped.
            if(crossPromoHost != null) {
                crossPromoHost.publishCrossPromoV2Launch(evt);
            }
        }
    }

    @Override
    public Uri onLinkOpen(Uri url) {
        return GluMarketingUrlRouter.handleCreateExternal(url);
    }

    @Override
    public void handleEvent(GluEventBus eventbus, Object token, String handlerId, GluEventBus.Event evt) {
        Map<String, Object> evtData = evt.data;
        // Only two channels are handled; other channels are ignored.
        if (CHANNEL_SDK.equals(evt.channel)) {

            switch (evt.action) {
                case "IAMAction": {
                    processIAMAction(evtData);
                    break;
                }
                case "triggerEmailEvent": {
                    triggerEmailEvent(evtData);
                    break;
                }
                case "setAlias": {
                    marketing.setAlias(ConfigUtil.getString(evtData, "name"), ConfigUtil.getString(evtData, "value"));
                    break;
                }
                case "deviceID": {
                    marketing.setDeviceID(ConfigUtil.getString(evtData, "deviceID", null));
                    break;
                }
                case "setIDsAsUserAttributes": {
                    setIDsAsUserAttributes(evtData);
                    break;
                }
                case "setUserConsentAttributes": {
                    // Each consent attribute is set only when its key is present, so absent keys
                    // leave earlier values untouched; the third argument is the default handed to
                    // ConfigUtil.
                    if (doesKeyExist(evtData, "hasConsent")) {
                        marketing.setUserAttribute("hasConsent", ConfigUtil.getBoolean(evtData, "hasConsent", false));
                    }
                    if (doesKeyExist(evtData, "underAgeUser")) {
                        marketing.setUserAttribute("underAgeUser", ConfigUtil.getBoolean(evtData, "underAgeUser", false));
                    }
                    if (doesKeyExist(evtData, "teen")) {
                        // teen is read as a string and is true only when it equals "true" exactly;
                        // "True" gives false.
                        Boolean isTeen = ConfigUtil.getString(evtData, "teen", "false").equals("true");
                        marketing.setUserAttribute("teen", isTeen);
                    }
                    if (doesKeyExist(evtData, "internalTargetedAds")) {
                        marketing.setUserAttribute("internalTargetedAds", ConfigUtil.getBoolean(evtData, "internalTargetedAds", false));
                    }
                    if (doesKeyExist(evtData, "month_of_birth")) {
                        // month_of_birth is sent as a long, with -1 as the default.
                        marketing.setUserAttribute("month_of_birth", ConfigUtil.getLong(evtData, "month_of_birth", -1L));
                    }
                    break;
                }
                case "logInAppPurchaseInUSD": {
                    marketing.logInAppPurchaseInUsd( ConfigUtil.getString(evtData, "sku"), ConfigUtil.getDouble(evtData, "price"), ConfigUtil.getMap(evtData, "data"));
                    break;
                }
                // Both this SDK action and the lifecycle "destroy" call marketing.onDestroy.
                case "destroy": {
                    marketing.onDestroy();
                    break;
                }
                default: {
                    // An unknown action on the SDK channel throws, while unknown lifecycle actions
                    // fall through silently.
                    throw new UnsupportedOperationException();
                }
            }
        } else if (CHANNEL_LIFECYCLE_EVT.equals(evt.channel)) {
            switch (evt.action) {
                case "resume":
                    marketing.onApplicationResume();
                    break;
                case "pause":
                    marketing.onApplicationPause();
                    break;
                case "destroy":
                    marketing.onDestroy();
                    break;
            }
        }
    }

    private void processIAMAction(final Map<String, ?> evtData) {
        ConfigUtil.getString(evtData, "eventName");
        // The type picks which in-app message event is logged with the campaign and treatment IDs;
        // any other type logs nothing.
        String type = ConfigUtil.getString(evtData, "type");
        String campaign = ConfigUtil.getString(evtData, "campaign");
        String treatment = ConfigUtil.getString(evtData, "treatment");

        Map<String, Object> IAMdata = new HashMap<>();
        IAMdata.put("campaign_id", campaign);
        IAMdata.put("delivery_type", DELIVERY_TYPE);
        IAMdata.put("treatment_id", treatment);

        if(type.equals("shown")) {
            marketing.logEvent(MESSAGE_DISPLAYED, IAMdata);    
        }
        else if(type.equals("clicked")) {
            marketing.logEvent(MESSAGE_CLICKED, IAMdata);
        }
        else if(type.equals("dismissed")) {
            marketing.logEvent(MESSAGE_DISMISSED, IAMdata);
        }
    }

    private void publishSetUserAttributeEvent(final Map<String, Object> userAttrData) {
        mEventBus.publish(
            mToken,
            new GluEventBus.Event(CHANNEL_SDK_EVT, "onSetUserAttribute", null, userAttrData));
    }

    private boolean doesKeyExist(final Map<String, ?> data, final String key) {
        // A null data map counts as having no keys, so no attribute is set.
        return (data != null) && (data.containsKey(key));
    }

    private void triggerEmailEvent(final Map<String, ?> evtData) {
        String email = ConfigUtil.getString(evtData, "email");
        String event = ConfigUtil.getString(evtData, "event");

        // Order matters here: store the email, mark the "email" channel subscribed, log the named
        // event with no parameters, then flush so it is sent.
        marketing.setEmail(email);
        marketing.setSubscriptionStatus("email", "subscribed");
        marketing.logEvent(event, null);
        marketing.flushData();
    }

    @Override
    public ICrossPromoLogic crossPromoLogic(String placementName) {
        // Returns null when no host is set.
        return crossPromoHost != null ? crossPromoHost.crossPromoLogic(placementName) : null;
    }

    @Override
    public void handleIAM(String placementName, Map<String, String> payload, String network) {
        if(crossPromoHost != null) {
            // The host takes the payload before the placement name, so the arguments are reordered
            // here.
            crossPromoHost.handleIAM(payload, placementName, network);
        }
    }

    @Override
    public boolean allCrossPromoV2KeysPresent(String placementName, Map<String, String> payload) {
        // Returns false when no host is set.
        return crossPromoHost != null && crossPromoHost.allCrossPromoV2KeysPresent(placementName, payload);
    }

    private void setIDsAsUserAttributes(final Map<String, ?> evtData) {
        if (doesKeyExist(evtData, "GluAnalyticsID")) {
            marketing.setUserAttribute("GluAnalyticsID", ConfigUtil.getString(evtData, "GluAnalyticsID"));
        }
        if (doesKeyExist(evtData, "RevID")) {
            marketing.setUserAttribute("RevID", ConfigUtil.getString(evtData, "RevID"));
        }
        // Flushes even when neither ID key was present.
        marketing.flushData();
    }
}
