/*
 * Loads and shows AdMob rewarded ads for named placements and reports each step to an
 * IAdvertisingListener as "rewardedInterstitial" placement events and rewards. A placement
 * resolves to an ad unit ID, and mAdUnitIdToAdInstanceMapping holds at most one AdMobRewardedAd
 * per ad unit. load stores a fresh instance there, and its load listener sets the instance's
 * isLoaded flag. show clears that flag and hands the ad to a show listener, which drops the entry
 * when the ad closes or fails. load needs a user identifier first, set directly or derived from
 * gems data, because it goes into server-side verification. SDK calls are posted through
 * Common.runOnUIThread.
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
import com.google.ads.mediation.mopub.MoPubMediationAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.ads.mediation.tapjoy.TapjoyMediationAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.jirbo.adcolony.AdColonyAdapter;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.GemsDataUtil;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class AdMobRewardedInterstitialManager implements IAdvertising {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Called in the constructor to get the application context, and again at load and show time,
     * so each RewardedAd is built and shown with whatever activity the getter returns then.
     */
    private final Callable<Activity> mActivityGetter;
    private final Context mApplicationContext;

    private final KillSwitch mKillSwitch;
    private final DebugSettings mDebugSettings;
    private final CustomSettings mCustomSettings;
    private final Map<String, String> mPlacementToAdUnitId;
    private final String mDefaultAdUnitId;

    /**
     * Never holds null: setAdvertisingListener and destroy swap in NullAdvertisingListener, so
     * mListener.get() can be called without a check.
     */
    private final AtomicReference<IAdvertisingListener> mListener;
    /**
     * Filled only by internal_setGemsData in split mode and read by load to build custom data. The
     * synchronized wrapper covers single calls; the clear-and-refill in internal_setGemsData locks
     * the map explicitly so readers never see it half replaced.
     */
    private final Map<String, Object> mSdkCustomData;
    /**
     * Null means no usable identifier; setUserIdentifier turns empty strings into null, and load
     * refuses to run while this is null.
     */
    private final AtomicReference<String> mUserIdentifier;
    /**
     * Keyed by ad unit ID rather than placement, so placements that resolve to the same ad unit
     * share one ad and one loaded flag.
     */
    private final Map<String, AdMobRewardedAd> mAdUnitIdToAdInstanceMapping;

    /**
     * Attached to every event this class sends, tagging it with the mediation network.
     */
    private final Map<String, Object> mExtra;
    private boolean mShouldSplitGemsUserID;

    public AdMobRewardedInterstitialManager(@NonNull final Callable<Activity> activityGetter,
                                            @NonNull final Map<String, String> placementToAdUnitId,
                                            @Nullable final String defaultAdUnitId,
                                            @NonNull final KillSwitch killSwitch,
                                            @NonNull final DebugSettings debugSettings,
                                            @NonNull final CustomSettings customSettings,
                                            @NonNull final Map<String, Reward> rewards,
                                            final boolean shouldSplitGemsUserID) {
        mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        mActivityGetter = activityGetter;
        // The activity getter is invoked right away, so a usable activity must already exist when
        // this manager is created.
        mApplicationContext = Common.call(mActivityGetter).getApplicationContext();
        mPlacementToAdUnitId = Common.createMap();
        // The caller's map is copied, so later changes to it do not alter placement resolution.
        mPlacementToAdUnitId.putAll(placementToAdUnitId);
        mDefaultAdUnitId = defaultAdUnitId;

        mKillSwitch = killSwitch;
        mDebugSettings = debugSettings;
        mCustomSettings = customSettings;
        mShouldSplitGemsUserID = shouldSplitGemsUserID;

        mUserIdentifier = new AtomicReference<>(null);

        mSdkCustomData = Collections.synchronizedMap(Common.<String, Object>createMap());
        mAdUnitIdToAdInstanceMapping = new ConcurrentHashMap<>();

        mExtra = Common.<String, Object>createMap();
        mExtra.put("mediationNetwork", "adMob");
    }

    @Override
    public boolean isLoaded(@NonNull String advertisementType,
                            @NonNull final String placement,
                            @Nullable final Map<String, Object> customics) {
        // Resolves the ad unit from the placement map, passing mDefaultAdUnitId as the fallback;
        // no ad unit means not loaded.
        final String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        AdMobRewardedAd ad = mAdUnitIdToAdInstanceMapping.get(adUnitId);
        // True only once the load listener has marked this instance loaded and no show has cleared
        // it since.
        return (null != ad && ad.isLoaded.get());
    }

    @Override
    public void load(@NonNull String advertisementType,
                     @NonNull final String placement,
                     @Nullable final Map<String, Object> customics) {
        final String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            AdMobAdapterUtil.handleException("rewardedInterstitial", "loadStarted", placement, "No mapping for ", mListener, mLog, mExtra);
            return;
        }

        // An ad already waiting for this ad unit is reported as loadFinished right away, and no
        // new request is made.
        if (isLoaded(advertisementType, placement, customics)) {
            mLog.d("REWARDED_INTERSTITIAL.LOAD.OK", "n", placement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "loadFinished", null, mExtra));
            return;
        }

        final String userId = mUserIdentifier.get();
        // The identifier is needed for server-side verification, so loading without one fails with
        // an error event.
        if (TextUtils.isEmpty(userId)) {
            AdMobAdapterUtil.handleException("rewardedInterstitial",
                    "loadStarted", placement, "UserId is empty.",
                    mListener, mLog, mExtra);
            return;
        }

        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder()
                .setUserId(userId);

        String customData = ConfigUtil.getString(customics, "customData");

        if (mShouldSplitGemsUserID) {
            // In split mode the placement's custom data is rebuilt together with the gems fields
            // stored in mSdkCustomData.
            customData = GemsDataUtil.buildSplitIDCustomData(customData, mSdkCustomData, "adMob", mLog);
        }

        // Empty custom data is left off the verification options.
        if (!TextUtils.isEmpty(customData)) {
            builder.setCustomData(customData);
        }

        final ServerSideVerificationOptions ssvOptions = builder.build();

        final RewardedAd rewardedAd = new RewardedAd(Common.call(mActivityGetter), adUnitId);

        Bundle networkExtra = new Bundle();
        // One bundle carrying the kill switch and debug settings is passed to every mediation
        // adapter below; AdMobAdapter instead gets the privacy options bundle from the custom
        // settings.
        networkExtra.putSerializable("kill-switch", new AdMobKillSwitch(mKillSwitch));
        networkExtra.putSerializable("debug-settings", new AdMobDebugSettings(mDebugSettings));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Only one keyword is read, and it is cast to String, so the "keywords" entry must be a
        // String.
        final String keyword = (String) Common.get(customics, "keywords");
        if (!TextUtils.isEmpty(keyword)) adRequestBuilder.addKeyword(keyword);
        // With debug toasts on, this device is registered as a test device.
        if (mDebugSettings.isToastEnabled) {
            adRequestBuilder.addTestDevice(Common.getAdMobTestDeviceID(mApplicationContext));
        }

        final AdRequest adRequest = adRequestBuilder
                .addNetworkExtrasBundle(AdMobAdapter.class, mCustomSettings.adMobPrivacyOptionsBundle)
                .addNetworkExtrasBundle(AdColonyAdapter.class, networkExtra)
                .addNetworkExtrasBundle(AdColonyMediationAdapter.class, networkExtra)
                .addNetworkExtrasBundle(ApplovinAdapter.class, networkExtra)
                .addNetworkExtrasBundle(AppLovinMediationAdapter.class, networkExtra)
                .addNetworkExtrasBundle(FacebookAdapter.class, networkExtra)
                .addNetworkExtrasBundle(FacebookMediationAdapter.class, networkExtra)
                .addNetworkExtrasBundle(MoPubMediationAdapter.class, networkExtra)
                .addNetworkExtrasBundle(TapjoyAdapter.class, networkExtra)
                .addNetworkExtrasBundle(TapjoyMediationAdapter.class, networkExtra)
                .addNetworkExtrasBundle(UnityAdapter.class, networkExtra)
                .build();
        mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "loadStarted", null, mExtra));

        // Replaces any earlier instance for this ad unit. The instance must be in the map before
        // the load listener is built, since its constructor captures whatever the map holds for
        // the ad unit.
        mAdUnitIdToAdInstanceMapping.put(adUnitId, new AdMobRewardedAd(rewardedAd));
        final RewardedAdLoadListener loadListener = new RewardedAdLoadListener(placement);

        // The verification options are applied just before loadAd, inside the same UI thread task.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                rewardedAd.setServerSideVerificationOptions(ssvOptions);
                rewardedAd.loadAd(adRequest, loadListener);
            }
        });
    }

    @Override
    public void show(@NonNull String advertisementType,
                     @NonNull final String placement,
                     @Nullable final Map<String, Object> customics) {
        final String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            AdMobAdapterUtil.handleException("rewardedInterstitial",
                    "showStarted", placement,
                    "No mapping for ", mListener, mLog, mExtra);
            return;
        }

        if (isLoaded(advertisementType, placement, customics)) {
            final AdMobRewardedAd adMobRewardedAd = mAdUnitIdToAdInstanceMapping.get(adUnitId);

            //mark the ad as unloaded
            adMobRewardedAd.isLoaded.set(false);
            AdMobAdapterUtil.broadcastNetworkIntent(mApplicationContext, "adMob");
            // Built after the flag is cleared; its constructor captures the instance currently
            // mapped to the ad unit.
            final RewardedAdShowListener showListener = new RewardedAdShowListener(placement);

            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    adMobRewardedAd.rewardedAd.show(Common.call(mActivityGetter), showListener);
                }
            });
        } else {
            // Reached when the ad unit has no instance or its load has not finished, for example
            // while a request is still in flight.
            AdMobAdapterUtil.handleException("rewardedInterstitial",
                    "showStarted", placement,
                    "Not ready", mListener, mLog, mExtra);
        }
    }

    @Override
    public void discard(@NonNull String advertisementType,
                        @NonNull String placement,
                        @Nullable Map<String, Object> customics) {

    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        // Passing null detaches the caller without leaving a null in mListener.
        mListener.set(null == listener ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void destroy() {
        // Only the listener is reset; entries in mAdUnitIdToAdInstanceMapping stay, and callbacks
        // that arrive later report to the null listener.
        mListener.set(NullAdvertisingListener.INSTANCE);
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> customics) {
        mLog.d("REWARDED_INTERSTITIAL.SET.USERID", "v", userIdentifier, "l", "adMob");
        AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "setUserIdentifier", userIdentifier);
        // Empty input clears the identifier, which makes every later load fail until a non-empty
        // one is set.
        mUserIdentifier.set(TextUtils.isEmpty(userIdentifier) ? null : userIdentifier);
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> props) {

    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> customics) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", gemsData, "l", "adMob");
        String userID;
        // Split mode sends an encoded player ID as the user ID and keeps the remaining gems fields
        // for custom data; otherwise the whole gems string is base64 encoded and used as the user
        // ID.
        if(mShouldSplitGemsUserID) {
            userID = GemsDataUtil.gemsPlayerIDEncoded(gemsData);
            Map<String, Object> gemsCustomData = GemsDataUtil.gemsCustomData(gemsData);
            // When no custom data can be extracted, the previously stored gems fields are kept
            // rather than cleared.
            if(gemsCustomData != null) {
                synchronized (mSdkCustomData) {
                    mSdkCustomData.clear();
                    mSdkCustomData.putAll(gemsCustomData);
                }
            }
        } else {
            userID = GemsDataUtil.base64Encode(gemsData);
        }

        this.setUserIdentifier(userID, null);
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Reward> rewards) {
        //NOP
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
        //NOP
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> cappingSetting) {
        //NOP
    }

    @Override
    public void onAdvertisementClick(@NonNull String advertisementType,
                                     @NonNull String placement,
                                     @Nullable Map<String, Object> customics) {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String advertisementType,
                                          @NonNull String placement,
                                          @Nullable Map<String, Object> customics) {

    }

    @Override
    public Reward getReward(@NonNull String advertisementType,
                            @NonNull String placement) {

        // Rewards are not looked up here; they are delivered through onRewardReceived when the
        // user earns them.
        return null;
    }

    /**
     * Bound to one placement and to the ad instance mapped at construction; its callbacks emit the
     * show-side events and the reward.
     */
    private class RewardedAdShowListener extends RewardedAdCallback {
        private final String mPlacement;
        private final String mAdUnitId;
        private final AdMobRewardedAd mAd;

        RewardedAdShowListener(final String placement) {
            mPlacement = placement;
            mAdUnitId = Common.get(mPlacementToAdUnitId, mPlacement, mDefaultAdUnitId);
            mAd = mAdUnitIdToAdInstanceMapping.get(mAdUnitId);
        }

        @Override
        public void onRewardedAdClosed() {
            // Removes by value, not by key, so if a newer instance was loaded for the same ad unit
            // while this one was showing, that newer entry survives.
            mAdUnitIdToAdInstanceMapping.values().remove(mAd);

            mLog.d("REWARDED_INTERSTITIAL.DISMISS", "n", mPlacement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", mPlacement, "showFinished", null, mExtra));
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
            // Looked up by ad unit at callback time, so the debug message may come from a newer
            // instance or be skipped if the entry was already removed; the reward is sent either
            // way.
            AdMobRewardedAd adMobRewardedAd = mAdUnitIdToAdInstanceMapping.get(mAdUnitId);
            if (null != adMobRewardedAd) {
                AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled,
                        mApplicationContext,
                        adMobRewardedAd.rewardedAd.getMediationAdapterClassName(),
                        "Reward: " + reward.getType() + ", Amount: " + reward.getAmount());
            }
            // Each reward gets a new identifier from Common.uuid(), with the type and amount the
            // SDK reported.
            mListener.get().onRewardReceived(new Reward(Common.uuid(), mPlacement, "adMob", "rewardedInterstitial", reward.getType(), reward.getAmount()));
        }

        @Override
        public void onRewardedAdFailedToShow(int error) {
            // Removes by key, dropping whatever instance is currently mapped to this ad unit, and
            // reports the SDK error code as a showStarted failure.
            mAdUnitIdToAdInstanceMapping.remove(mAdUnitId);

            AdMobAdapterUtil.handleException("rewardedInterstitial", "showStarted",
                    mPlacement, "Failed to show ad: " + error,
                    mListener, mLog, mExtra);
        }

        @Override
        public void onRewardedAdOpened() {
            AdMobRewardedAd adMobRewardedAd = mAdUnitIdToAdInstanceMapping.get(mAdUnitId);
            if (null != adMobRewardedAd) {
                AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled,
                        mApplicationContext,
                        adMobRewardedAd.rewardedAd.getMediationAdapterClassName(),
                        "show video");
            }
            mLog.d("REWARDED_INTERSTITIAL.SHOW.START", "n", mPlacement, "l", "adMob");
            // showStarted is sent when the SDK reports the ad opened, not when show was called.
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", mPlacement, "showStarted", null, mExtra));
        }
    }

    /**
     * Captures at construction the instance that load has just stored, and on success marks that
     * exact object loaded.
     */
    private class RewardedAdLoadListener extends RewardedAdLoadCallback {
        private final String mPlacement;
        private final String mAdUnitId;
        private final AdMobRewardedAd mAd;

        RewardedAdLoadListener(final String placement) {
            mPlacement = placement;
            mAdUnitId = Common.get(mPlacementToAdUnitId, mPlacement, mDefaultAdUnitId);
            mAd = mAdUnitIdToAdInstanceMapping.get(mAdUnitId);
        }

        @Override
        public void onRewardedAdLoaded() {
            // The captured instance is used instead of a fresh lookup, so the flag is set on the
            // object this request belongs to even if the map entry was replaced meanwhile.
            AdMobRewardedAd adMobRewardedAd = mAd;
            if (null != adMobRewardedAd) {
                adMobRewardedAd.isLoaded.set(true);
                AdMobAdapterUtil.showAdNetworkDebugMessage(mDebugSettings.isToastEnabled,
                        mApplicationContext,
                        adMobRewardedAd.rewardedAd.getMediationAdapterClassName(),
                        "load interstitial finished");
            }
            mLog.d("REWARDED_INTERSTITIAL.LOAD.OK", "n", mPlacement, "l", "adMob");
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", mPlacement, "loadFinished", null, mExtra));
        }

        @Override
        public void onRewardedAdFailedToLoad(int error) {
            // Removes by key so the next load starts clean; the error code is reported as a failed
            // loadFinished.
            mAdUnitIdToAdInstanceMapping.remove(mAdUnitId);
            AdMobAdapterUtil.handleException("rewardedInterstitial", "loadFinished",
                    mPlacement, "Failed to load ad: " + error,
                    mListener, mLog, mExtra);
        }
    }
}
