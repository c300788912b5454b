// Stand-in for ironSource's mediation SDK (an ad service, not rebuilt here). init makes a rewarded
// video available; a loaded interstitial is answered ready; a show is answered opened, seen (an
// impression to every impression listener), then closed, and a rewarded video also rewards. All
// callbacks come on the main looper, as the SDK's do. The rewarded placements are those whose name
// ends in a separator and an amount ("coins,50" pays 50 "coins"); other names are unknown.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IronSource {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Pattern REWARDED_PLACEMENT = Pattern.compile("(.+)[^\\p{Alnum}](\\d+)");
    private static final List<ImpressionDataListener> sImpressionListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, String> sMetaData = new HashMap<>();
    private static final Map<String, String> sServerParameters = new HashMap<>();

    private static volatile boolean sInitialized;
    private static volatile boolean sInterstitialReady;
    private static volatile boolean sRewardedVideoAvailable;
    private static boolean sAdaptersDebug;
    private static boolean sConsent;
    private static String sDynamicUserId;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;

    public static void setAdaptersDebug(boolean enabled) {
        sAdaptersDebug = enabled;
    }

    public static void setMetaData(String key, String value) {
        sMetaData.put(key, value);
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    /**
     * The app key is ignored here, so init never fails; the SDK uses it to fetch the app's
     * configuration from its server.
     */
    public static void init(Activity activity, String appKey) {
        sInitialized = true;
        sHandler.post(() -> setRewardedVideoAvailable(true));
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        sImpressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        sImpressionListeners.remove(listener);
    }

    /** Ads pause and resume with the app's activity; none plays here. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    /** No placement is capped on the server side. */
    public static boolean isInterstitialPlacementCapped(String placement) {
        return false;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    /**
     * After init, every load succeeds here; the SDK can report a load failure when no network
     * fills the ad.
     */
    public static void loadInterstitial() {
        sHandler.post(() -> {
            InterstitialListener listener = sInterstitialListener;
            if (!sInitialized) {
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(510, "init() was not called"));
                }
                return;
            }
            sInterstitialReady = true;
            if (listener != null) {
                listener.onInterstitialAdReady();
            }
        });
    }

    public static void showInterstitial(final String placement) {
        final boolean ready = sInterstitialReady;
        sInterstitialReady = false;
        sHandler.post(() -> {
            InterstitialListener listener = sInterstitialListener;
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            listener.onInterstitialAdOpened();
            impression("interstitial", placement);
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    /**
     * This is fixed at false here; the SDK reports whether the placement's cap or pacing has been
     * reached.
     */
    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    public static void clearRewardedVideoServerParameters() {
        sServerParameters.clear();
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        sServerParameters.putAll(parameters);
    }

    /**
     * The id is always accepted here, while the SDK returns false for an id it rejects.
     */
    public static boolean setDynamicUserId(String dynamicUserId) {
        sDynamicUserId = dynamicUserId;
        return true;
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        Matcher m = REWARDED_PLACEMENT.matcher(placementName == null ? "" : placementName);
        return m.matches() ? new Placement(placementName, m.group(1), Integer.parseInt(m.group(2))) : null;
    }

    public static void showRewardedVideo(final String placementName) {
        final Placement placement = getRewardedVideoPlacementInfo(placementName);
        final boolean available = sRewardedVideoAvailable && placement != null;
        if (available) {
            sRewardedVideoAvailable = false;
        }
        sHandler.post(() -> {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener == null) {
                return;
            }
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            impression("rewarded_video", placementName);
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
            // The next video is loaded at once.
            setRewardedVideoAvailable(true);
        });
    }

    private static void setRewardedVideoAvailable(boolean available) {
        sRewardedVideoAvailable = available;
        RewardedVideoListener listener = sRewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static void impression(String adUnit, String placement) {
        ImpressionData data = new ImpressionData(adUnit, placement, UUID.randomUUID().toString());
        for (ImpressionDataListener listener : sImpressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }
}
