/*
 * Receives Firebase Cloud Messaging callbacks and routes each push to one SDK. Braze pushes go to
 * Braze's handler, and all others go to the Pinpoint notification client. New registration tokens
 * are given to Pinpoint. handleMessage is static, so other code that holds a Context can route a
 * message the same way.
 */
package csdk.glumarketing;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationDetails;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import csdk.glumarketing.impl.PinpointImpl;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.util.Map;

public class GluMKTFirebaseMessagingService extends FirebaseMessagingService {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        boolean handled = handleMessage(this, message);
        if (!handled) {
            // Reached when Pinpoint is unavailable or declines the message; the message is
            // dropped.
            mLog.w("PushNote", "sdk", "GLUMARKETING", "e", "Push notification not handled.");
        }
    }

    /**
     * A new registration token goes to Pinpoint, which pushes to this device with it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Null when Pinpoint can't be obtained; the token is then not registered.
        PinpointManager pinpointManager = PinpointImpl.getPinpointManager(this);
        if (pinpointManager != null) {
            pinpointManager.getNotificationClient().registerDeviceToken(token);
        }
    }

    /**
     * Returns true for every Braze push, and false when there is no Pinpoint manager or Pinpoint
     * reports NOT_HANDLED.
     */
    public static boolean handleMessage(Context context, RemoteMessage message) {
        if (BrazeFirebaseMessagingService.isBrazePushNotification(message)) {
            BrazeFirebaseMessagingService.handleBrazeRemoteMessage(context, message);
        } else {
            PinpointManager pinpointManager = PinpointImpl.getPinpointManager(context);
            if (pinpointManager == null) {
                return false;
            }

            String from = message.getFrom();
            Map<String, String> data = message.getData();

            // The intent action set here is the one the notification carries when the user opens
            // it.
            final NotificationDetails details = NotificationDetails.builder()
                .from(from)
                .mapData(data)
                .intentAction("com.amazonaws.intent.fcm.NOTIFICATION_OPEN")
                .build();

            if (pinpointManager.getNotificationClient().handleNotificationReceived(details) == NotificationClient.PushResult.NOT_HANDLED) {
                return false;
            }
        }
        return true;
    }
}
