/*
 * Shares one Google rewarded video ad object between many adapter listeners. Each listener
 * registers through loadAd and is notified of load success or failure through the inner SDK
 * listener, while playback events go only to the single listener that won showAd. A successful
 * showAd claims the playing slot under a lock, evicts every other pending listener with
 * NETWORK_NO_FILL and clears the loaded flag. When the ad closes, that listener moves to a
 * dismissed set and is skipped by later load events until removeListener drops it. The expected
 * order is loadAd, wait for onAdLoaded, showAd, then removeListener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import csdk.gluads.util.Common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the shared {@link com.google.android.gms.ads.reward.RewardedVideoAd} singleton
 * and routes its events to the registered listeners.
 */
public class GooglePlayServicesRewardedVideoRouter {
    /**
     * Callbacks that each adapter implements to receive the shared ad's events.
     */
    public interface RouterListener {
        void onAdLoaded();
        void onAdUnavailable(MoPubErrorCode errorCode);
        void onAdStarted();
        void onAdClosed();
        void onAdPlaybackError();
        void onAdClicked();
        void onRewarded();
    }

    /**
     * Guards mIsLoaded, mIsAdPlaying and mShowListener so showAd and the SDK callbacks see a
     * consistent playing state.
     */
    private final Object lock = new Object();

    private Context mApplicationContext;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Maps each waiting listener to the ad unit ID it requested; a concurrent map lets showAd
     * remove entries while iterating without ConcurrentModificationException.
     */
    private Map<RouterListener, String> mLoadListeners;
    /**
     * Listeners whose ad has been closed; they are skipped by load, failure and eviction
     * notifications.
     */
    private Set<RouterListener> mDismissedListeners;

    private boolean mIsLoaded;
    private boolean mIsAdPlaying;

    /**
     * The listener that receives started, rewarded, clicked and closed events; null when no ad is
     * playing.
     */
    private RouterListener mShowListener;

    /**
     * Read once at construction; when true every request is tagged with the test device ID.
     */
    private boolean mIsDebug;

    protected GooglePlayServicesRewardedVideoRouter(@NonNull final Context applicationContext) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(applicationContext);
        // Registered once here, so every SDK event for the shared ad passes through the router.
        mRewardedVideoAd.setRewardedVideoAdListener(new AdMobListener());
        mLoadListeners = new ConcurrentHashMap<>();
        mDismissedListeners = Collections.synchronizedSet(new HashSet<RouterListener>());
        mApplicationContext = applicationContext;
        mIsDebug = AdapterUtil.debugSettingsForRewardedVideos().isToastEnabled;
    }

    private static GooglePlayServicesRewardedVideoRouter sInstance;


    /**
     * Lazily creates the single router; only the context of the first call is kept, later
     * arguments are ignored.
     */
    public static GooglePlayServicesRewardedVideoRouter getInstance(final Context applicationContext) {
        if (sInstance == null) {
            sInstance = new GooglePlayServicesRewardedVideoRouter(applicationContext);
        }
        return sInstance;
    }

    public void loadAd(@NonNull final String adUnitId,
                          @NonNull final RouterListener routerListener,
                          @Nullable final Bundle serverExtras) {
        // Registered before the request is sent so the listener is present when the load callback
        // arrives; loading again with the same listener just replaces its ad unit ID.
        mLoadListeners.put(routerListener, adUnitId);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (mIsDebug) {
            builder.addTestDevice(Common.getAdMobTestDeviceID(mApplicationContext));
        }
        builder.setRequestAgent("MoPub");
        // The caller's server extras travel to the AdMob adapter as its network extras bundle.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, serverExtras);
        AdRequest adMobRequest = builder.build();
        mRewardedVideoAd.loadAd(adUnitId, adMobRequest);
    }

    public boolean isAdAvailable() {
        return mIsLoaded;
    }

    public void showAd(@NonNull final String adUnitId,
                          @NonNull final RouterListener routerListener) {
        if (isAdAvailable()) {
            boolean shouldShow;
            synchronized(lock) {
                // Check and claim happen together under the lock, so of two concurrent showAd
                // calls only one gets the slot and the other receives onAdPlaybackError.
                shouldShow = !mIsAdPlaying;
                if (shouldShow) {
                    mIsAdPlaying = true;
                    mShowListener = routerListener;
                }
            }
            if (shouldShow) {
                // The shared ad is consumed by this show, so every other pending, non-dismissed
                // listener is failed and removed. Example: A and B loaded, A shows, B gets
                // onAdUnavailable(NETWORK_NO_FILL); A stays in the map.
                for (Map.Entry<RouterListener, String> entry : mLoadListeners.entrySet()) {
                    RouterListener routerListenerToRemove = entry.getKey();
                    if (!routerListenerToRemove.equals(routerListener) &&
                            !mDismissedListeners.contains(routerListenerToRemove)) {
                        routerListenerToRemove.onAdUnavailable(MoPubErrorCode.NETWORK_NO_FILL);
                        mLoadListeners.remove(routerListenerToRemove);
                    }
                }
                synchronized(lock) {
                    // Cleared so isAdAvailable reports false until the next
                    // onRewardedVideoAdLoaded.
                    mIsLoaded = false;
                }
                AdapterUtil.broadcastNetworkIntent(mApplicationContext, "adMob");
                // The SDK show call is posted through Common.runOnUIThread rather than run on the
                // caller's thread.
                Common.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mRewardedVideoAd.show();
                    }
                });
            } else {
                routerListener.onAdPlaybackError();
            }
        } else {
            routerListener.onAdPlaybackError();
        }
    }

    /**
     * Removing from both collections lets the same listener object register again later and
     * receive load events.
     */
    public void removeListener(@NonNull final String adUnitId,
                                  @NonNull final RouterListener routerListener) {
        mLoadListeners.remove(routerListener);
        mDismissedListeners.remove(routerListener);
    }

    /**
     * NO_FILL and any unknown code map to UNSPECIFIED; for example ERROR_CODE_NETWORK_ERROR
     * becomes NO_CONNECTION.
     */
    private MoPubErrorCode getMoPubErrorCode(final int errorCode) {
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return MoPubErrorCode.INTERNAL_ERROR;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return MoPubErrorCode.NO_CONNECTION;
            case AdRequest.ERROR_CODE_NO_FILL:
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    private class AdMobListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Set before listeners are notified, so a listener that calls showAd from onAdLoaded
            // finds the ad available.
            synchronized(lock) {
                mIsLoaded = true;
            }

            Iterator<Map.Entry<RouterListener, String>> iterator = mLoadListeners.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<RouterListener, String> entry = iterator.next();
                RouterListener routerListener = entry.getKey();
                if (!mDismissedListeners.contains(routerListener)) {
                    entry.getKey().onAdLoaded();
                }
            }

            // Removal of listener occurs when playing an ad after onAdLoaded has been fired
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {
            // Relies on showAd having set mShowListener before the SDK reports the start.
            RouterListener showListener;
            synchronized(lock) {
                showListener = mShowListener;
            }
            showListener.onAdStarted();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            RouterListener showListenerToRemove;
            synchronized(lock) {
                // Take the listener playing the ad and clear it
                showListenerToRemove = mShowListener;
                mShowListener = null;
                mIsAdPlaying = false;
            }
            // Marking the listener dismissed keeps it in the load map but excludes it from later
            // load and failure events until removeListener.
            mDismissedListeners.add(showListenerToRemove);
            showListenerToRemove.onAdClosed();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            RouterListener showListener;
            synchronized(lock) {
                showListener = mShowListener;
            }
            showListener.onRewarded();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            RouterListener showListener;
            synchronized(lock) {
                showListener = mShowListener;
            }
            showListener.onAdClicked();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(final int i) {
            // Notify all listeners so they know they can start a new ad load
            for (Iterator<Map.Entry<RouterListener, String>> iterator = mLoadListeners.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<RouterListener, String> entry = iterator.next();
                RouterListener routerListener = entry.getKey();
                if (!mDismissedListeners.contains(routerListener)) {
                    entry.getKey().onAdUnavailable(getMoPubErrorCode(i));
                }
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    }
}
