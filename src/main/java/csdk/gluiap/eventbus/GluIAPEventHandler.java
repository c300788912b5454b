/*
 * Connects the purchase module to an event bus: incoming events on the module channel and the
 * global SDK channel are routed to IInAppPurchase setters and purchase requests. Outgoing
 * notifications (initialized, destroyed, revenue, product price, log events) are published as bus
 * events. The static subscribe factory registers the handler on three channels and keeps the
 * returned token, which every publish and the final unsubscribe use, so instances are meant to
 * come from it. Payload fields are read from the event's data map with ConfigUtil.getString.
 */
package csdk.gluiap.eventbus;

import android.text.TextUtils;

import csdk.gluiap.IInAppPurchase;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;

import java.util.Arrays;
import java.util.Map;

// <channel = "#csdk.gluIAP", action = "revenueID", data = { "id": ... }>                        - IInAppPurchase.internal_setRevID()
// <channel = "#csdk.gluIAP", action = "sessionID", data = { "id": ... }>                        - IInAppPurchase.internal_setSessionID()
// <channel = "#csdk.gluIAP", action = "setAnalyticsData", data = { "analyticsDeviceId": ..., "analyticsApplicationName": ..., "analyticsEnvironment": ... }> - IInAppPurchase.internal_setAnalyticsData()
// <channel = "#csdk.gluIAP", action = "purchaseIAP", data = { "product": ... }>                  - IInAppPurchase.requestPurchase()
// <channel = "#sdk", action = "setUserID", data = { "id": ... }>                                - IInAppPurchase.setUserID()

// -> <channel = "#sdk.evt", action = "initialized", data = { "name": "GluIAP", "version": ... }>
// -> <channel = "#sdk.evt", action = "destroyed", data = { "name": "GluIAP" }>
// -> <channel = "#csdk.gluIAP.evt", action = "trackRevenue", data = { "productId": ..., "priceInUSD": ..., "localizedCurrencyCode": ..., "localizedPrice": ..., "extra": {} }>
// -> <channel = "#csdk.gluIAP.evt", action = "productPrice", data = { "productId": ..., "priceString": ... }>
// -> <channel = "#csdk.gluIAP.evt", action = "logEvent", data = { "name": ..., "event": { ... } }>
@SuppressWarnings("all")
public class GluIAPEventHandler implements GluEventBus.IEventHandler {
    /**
     * Handler ID passed to the bus along with the subscription.
     */
    private static final String ID_HANDLER = "@csdk.gluIAP";
    private static final String CHANNEL_SDK = "#csdk.gluIAP";
    private static final String CHANNEL_LIFECYCLE = "#eb.lifecycle";
    private static final String CHANNEL_GLOBAL_SDK = "#sdk";
    /**
     * Module events go out on the module channel plus ".evt"; the initialized and destroyed
     * notices use "#sdk.evt" instead.
     */
    private static final String CHANNEL_SDK_EVT = CHANNEL_SDK + ".evt";
    private final GluEventBus mEventBus;
    private final IInAppPurchase mInAppPurchase;
    /**
     * Set only by subscribe; an instance built with the constructor alone keeps it null.
     */
    private Object mToken;

    public GluIAPEventHandler(GluEventBus eventBus, IInAppPurchase inAppPurchase) {
        mEventBus = eventBus;
        mInAppPurchase = inAppPurchase;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static GluIAPEventHandler subscribe(GluEventBus eventBus, Object sandbox, IInAppPurchase inAppPurchase) {
        GluIAPEventHandler eventHandler = new GluIAPEventHandler(eventBus, inAppPurchase);
        // The channel list decides which events reach handleEvent; the returned token is kept for
        // publishing and unsubscribing.
        eventHandler.mToken = eventBus.subscribe(sandbox, ID_HANDLER, Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE, CHANNEL_GLOBAL_SDK), eventHandler);
        return eventHandler;
    }

    public void onInit() {
        Map<String, Object> data = Common.createMap();
        data.put("name", "GluIAP");
        data.put("version", "3.6.1-f8f29cc");
        // The event's third argument is null in every publish in this class.
        mEventBus.publish(mToken, new GluEventBus.Event("#sdk.evt", "initialized", null, data));
    }

    public void onDestroy() {
        Map<String, Object> data = Common.createMap();
        data.put("name", "GluIAP");
        mEventBus.publish(mToken, new GluEventBus.Event("#sdk.evt", "destroyed", null, data));
        // Unsubscribing comes last because the destroyed event above is published with the same
        // token.
        mEventBus.unsubscribe(mToken);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(GluEventBus eventbus, Object token, String id, GluEventBus.Event event) {
        Map<String, Object> data = event.data;

        // Actions are matched within their channel, so the same action name on another channel is
        // ignored; lifecycle-channel events and unlisted actions do nothing.
        if (CHANNEL_SDK.equals(event.channel)) {
            switch (event.action) {
                case "setAnalyticsData": {
                    setAnalyticsData(data);
                }
                break;

                case "revenueID": {
                    setRevID(data);
                }
                break;

                case "sessionID": {
                    setSessionID(data);
                }
                break;

                case "purchaseIAP": {
                    purchaseIAP(data);
                }
                break;
            }
        } else if (CHANNEL_GLOBAL_SDK.equals(event.channel)) {
            switch (event.action) {
                case "setUserID": {
                    setUserID(data);
                }
                break;
            }
        }
    }

    /**
     * Prices are boxed Doubles, so nulls go into the payload as they are; clientProperties is
     * placed under "extra".
     */
    public void trackRevenue(String productId, Double priceInUSD, String localizedCurrencyCode, Double localizedPrice, Map<String, Object> clientProperties) {
        Map<String, Object> data = Common.createMap();
        data.put("productId", productId);
        data.put("priceInUSD", priceInUSD);
        data.put("localizedCurrencyCode", localizedCurrencyCode);
        data.put("localizedPrice", localizedPrice);
        data.put("extra", clientProperties);
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, "trackRevenue", null, data));
    }

    public void publishProductPrice(String productId, String priceString) {
        Map<String, Object> data = Common.createMap();
        data.put("productId", productId);
        data.put("priceString", priceString);
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, "productPrice", null, data));
    }

    public void publishLogEvent(String name, Map<String, Object> event) {
        Map<String, Object> data = Common.createMap();
        data.put("name", name);
        data.put("event", event);
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_SDK_EVT, "logEvent", null, data));
    }

    /**
     * Each key is read separately, and all three values are passed on together in one call.
     */
    private void setAnalyticsData(Map<String, Object> data) {
        String deviceId = ConfigUtil.getString(data, "analyticsDeviceId");
        String applicationName = ConfigUtil.getString(data, "analyticsApplicationName");
        String env = ConfigUtil.getString(data, "analyticsEnvironment");

        mInAppPurchase.internal_setAnalyticsData(deviceId, applicationName, env);
    }

    private void setRevID(Map<String, Object> data) {
        String id = ConfigUtil.getString(data, "id");
        mInAppPurchase.internal_setRevID(id);
    }

    private void setSessionID(Map<String, Object> data) {
        String id = ConfigUtil.getString(data, "id");
        mInAppPurchase.internal_setSessionID(id);
    }

    /**
     * Arrives on the global SDK channel and maps to the public setUserID rather than an internal_
     * setter.
     */
    private void setUserID(Map<String, Object> data) {
        String id = ConfigUtil.getString(data, "id");
        mInAppPurchase.setUserID(id);
    }

    private void purchaseIAP(Map<String, Object> data) {
        String product = ConfigUtil.getString(data, "product");
        // A missing or empty product name is dropped without any purchase request.
        if (!TextUtils.isEmpty(product)) {
            mInAppPurchase.requestPurchase(product);
        }
    }
}
