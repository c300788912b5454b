// Stand-in for Tapjoy's SDK (an ad service, not rebuilt here): connect is answered connected, a
// user id is answered set, and a placement's content is answered ready; each on the main looper,
// as the SDK's callbacks are. A session runs between startSession and endSession.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final TJPrivacyPolicy sPrivacyPolicy = new TJPrivacyPolicy();

    private static volatile boolean sConnected;
    private static boolean sDebugEnabled;
    private static boolean sOptOutAdvertisingID;
    private static boolean sSessionStarted;
    private static String sUserID;
    private static Activity sActivity;

    public static String getVersion() {
        return "stand-in";
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return sPrivacyPolicy;
    }

    public static void optOutAdvertisingID(Context context, boolean optOut) {
        sOptOutAdvertisingID = optOut;
    }

    /**
     * The key and flags are ignored and connect always succeeds in this stub, unlike Tapjoy, which
     * can call onConnectFailure.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        sHandler.post(() -> {
            sConnected = true;
            listener.onConnectSuccess();
        });
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void startSession() {
        sSessionStarted = true;
    }

    public static void endSession() {
        sSessionStarted = false;
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setUserID(final String userID, final TJSetUserIDListener listener) {
        sHandler.post(() -> {
            sUserID = userID;
            listener.onSetUserIDSuccess();
        });
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
