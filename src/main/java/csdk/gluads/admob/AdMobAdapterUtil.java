/*
 * Static helpers for the AdMob mediation adapters: detecting the mediation test suite context,
 * checking whether a Future finished successfully, creating prefixed loggers, showing debug toasts
 * with readable network names, and reporting placement errors. handleException logs a typed error
 * and then forwards a PlacementEvent carrying the cause to the listener held in an
 * AtomicReference.
 */
package csdk.gluads.admob;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class AdMobAdapterUtil extends AdvertisingUtil {

    public static boolean isMediationTestSuite(Context context) {
        // A null context gives false; otherwise the runtime class name must contain
        // "mediationtestsuite".
        return context != null && context.getClass().getName().contains("mediationtestsuite");
    }

    /**
     * True only for a done, non-null Future whose zero-timeout get completes; cancellation or an
     * exceptional completion gives false.
     */
    public static boolean isEnabled(Future<?> completionStage) {
        if (completionStage != null && completionStage.isDone()) {
            try {
                completionStage.get(0L, TimeUnit.MILLISECONDS);
                return true;
            } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static YLogger getLogger(Class<?> caller) {
        // For a caller class named Foo the logger name is csdk.gluads.admobmediation.-Foo.
        return YLoggerFactory.getLogger("csdk.gluads.admobmediation.-" + caller.getSimpleName());
    }

    public static void showAdNetworkDebugMessage(final boolean isDebug, final Context applicationContext, final String adNetwork, final String occasion) {
        // Both strings must be non-empty; with adNetwork "com.jirbo.adcolony.AdColonyAdapter" and
        // occasion "loadFinished" the toast reads "adColony loadFinished".
        if (isDebug && !TextUtils.isEmpty(adNetwork) && !TextUtils.isEmpty(occasion)) {
            final Context extended = applicationContext.getApplicationContext();
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String network = translateAdNetwork(adNetwork);
                    String toast = network + " " + occasion;
                    Toast.makeText(extended, toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void handleException(
            @NonNull final String adKind,
            @NonNull final String occasion,
            @NonNull final String placementID,
            @NonNull final String message,
            @NonNull final AtomicReference<IAdvertisingListener> listener,
            @NonNull final YLogger logger,
            @Nullable final Map<String, Object> parameters
    ) {
        String prefix = "No mapping for ";
        // Only a message exactly equal to the prefix gets the placement appended: with placementID
        // "p1" it becomes "No mapping for p1."; any other message is kept as is.
        String message2 = (message.equals(prefix)) ? (prefix + placementID + ".") : message;
        Exception cause = new Exception(message2);
        String status = "PLACEMENT_STATUS_UNDEFINED";
        // loadStarted and loadFinished map to LOAD, showStarted and showFinished to SHOW; any
        // other occasion keeps PLACEMENT_STATUS_UNDEFINED.
        switch (occasion) {
            case "loadStarted":
            case "loadFinished":
                status = "LOAD";
                break;
            case "showStarted":
            case "showFinished":
                status = "SHOW";
                break;
            default:
                // status is already initialized to PLACEMENT_STATUS_UNDEFINED
        }
        // Any adKind other than "interstitial" is logged as REWARDED_INTERSTITIAL; for example an
        // interstitial load error logs INTERSTITIAL.LOAD.ERROR.
        String type = "interstitial".equals(adKind) ? "INTERSTITIAL" : "REWARDED_INTERSTITIAL";
        logger.e(type + "." + status + ".ERROR", "n", placementID, "l", "adMob", "e", cause);
        // The AtomicReference must hold a listener at this point, otherwise this call throws
        // NullPointerException after the error has been logged.
        listener.get().onPlacementEvent(new PlacementEvent(adKind, placementID, occasion, cause, parameters));
    }

    /**
     * Turns known adapter class names into short network names; any unknown class name is returned
     * unchanged.
     */
    private static String translateAdNetwork(String className) {
        switch (className) {
            case "com.google.ads.mediation.facebook.FacebookAdapter":
                return "facebookAudienceNetwork";
            case "com.google.ads.mediation.mopub.MoPubMediationAdapter":
            case "com.mopub.mobileads.dfp.adapters.MoPubAdapter":
                return "moPub";
            case "com.jirbo.adcolony.AdColonyAdapter":
                return "adColony";
            case "com.google.ads.mediation.unity.UnityAdapter":
                return "unityAds";
            case "com.google.ads.mediation.tapjoy.TapjoyAdapter":
                return "tapjoy";
            case "com.applovin.mediation.ApplovinAdapter":
                return "appLovin";
            case "com.google.ads.mediation.admob.AdMobAdapter":
                return "adMob";
            default:
                return className;
        }
    }
}
