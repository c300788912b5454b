/*
 * Firebase messaging service that installs Helpshift on creation. It hands messages whose "origin"
 * is "helpshift" to Helpshift.handlePush. It then forwards every non-null message, Helpshift ones
 * included, to the marketing service's static handleMessage through reflection. When that class or
 * method is absent, only an error is logged.
 */
package csdk.glucustomersupport.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;

import csdk.glucustomersupport.impl.GluHelpshift;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Handles push messages for customer support.
 */
public class GluCSFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();

        // Install Helpshift with the application instance
        // Helpshift is installed here because the service can start without the app's activity,
        // and handlePush needs an installed instance.
        GluHelpshift.internal_Install(getApplication());
    }

    @Override
    public void onNewToken(String token) {

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message != null) {
            Map<String, String> data = message.getData();
            String origin = data.get("origin");
            // Only an exact "helpshift" origin is handled here; a message without an origin goes
            // only to the forwarding below.
            if (origin != null && origin.equals("helpshift")) {
                Helpshift.handlePush(data);
            }
            // forward message
            try {
                Class<?> cls = Class.forName("csdk.glumarketing.GluMKTFirebaseMessagingService");
                Method method = cls.getMethod("handleMessage", Context.class, RemoteMessage.class);
                // The null receiver makes this a static call, with this service passed as the
                // Context.
                method.invoke(null, this, message);
            } catch (ClassNotFoundException e) {
                Log.e("CS", "GluMKTFirebaseMessagingService not found");
            } catch (NoSuchMethodException e) {
                Log.e("CS", "handleMessage not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
