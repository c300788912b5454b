/*
 * Listens on one GluEventBus channel and turns each recognised action into an
 * internal_pinpointAttribute call on a GluAnalytics instance, passing the attribute name, the
 * value, the event's userID and an optional extra map. The instance is held through a
 * WeakReference, so events that arrive after it is collected are dropped. The constructor
 * subscribes immediately, and destroy unsubscribes with the returned token.
 */
package com.nordanix.plugins.gluanalytics;

import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.eventbus.GluEventBus;
import com.nordanix.plugins.gluanalytics.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

public class GluAnalyticsPinpoint implements GluEventBus.IEventHandler {

    private static final String ID_HANDLER      = "@csdk.gluAnalytics.pinpoint";
    private static final String CHANNEL_SDK     = "#csdk.gluAnalytics.pinpoint";

    private GluEventBus             mEventBus;
    private Object                  mToken;
    private WeakReference<GluAnalytics>    mImpl;

    public GluAnalyticsPinpoint(GluEventBus eventBus, GluAnalytics impl) {
        mEventBus = eventBus;
        mToken = mEventBus.subscribe(
            GluEventBus.GLOBAL_TOKEN,
            ID_HANDLER,
            Arrays.asList(CHANNEL_SDK),
            this);
        mImpl = new WeakReference<>(impl);
    }

    public void destroy() {
        mImpl = null;
        mEventBus.unsubscribe(mToken);
    }

    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) {

        if (CHANNEL_SDK.equals(evt.channel)) {
            GluAnalytics impl = mImpl.get();
            if (impl != null) {
                Map<String, Object> data = evt.data;
                String userId = ConfigUtil.getString(data, "userID", null);

                // The checks are separate ifs, but the action strings differ, so at most one
                // branch runs per event.
                if (TextUtils.equals(evt.action, "setPushToken")) {
                    impl.internal_pinpointAttribute("devicetoken", ConfigUtil.getString(data, "val", null), userId, null);
                }
                if (TextUtils.equals(evt.action, "encryptedBase64Email")) {
                    impl.internal_pinpointAttribute("email", ConfigUtil.getString(data, "email", null), userId, null);
                }
                if (TextUtils.equals(evt.action, "sendMessage")) {
                    // Here the message text is the attribute name and the device identifier is the
                    // value, the reverse of the other branches.
                    impl.internal_pinpointAttribute(ConfigUtil.getString(data, "msg", null), impl.getAnalyticsDeviceIdentifier(), userId, null);
                }
                if (TextUtils.equals(evt.action, "emailSubscriptionStatus")) {
                    impl.internal_pinpointAttribute("emailSubscriptionStatus", ConfigUtil.getString(data, "status", null), userId, null);
                }
                if (TextUtils.equals(evt.action, "logEvent")) {
                    // Only logEvent forwards the extra map as the fourth argument.
                    impl.internal_pinpointAttribute("event", ConfigUtil.getString(data, "event", null), userId, ConfigUtil.getMap(data, "extra", null));
                }
            }
        }
    }
}
