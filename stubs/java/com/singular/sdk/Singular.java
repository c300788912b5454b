// Stand-in for the Singular attribution SDK (an AAR, not served): there is no attribution server
// here, so each report that the SDK would send is written to the Android log under the tag
// "Singular", and the tracking state is kept in memory. A link in the config's intent is resolved
// on the main looper, as the SDK hands links to the app: the deep link is the link's "_dl"
// parameter, or the link itself where it has none, and "_p" is the pass-through.
package com.singular.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Singular {
    private static final String TAG = "Singular";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sGlobalProperties = new HashMap<>();
    private static boolean sTrackingStopped;
    private static boolean sLimitDataSharing;

    public static synchronized void init(Context context, SingularConfig config) {
        send("init", "apiKey", config.apiKey, "customUserId", config.customUserId);
        final Intent intent = config.linkIntent;
        final SingularLinkHandler handler = config.linkHandler;
        if (handler == null || intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        final Uri link = intent.getData();
        final String deeplink = link.isHierarchical() && link.getQueryParameter("_dl") != null ? link.getQueryParameter("_dl") : link.toString();
        final String passthrough = link.isHierarchical() ? link.getQueryParameter("_p") : null;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onResolved(new SingularLinkParams(deeplink, passthrough, false));
            }
        });
    }

    public static void event(String name) {
        send("event", "name", name);
    }

    public static void eventJSON(String name, JSONObject args) {
        send("event", "name", name, "args", args);
    }

    public static void revenue(String currency, double amount, Map<String, Object> attributes) {
        send("revenue", "currency", currency, "amount", amount, "attributes", attributes);
    }

    public static void customRevenue(String eventName, String currency, double amount) {
        send("revenue", "name", eventName, "currency", currency, "amount", amount);
    }

    public static void adRevenue(SingularAdData adData) {
        send("adRevenue", "data", adData);
    }

    public static synchronized void setCustomUserId(String customUserId) {
        send("setCustomUserId", "customUserId", customUserId);
    }

    public static synchronized void setGlobalProperty(String key, String value, boolean overrideExisting) {
        // Singular allows at most five global properties; this map has no limit.
        if (overrideExisting || !sGlobalProperties.containsKey(key)) {
            sGlobalProperties.put(key, value);
        }
        send("globalProperties", "properties", sGlobalProperties);
    }

    public static void setFCMDeviceToken(String token) {
        send("setDeviceToken", "fcm", token);
    }

    public static void setGCMDeviceToken(String token) {
        send("setDeviceToken", "gcm", token);
    }

    public static void onActivityResumed() {
        send("sessionStart");
    }

    public static void onActivityPaused() {
        send("sessionEnd");
    }

    public static synchronized void stopAllTracking() {
        sTrackingStopped = true;
        send("stopAllTracking");
    }

    public static synchronized boolean isAllTrackingStopped() {
        return sTrackingStopped;
    }

    public static synchronized void resumeAllTracking() {
        sTrackingStopped = false;
        send("resumeAllTracking");
    }

    public static synchronized void limitDataSharing(boolean shouldLimitDataSharing) {
        sLimitDataSharing = shouldLimitDataSharing;
        send("limitDataSharing", "limit", shouldLimitDataSharing);
    }

    public static synchronized boolean getLimitDataSharing() {
        return sLimitDataSharing;
    }

    public static void trackingOptIn() {
        send("trackingOptIn");
    }

    /** One log line a report: its kind, then name=value pairs. */
    private static void send(String kind, Object... namesAndValues) {
        // Reports are written even while tracking is stopped, unlike Singular, which sends none
        // then.
        StringBuilder line = new StringBuilder(kind);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            line.append(' ').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
