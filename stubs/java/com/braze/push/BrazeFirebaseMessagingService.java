// Stand-in for Braze's Firebase push handling (a marketing service). A Braze push (data "_ab" is
// "true") is posted as a notification with its title ("t") and text ("a"); its custom key-value
// pairs ("extra", a JSON object) go as a bundle under "extra" into the broadcasts that Braze sends
// to the app: NOTIFICATION_RECEIVED at once, NOTIFICATION_OPENED when the notification is opened.
package com.braze.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain class here; the real one extends Firebase's messaging service.
 */
public class BrazeFirebaseMessagingService {
    private static final String CHANNEL_ID = "com_appboy_default_notification_channel";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public static boolean isBrazePushNotification(RemoteMessage message) {
        return "true".equals(message.getData().get("_ab"));
    }

    public static void handleBrazeRemoteMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        Bundle extras = new Bundle();
        if (data.get("extra") != null) {
            try {
                JSONObject json = new JSONObject(data.get("extra"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.putString(key, json.getString(key));
                }
            } catch (JSONException e) {
                extras.clear();
            }
        }
        String packageName = context.getPackageName();
        int id = sNextId.getAndIncrement();
        Intent opened = new Intent("com.braze.push.intent.NOTIFICATION_OPENED").setPackage(packageName).putExtra("extra", extras);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getResources().getIdentifier("com_appboy_push_small_notification_icon", "drawable", packageName))
                .setContentTitle(data.get("t"))
                .setContentText(data.get("a"))
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
        context.sendBroadcast(new Intent("com.braze.push.intent.NOTIFICATION_RECEIVED").setPackage(packageName).putExtra("extra", extras));
    }
}
