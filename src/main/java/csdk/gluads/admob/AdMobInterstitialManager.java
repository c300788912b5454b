/*
 * Manages AdMob interstitials per placement: each placement resolves to an ad unit id, falling
 * back to a default, and each ad unit id holds at most one AdMobInterstitialAd in a concurrent
 * map. load builds a request carrying kill-switch, debug and privacy extras, stores the ad, then
 * posts loadAd to the UI thread. A per-request InterstitialAdListener turns SDK callbacks into
 * placement events on the current listener. show clears the loaded flag and posts show; close or
 * load failure removes the entry, so each ad shows once and must be reloaded. The lifecycle,
 * settings, discard, impression and click methods are empty.
 */
package csdk.gluads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.ads.mediation.tapjoy.TapjoyMediationAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColonyAdapter;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("WeakerAccess")
public class AdMobInterstitialManager implements IAdvertising {

    private final YLogger mLog;

    /**
     * Never holds null, because the constructor and setAdvertisingListener substitute
     * NullAdvertisingListener, so callbacks call get() without checks and events sent after
     * destroy go to it.
     */
    private final AtomicReference<IAdvertisingListener> mListener;

    private final Callable<Activity> mActivityGetter;

    private final Context mApplicationContext;

    /**
     * Own copy of the caller's placement map, never changed after construction, so load and
     * InterstitialAdListener resolve a placement to the same ad unit id.
     */
    private final Map<String, String> mPlacementToAdUnitId;

    private final String mDefaultAdUnitId;

    private final KillSwitch mKillSwitch;

    private final DebugSettings mDebugSettings;

    private final CustomSettings mCustomSettings;

    /**
     * Keyed by ad unit id, not placement: two placements mapped to the same id share one ad, so
     * loading or showing one changes isLoaded for the other.
     */
    private final Map<String, AdMobInterstitialAd> mAdUnitIdToAdInstanceMapping;

    /**
     * Extra data attached to every PlacementEvent and error this class reports, tagging it with
     * the adMob mediation network.
     */
    private final Map<String, Object> mExtra;

    @SuppressWarnings("unused")
    public AdMobInterstitialManager(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, String> placementToAdUnitId, @NonNull String defaultAdUnitId, @NonNull KillSwitch killSwitch, @NonNull DebugSettings debugSettings, @NonNull CustomSettings customSettings) {
        mLog = YLoggerFactory.getLogger(getClass());
        mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
        mActivityGetter = activityGetter;
        // The activity is fetched here only for its application context; load fetches the current
        // activity again for each new InterstitialAd.
        mApplicationContext = Common.call(activityGetter).getApplicationContext();
        mPlacementToAdUnitId = Common.createMap();
        mPlacementToAdUnitId.putAll(placementToAdUnitId);
        mDefaultAdUnitId = defaultAdUnitId;
        mKillSwitch = killSwitch;
        mDebugSettings = debugSettings;
        mCustomSettings = customSettings;
        mAdUnitIdToAdInstanceMapping = new ConcurrentHashMap<String, AdMobInterstitialAd>();
        mExtra = Common.createMap();
        {
            mExtra.put("mediationNetwork", "adMob");
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> options) {
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> options) {
    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> options) {
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> options) {
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Reward> rewards) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
    }

    @Override
    public void discard(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public boolean isLoaded(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
        // True only when the resolved id has an entry whose flag onAdLoaded set and show has not
        // yet cleared; e.g. placement "menu" absent from the map with default "X" checks the ad
        // stored under "X", and an empty default yields false.
        String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        AdMobInterstitialAd ad = mAdUnitIdToAdInstanceMapping.get(adUnitId);
        return (ad != null) && ad.isLoaded.get();
    }

    @Override
    public void load(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
        String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            // Failure is reported under the loadStarted event name, and no request is made.
            AdMobAdapterUtil.handleException("interstitial", "loadStarted", placement, "No mapping for ", mListener, mLog, mExtra);
            return;
        }
        // An ad already loaded for this id is reused: loadFinished is sent again without a new
        // request.
        if (isLoaded(type, placement, options)) {
            mLog.d("INTERSTITIAL.LOAD.OK", "n", placement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadFinished", null, mExtra));
            return;
        }
        // Each load creates a fresh InterstitialAd and listener, so callbacks are bound to this
        // request's ad object through mAd.
        final InterstitialAd interstitialAd = new InterstitialAd(Common.call(mActivityGetter));
        interstitialAd.setAdUnitId(adUnitId);
        InterstitialAdListener adListener = new InterstitialAdListener(placement);
        // mAd is set before setAdListener and before loadAd is posted, so callbacks never see it
        // null.
        adListener.mAd = new AdMobInterstitialAd(interstitialAd);
        interstitialAd.setAdListener(adListener);
        Bundle bundle = new Bundle();
        {
            // The same bundle, holding serializable copies of the kill switch and debug settings,
            // is handed to every third-party mediation adapter below; AdMob itself gets the
            // privacy options bundle instead.
            bundle.putSerializable("kill-switch", new AdMobKillSwitch(mKillSwitch));
            bundle.putSerializable("debug-settings", new AdMobDebugSettings(mDebugSettings));
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        {
            // The whole keywords option string is added as a single keyword; a missing or empty
            // value adds none.
            String keywords = Common.get(options, "keywords");
            if (!TextUtils.isEmpty(keywords)) {
                builder.addKeyword(keywords);
            }
            // With debug toasts enabled, this device is registered as a test device.
            if (mDebugSettings.isToastEnabled) {
                builder.addTestDevice(Common.getAdMobTestDeviceID(mApplicationContext));
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, mCustomSettings.adMobPrivacyOptionsBundle);
            builder.addNetworkExtrasBundle(AdColonyAdapter.class, bundle);
            builder.addNetworkExtrasBundle(AdColonyMediationAdapter.class, bundle);
            builder.addNetworkExtrasBundle(ApplovinAdapter.class, bundle);
            builder.addNetworkExtrasBundle(AppLovinMediationAdapter.class, bundle);
            builder.addNetworkExtrasBundle(FacebookAdapter.class, bundle);
            builder.addNetworkExtrasBundle(FacebookMediationAdapter.class, bundle);
            builder.addNetworkExtrasBundle(MoPubAdapter.class, bundle);
            builder.addNetworkExtrasBundle(TapjoyAdapter.class, bundle);
            builder.addNetworkExtrasBundle(TapjoyMediationAdapter.class, bundle);
            builder.addNetworkExtrasBundle(UnityAdapter.class, bundle);
        }
        final AdRequest adRequest = builder.build();
        // loadStarted is sent before the request is posted, so listeners see it ahead of any
        // loadFinished from the callbacks.
        mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadStarted", null, mExtra));
        // Stored before loadAd is posted, so onAdLoaded finds the entry. A repeat load while one
        // is pending replaces the entry, and callbacks from each request act only on that
        // request's own entry.
        mAdUnitIdToAdInstanceMapping.put(adUnitId, adListener.mAd);
        // loadAd runs on the UI thread, while load itself may be called from another thread.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    @Override
    public void onAdvertisementImpression(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onAdvertisementClick(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void show(@NonNull String type, @NonNull String placement, @Nullable Map<String, Object> options) {
        String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            AdMobAdapterUtil.handleException("interstitial", "showStarted", placement, "No mapping for ", mListener, mLog, mExtra);
            return;
        }
        if (isLoaded(type, placement, options)) {
            // Clearing the flag before posting show makes a second show before the ad opens report
            // Not ready, while the entry stays in the map until onAdClosed removes it.
            AdMobInterstitialAd adMobInterstitialAd = mAdUnitIdToAdInstanceMapping.get(adUnitId);
            adMobInterstitialAd.isLoaded.set(false);
            // The network broadcast is sent on the calling thread before show is posted.
            AdMobAdapterUtil.broadcastNetworkIntent(mApplicationContext, "adMob");
            final AdMobInterstitialAd finalAdMobInterstitialAd = adMobInterstitialAd;
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    finalAdMobInterstitialAd.interstitialAd.show();
                }
            });

        } else {
            // Covers no entry, a load still pending, or an ad already shown.
            AdMobAdapterUtil.handleException("interstitial", "showStarted", placement, "Not ready", mListener, mLog, mExtra);
        }
    }

    @Override
    public Reward getReward(@NonNull String type, @NonNull String placement) {
        // No reward is tracked here, so this always returns null.
        return null;
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        // A null listener is replaced by NullAdvertisingListener to keep mListener non-null.
        mListener.set((listener != null) ? listener : NullAdvertisingListener.INSTANCE);
    }

    @Override
    public void destroy() {
        // Clearing the map makes isLoaded false for all placements; requests still in flight can
        // call back, and their events go to the reset listener.
        mAdUnitIdToAdInstanceMapping.clear();
        mListener.set(NullAdvertisingListener.INSTANCE);
    }

    /**
     * One instance per load call, tying SDK callbacks to the placement that started the load and
     * to that request's AdMobInterstitialAd.
     */
    private class InterstitialAdListener extends AdListener {

        private final String mPlacement;

        private final String mAdUnitId;

        private AdMobInterstitialAd mAd;

        InterstitialAdListener(String placement) {
            mPlacement = placement;
            // Resolved the same way as in load, and used only by onAdOpened to look up the ad
            // currently stored for the id, which may belong to a newer request.
            mAdUnitId = Common.get(mPlacementToAdUnitId, mPlacement, mDefaultAdUnitId);
        }

        @Override
        public void onAdLoaded() {
            // Only this request's ad is flagged; a replaced or removed one is no longer in the
            // map. loadFinished is still sent.
            AdMobInterstitialAd adMobInterstitialAd = mAd;
            if (adMobInterstitialAd != null) {
                adMobInterstitialAd.isLoaded.set(true);
                AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, adMobInterstitialAd.interstitialAd.getMediationAdapterClassName(), "load interstitial finished");
            }
            mLog.d("INTERSTITIAL.LOAD.OK", "n", mPlacement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "loadFinished", null, mExtra));
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Removes an entry whose value equals this request's ad, leaving a newer request's
            // entry for the same id; the error is reported under loadFinished.
            mAdUnitIdToAdInstanceMapping.values().remove(mAd);
            AdMobAdapterUtil.handleException("interstitial", "loadFinished", mPlacement, "Failed to load ad: " + errorCode, mListener, mLog, mExtra);
        }

        @Override
        public void onAdOpened() {
            AdMobInterstitialAd adMobInterstitialAd = mAdUnitIdToAdInstanceMapping.get(mAdUnitId);
            if (adMobInterstitialAd != null) {
                AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, adMobInterstitialAd.interstitialAd.getMediationAdapterClassName(), "show interstitial");
            }
            mLog.d("INTERSTITIAL.SHOW.START", "n", mPlacement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "showStarted", null, mExtra));
        }

        @Override
        public void onAdLeftApplication() {
            mLog.d("INTERSTITIAL.CLICK", "n", mPlacement, "l", "adMob");
            // Leaving the app is reported as a click.
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "clicked", null, mExtra));
        }

        @Override
        public void onAdClosed() {
            // Removing the shown ad makes isLoaded false, so the next show needs a fresh load.
            mAdUnitIdToAdInstanceMapping.values().remove(mAd);
            mLog.d("INTERSTITIAL.DISMISS", "n", mPlacement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "showFinished", null, mExtra));
        }

    }

}
