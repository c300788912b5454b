/*
 * Builds a customer-support instance for Unity. It supplies an activity getter over
 * UnityPlayer.currentActivity and parses the optional runtime config JSON. It then creates the
 * implementation through GluFactory and attaches a listener. The listener sends notification-count
 * events, as JSON, to the named game object.
 */
package csdk.glucustomersupport.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import csdk.glucustomersupport.GluFactory;
import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.IGluCustomerSupportListener;
import csdk.glucustomersupport.NotificationCountEvent;
import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class UnityCustomerSupportFactory {
    private static class UnityCustomerSupportListener implements IGluCustomerSupportListener {
        private final String gameObject;

        public UnityCustomerSupportListener(String gameObject) {
            this.gameObject = gameObject;
        }

        @Override
        public void onQueryNotificationCount(NotificationCountEvent event) {
            // The method name must match a receiver on the Unity game object, and the event
            // arrives as the JSON string from JsonUtil.toJson.
            UnityPlayer.UnitySendMessage(gameObject, "AndroidCustomerSupportOnQueryNotificationCount", JsonUtil.toJson(event));
        }
    }

    public UnityCustomerSupportFactory() {}

    public IGluCustomerSupport createCustomerSupport(String gameObject, String jsonConfig, String jsonRuntimeConfig) {
        Callable<Activity> activityGetter = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                Activity activity = UnityPlayer.currentActivity;
                // A missing activity raises Error from the getter instead of yielding null.
                if (activity == null) {
                    throw new Error("Current activity is null.");
                } else {
                    return activity;
                }
            }
        };
        Map<String, Object> mapRuntimeConfig = null;
        // Null or empty runtime JSON leaves the map null; malformed JSON is rethrown through
        // GluUtil.propagate.
        if(!TextUtils.isEmpty(jsonRuntimeConfig)) {
            try {
                mapRuntimeConfig = JsonUtil.parseJsonObject(jsonRuntimeConfig);
            } catch (JSONException e) {
                throw GluUtil.propagate(e);
            }
        }
        // emptyToNull turns an empty config string into null before it reaches GluFactory.
        IGluCustomerSupport impl = new GluFactory().createCustomerSupport(activityGetter,
                                                                          GluUtil.emptyToNull(jsonConfig),
                                                                          mapRuntimeConfig);
        // Forward notification count results to the Unity game object
        impl.setListener(new UnityCustomerSupportListener(gameObject));
        return impl;
    }
}
