/*
 * Connects one IGluCustomerSupport instance to the event bus. subscribe registers it on the SDK
 * and lifecycle channels, incoming SDK commands become calls on the instance, and the other
 * methods publish analytics and SDK initialized or destroyed notices under the token from that
 * subscription.
 */
package csdk.glucustomersupport.eventbus;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.util.ConfigUtil;
import csdk.glucustomersupport.util.GluUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GluEventHandler implements GluEventBus.IEventHandler {
  private static final String ID_HANDLER = "@csdk.gluCustomerSupport";
  private static final String CHANNEL_LIFECYCLE_EVT = "#lifecycle.evt";
  private static final String CHANNEL_SDK = "#csdk.gluCustomerSupport";
  private static final String CHANNEL_SDK_EVT = "#csdk.gluCustomerSupport.evt";

  private final GluEventBus mEventBus;
  private final IGluCustomerSupport mInstance;
  private Object mToken;

  public static GluEventHandler subscribe(GluEventBus eventBus, Object parentToken, IGluCustomerSupport instance) {
    GluEventHandler handler = new GluEventHandler(eventBus, instance);
    List<String> channels = Arrays.asList(CHANNEL_SDK, CHANNEL_LIFECYCLE_EVT);
    // On a disconnected bus the token is null and every later publish is dropped.
    handler.mToken = eventBus.subscribe(parentToken, ID_HANDLER, channels, handler);
    return handler;
  }

  private GluEventHandler(GluEventBus eventBus, IGluCustomerSupport instance) {
    mEventBus = eventBus;
    mInstance = instance;
  }

  public void sendAnalyticsEvent(String step2, Map<String, Object> data) {
    Map<String, Object> eventData = GluUtil.createMap();
    eventData.put("st2", step2);
    eventData.put("data", data);
    // Analytics go to the central-services channel as a logCareEvent, with the step under "st2"
    // and the caller's map nested under "data".
    mEventBus.publish(mToken, new GluEventBus.Event("#csdk.gluCentralServices.evt", "logCareEvent", null, eventData));
  }

  public void onInit(String version) {
    Map<String, Object> evtData = GluUtil.createMap();
    evtData.put("name", "GluCustomerSupport");
    evtData.put("version", version);
    mEventBus.publish(mToken, new GluEventBus.Event("#sdk.evt", "initialized", null, evtData));
  }

  public void onDestroy() {
    Map<String, Object> evtData = GluUtil.createMap();
    evtData.put("name", "GluCustomerSupport");
    mEventBus.publish(mToken, new GluEventBus.Event("#sdk.evt", "destroyed", null, evtData));
    // The destroyed notice is published before unsubscribing, while the token is still subscribed.
    mEventBus.unsubscribe(mToken);
  }

  @Override
  public void handleEvent(GluEventBus eventBus, Object token, String sender, GluEventBus.Event evt) {
    Map<String, Object> data = evt.data;

    // Only SDK-channel events are dispatched; lifecycle and "#me" events return without effect. An
    // unknown SDK action throws UnsupportedOperationException, and setPushToken passes on the
    // "val" entry of the data map.
    if (CHANNEL_SDK.equals(evt.channel)) {
      switch (evt.action) {
        case "updateGDPRConsentStatus":
          mInstance.setConsentFlags(data);
          break;
        case "destroy":
          break;
        case "setPushToken":
          String pushTokenStr = ConfigUtil.getString(data, "val");
          mInstance.setPushToken(pushTokenStr);
          break;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }
}
