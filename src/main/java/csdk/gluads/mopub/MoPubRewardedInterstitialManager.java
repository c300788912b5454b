/*
 * Adapts MoPub rewarded ads to the IAdvertising interface under the "rewardedInterstitial" ad
 * type. App placements map to MoPub ad unit ids, with one default id as fallback, and load, show,
 * click, close and reward outcomes are reported as PlacementEvent and Reward callbacks. load and
 * show do their work on the UI thread and remember which placement last asked for each ad unit.
 * MoPub's rewarded listener and impression listener use those maps to turn ad-unit callbacks back
 * into placements. A per-placement frequency cap, persisted in SharedPreferences, blocks new load
 * requests once the count of closed ads reaches the cap, and a changed cap timestamp resets the
 * count. The user id, which load requires, comes from setUserIdentifier or internal_setGemsData.
 */
package csdk.gluads.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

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
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers process-wide MoPub listeners in its constructor and removes them only in destroy.
 */
public class MoPubRewardedInterstitialManager implements IAdvertising {
    private final Activity mActivity;
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Never holds null: setAdvertisingListener and destroy substitute NullAdvertisingListener, so
     * every event dispatch calls get() without a check.
     */
    private final AtomicReference<IAdvertisingListener> mListener;
    /**
     * Base extra data merged into every PlacementEvent; it tags the mediation network as moPub.
     */
    private final Map<String, Object> mExtra;
    private final Map<String, Reward> mPlacementToGluReward;
    /**
     * Ad unit id used for any placement missing from mPlacementToAdUnitId; if it is empty too,
     * load and show report a "No mapping" error.
     */
    private final String mDefaultAdId;
    private final Map<String, String> mPlacementToAdUnitId;
    /**
     * Ad unit id to the placement that last requested a load. Load callbacks carry only the ad
     * unit id, so this is how they find the placement; a later load of the same ad unit under
     * another placement overwrites the entry.
     */
    private Map<String, String> mLoadRequestAdUnitIdToPlacement;
    /**
     * Same mapping for show requests, read by the show, click, close, reward and impression
     * callbacks.
     */
    private Map<String, String> mShowRequestAdUnitIdToPlacement;
    /**
     * Reward chosen for each placement at its last show; its label and amount are attached to
     * click, close and show-start events.
     */
    private Map<String, MoPubReward> mPlacementToMoPubReward;
    private final Context mApplicationContext;
    /**
     * Null when no usable id is set; load refuses to request an ad until it is non-null.
     */
    private final AtomicReference<String> mUserIdentifier;
    /**
     * Custom data split out of gems data, merged into the show request's custom data when
     * mShouldSplitGemsUserID is true.
     */
    private final Map<String, Object> mSdkCustomData;
    /**
     * When true, showStarted comes from the impression listener with impression data; when false,
     * it comes from onRewardedVideoStarted without it.
     */
    private boolean mShouldSendImpressionData;
    private boolean mShouldSplitGemsUserID;
    // Set while an ad is being shown; impression data is only reported while it is set.
    private AtomicBoolean mShowingAd;
    private ImpressionListener mImpressionListener;

    private static final String FREQUENCY_CAP_KEY = "frequencyCapKey";
    private static final String FREQUENCY_COUNT_KEY = "frequencyCountKey";
    private static final String SHARED_PREFS_NAME = "gluFreqency";
    private final SharedPreferences mSharedPrefs;
    /**
     * Placement to the number of closed ads counted against its cap, persisted under
     * FREQUENCY_COUNT_KEY; it is guarded, like mFrequencyCapCache, by the mSharedPrefs lock.
     */
    private HashMap<String, Object> mFrequencyCountCache;
    /**
     * Placement to a map holding "cap" and "timestamp" numbers; a missing or zero cap means no
     * limit.
     */
    private Map<String, Object> mFrequencyCapCache;
    /**
     * Ad unit ids with a load in flight. Each id is added just before the request and removed in
     * the success and failure callbacks, so repeated load calls for one ad unit do not issue
     * duplicate requests.
     */
    private Set<String> mLoadingAdUnitID;

    /**
     * Bundles kill switch, debug and custom settings as a MoPub MediationSettings value.
     */
    public static final class VideoAdsMediationSettings implements MediationSettings {
        public final KillSwitch killSwitch;
        public final DebugSettings debugSettings;
        public final CustomSettings customSettings;

        public VideoAdsMediationSettings(KillSwitch killSwitch, DebugSettings debugSettings, CustomSettings customSettings) {
            this.killSwitch = killSwitch;
            this.debugSettings = debugSettings;
            this.customSettings = customSettings;
        }
    }

	/**
	 * Copies the placement and reward maps, so later changes to the caller's maps do not affect
	 * this instance. Stored frequency counts and caps are read back from SharedPreferences.
	 * initialFrequency is used only when no caps were stored, so a cap saved by
	 * internal_updateAdsFrequency survives restarts and takes precedence.
	 */
	public MoPubRewardedInterstitialManager(Callable<Activity> activity,
            Map<String, String> placements, String versions, KillSwitch killSwitch,
            DebugSettings debugSettings, CustomSettings customSettings,
            Map<String, Reward> placementsToGluRewards,
            Map<String, Object> initialFrequency, boolean shouldSendImpressionData, boolean shouldSplitGemsUserID) {
        mActivity = Common.call(activity);
        mApplicationContext = mActivity.getApplicationContext();
        mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);

        mPlacementToAdUnitId = Common.createMap();
        mPlacementToAdUnitId.putAll(placements);
        mDefaultAdId = versions;
        mShouldSplitGemsUserID = shouldSplitGemsUserID;
        mUserIdentifier = new AtomicReference<String>((String) null);
        mSdkCustomData = Collections.synchronizedMap(Common.<String, Object>createMap());
        mLoadRequestAdUnitIdToPlacement = Collections.synchronizedMap(Common.<String, String>createMap());
        mShowRequestAdUnitIdToPlacement = Collections.synchronizedMap(Common.<String, String>createMap());
        mPlacementToMoPubReward = Collections.synchronizedMap(Common.<String, MoPubReward>createMap());

        mPlacementToGluReward = new ConcurrentHashMap<String, Reward>();
        mExtra = Common.createMap();
        mExtra.put("mediationNetwork", "moPub");
        // Fills the reward table under the same lock that getReward and internal_updateRewardList
        // use.
        synchronized (mPlacementToGluReward) {
            mPlacementToGluReward.putAll(placementsToGluRewards);
        }

        mShouldSendImpressionData = shouldSendImpressionData;

        mShowingAd = new AtomicBoolean(false);

        // Both registrations are process-wide MoPub hooks and are undone in destroy.
        MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoListener());
        mImpressionListener = new MoPubImpressionListener();
        ImpressionsEmitter.addListener(mImpressionListener);
        mSharedPrefs = mApplicationContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mFrequencyCountCache = (HashMap<String, Object>) Common.loadMap(mSharedPrefs, FREQUENCY_COUNT_KEY);
        mFrequencyCapCache = Common.loadMap(mSharedPrefs, FREQUENCY_CAP_KEY);
        // An empty stored cap map means nothing was persisted yet, so initialFrequency serves as
        // the cap until internal_updateAdsFrequency saves one. It is not written to
        // SharedPreferences here.
        if (initialFrequency != null && mFrequencyCapCache.size() == 0) {
            mFrequencyCapCache = initialFrequency;
        }
        mLoadingAdUnitID = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    /**
     * Resolves the ad unit, then on the UI thread checks availability, picks a MoPub reward and
     * shows the ad. Every failure is reported as a showStarted event carrying the error; success
     * is reported later by the MoPub callbacks.
     */
    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        final String placementId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);

        if (TextUtils.isEmpty(placementId)) {
            Exception error = new IllegalArgumentException("No mapping for "+placement+".");
            mLog.e("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", placement, "l", "moPub", "e", error);
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "showStarted", error, mExtra));
        } else {
            final String finalPlacement = placement;
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (MoPubRewardedVideos.hasRewardedVideo(placementId)) {
                        // Copied into a list so the reward lookup can index it and check its size.
                        List<MoPubReward> rewards = new ArrayList<MoPubReward>(MoPubRewardedVideos.getAvailableRewards(placementId));
                        
                        String rewName = null;
                        Long rewValue = null;

                        rewName = ConfigUtil.getString(extra, "reward");
                        // amount is read only when present, so a missing amount stays null and
                        // matches any reward amount.
                        if (ConfigUtil.getObject(extra, "amount") != null) {
                            rewValue = ConfigUtil.getLong(extra, "amount");
                        }
                        
                        // Example: extra {reward: "gems", amount: 10} with no configured reward
                        // for the placement selects the "gems" reward worth 10.
                        MoPubReward reward = findReward(rewards, finalPlacement, rewName, rewValue);
                        if (reward == null) {
                            Exception error = new Exception("No reward");
                            // The available rewards are logged as {n, v} maps to show what could
                            // have matched.
                            List<Map<String, Object>> rawRewards = new ArrayList<Map<String, Object>>();
                            for (MoPubReward rawReward : rewards) {
                                rawRewards.add(mapFromReward(rawReward));
                            }
                            mLog.e("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", finalPlacement, "l", "moPub", "reward", String.format("{n:%s,v:%s}", rewName, rewValue), "rewards", rawRewards, "e", error);
                            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", finalPlacement, "showStarted", error, mExtra));
                        } else {
                            mLog.d("REWARDED_INTERSTITIAL.SHOW", "n", finalPlacement, "l", "moPub");
                            // Recorded before showing so the callbacks for this ad unit resolve to
                            // this placement and its reward.
                            mShowRequestAdUnitIdToPlacement.put(placementId, finalPlacement);
                            mPlacementToMoPubReward.put(finalPlacement, reward);

                            // Lets the impression listener report showStarted for this show.
                            mShowingAd.set(true);

                            String customData = ConfigUtil.getString(extra,"customData");

                            if (mShouldSplitGemsUserID) {
                                customData = GemsDataUtil.buildSplitIDCustomData(customData, mSdkCustomData, "moPub", mLog);
                            }

                            AdapterUtil.broadcastNetworkIntent(mApplicationContext, "moPub");
                            MoPubRewardedVideos.selectReward(placementId, reward);
                            MoPubRewardedVideos.showRewardedVideo(placementId, customData);
                        }
                    } else {
                        Exception error = new IllegalStateException("Not ready");
                        mLog.e("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", finalPlacement, "l", "moPub", "e", error);
                        mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", finalPlacement, "showStarted", error, mExtra));
                    }
                }
            });
        }
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);
        return adUnitId != null && MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        final String placementId = placement;
        final String adUnitID = Common.get(mPlacementToAdUnitId, placementId, mDefaultAdId);

        if (TextUtils.isEmpty(adUnitID)) {
            Exception error = new IllegalArgumentException("No mapping for "+placementId+".");
            mLog.e("REWARDED_INTERSTITIAL.LOAD.ERROR", "n", placementId, "l", "moPub", "e", error);
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placementId, "loadStarted", error, mExtra));
        } else {
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingAdUnitID.contains(adUnitID)) {
                        // No event is sent here; the in-flight request's callback reports for the
                        // placement recorded by the earlier request.
                        return;
                    }
                    if (MoPubRewardedVideos.hasRewardedVideo(adUnitID)) {
                        mLog.d("REWARDED_INTERSTITIAL.LOAD.OK", "n", placementId, "l", "moPub");
                        mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placementId, "loadFinished", null, mExtra));
                    } else {
                        String userId = mUserIdentifier.get();
                        if (TextUtils.isEmpty(userId)) {
                            Exception error = new IllegalArgumentException("UserId is empty.");
                            mLog.e("REWARDED_INTERSTITIAL.LOAD.ERROR", "n", placementId, "l", "moPub", "e", error);
                            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placementId, "loadStarted", error, mExtra));
                        } else {
                            boolean isCapReached = false;
                            synchronized (mSharedPrefs) {
                                // Example: cap 3 and count 3 set isCapReached; a cap of 0 never
                                // blocks.
                                long frequencyCount = getLongValue(mFrequencyCountCache, placementId);
                                long frequencyCap = getLongValue(mFrequencyCapCache.get(placementId), "cap");
                                if (frequencyCap != 0 && frequencyCount >= frequencyCap) {
                                    isCapReached = true;
                                }
                            }
                            if (isCapReached) {
                                IllegalArgumentException error = new IllegalArgumentException("FrequencyCap limit.");
                                mLog.e("REWARDED_INTERSTITIAL.LOAD.ERROR", "n", placementId, "l", "moPub", "e", error);
                                mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placementId, "loadStarted", error, mExtra));
                                return;
                            }
                            // Recorded before the request so the load callbacks can resolve this
                            // placement.
                            mLoadRequestAdUnitIdToPlacement.put(adUnitID, placementId);

                            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placementId, "loadStarted", null, mExtra));

                            String keywords = Common.get(extra, "keywords");
                            MoPubRewardedVideoManager.RequestParameters requestParameters = new MoPubRewardedVideoManager.RequestParameters(keywords, null, null, userId);
                            // Marked in flight right before the request; the listener callbacks
                            // clear it.
                            mLoadingAdUnitID.add(adUnitID);
                            MoPubRewardedVideos.loadRewardedVideo(adUnitID, requestParameters);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) { }

    @Override
    public void destroy() {
        mListener.set(NullAdvertisingListener.INSTANCE);
        ImpressionsEmitter.removeListener(mImpressionListener);
        mImpressionListener = null;

        MoPubRewardedVideos.setRewardedVideoListener(null);

        onPause();

        MoPub.onStop(mActivity);
        MoPub.onDestroy(mActivity);
    }

    @Override
    public void onPause() {
        MoPub.onPause(mActivity);
    }

    @Override
    public void onResume() {
        MoPub.onResume(mActivity);
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.USERID", "v", userIdentifier, "l", "moPub");
        // Empty ids are stored as null so load treats them as unset.
        mUserIdentifier.set(TextUtils.isEmpty(userIdentifier) ? null : userIdentifier);
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) { }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) { }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", gemsData, "l", "moPub");

        String userIdentifier = null;

        if (mShouldSplitGemsUserID) {
            userIdentifier = GemsDataUtil.gemsPlayerIDEncoded(gemsData);

            Map<String, Object> gemsCustomData = GemsDataUtil.gemsCustomData(gemsData);

            if (gemsCustomData != null) {
                synchronized (mSdkCustomData) {
                    mSdkCustomData.clear();
                    mSdkCustomData.putAll(gemsCustomData);
                }
            }
        } else {
            userIdentifier = GemsDataUtil.base64Encode(gemsData);
        }

        setUserIdentifier(userIdentifier, null);
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Reward> rewards) {
        synchronized (mPlacementToGluReward) {
            mPlacementToGluReward.clear();
            mPlacementToGluReward.putAll(rewards);
        }
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> frequencies) {
        if (frequencies == null) {
            return;
        }
        synchronized (mSharedPrefs) {
            Object rewardedInterstitialFrequency = frequencies.get("rewardedInterstitial");
            if (rewardedInterstitialFrequency != null && rewardedInterstitialFrequency instanceof Map) {
                Map<String, Object> rewardedInterstitialFrequencyMap = (Map<String, Object>) rewardedInterstitialFrequency;
                for (Map.Entry<String, Object> entry : rewardedInterstitialFrequencyMap.entrySet()) {
                    String placement = entry.getKey();
                    // Example: a stored timestamp of 100 and a new one of 200 for a placement drop
                    // its count, so counting starts again from 0. Placements missing from the new
                    // map keep their counts.
                    if (getLongValue(entry.getValue(), "timestamp") != getLongValue(mFrequencyCapCache.get(placement), "timestamp")) {
                        if (mFrequencyCountCache.containsKey(placement)) {
                            mFrequencyCountCache.remove(placement);
                            Common.saveMap(mSharedPrefs, FREQUENCY_COUNT_KEY, mFrequencyCountCache);
                        }
                    }
                }
                // The incoming map replaces the caps wholesale and is persisted, so placements
                // absent from it lose their cap.
                mFrequencyCapCache = rewardedInterstitialFrequencyMap;
                Common.saveMap(mSharedPrefs, FREQUENCY_CAP_KEY, mFrequencyCapCache);
            }
        }
    }

    /**
     * Reads key from obj when obj is a Map. It returns 0 when obj is not a Map, the key is missing
     * or its value is not a Number, and callers rely on 0 meaning no cap, no count or no
     * timestamp. Example: {cap: 5} gives 5 for "cap" and 0 for "timestamp".
     */
    private static long getLongValue(Object obj, String key) {
        if (obj != null && obj instanceof Map) {
            Object value = ((Map<String, Object>) obj).get(key);
            if (value != null && value instanceof Number) {
                return ((Number) value).longValue();
            }
        }
        return 0;
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        synchronized (mPlacementToGluReward) {
            return mPlacementToGluReward.get(placement);
        }
    }

    /**
     * Returns the matching reward with the smallest amount, or null; on equal amounts the earlier
     * one is kept. Example: for [gems 10, gems 5, coins 1], item "gems" with a null amount gives
     * gems 5, and amount 10 gives gems 10.
     */
    private static MoPubReward findReward(List<MoPubReward> rewards, String item, Number amount) {
        if (rewards == null) {
            return null;
        }
        MoPubReward matchRewardMinAmount = null;
        for (MoPubReward reward : rewards) {
            if (matchFilter(reward, item, amount)) {
                if (matchRewardMinAmount == null || reward.getAmount() < matchRewardMinAmount.getAmount()) {
                    matchRewardMinAmount = reward;
                }
            }
        }
        return matchRewardMinAmount;
    }

    private static boolean matchFilter(MoPubReward reward, String item, Number amount) {
        boolean isItem = TextUtils.equals(item, reward.getLabel());
        // A null amount matches any amount; otherwise the amounts are compared after intValue().
        boolean isAmount = (amount == null || amount.intValue() == reward.getAmount());
        return isItem && isAmount;
    }

    /**
     * Tries three sources in priority order and logs which one supplied the reward. rewards is not
     * null here because show passes a new list.
     */
    private MoPubReward findReward(List<MoPubReward> rewards, String placement, String item, Number amount) {
        MoPubReward reward = null;

        // Uses reward from SDK configuration.
        Reward gluReward = getReward("rewardedInterstitial", placement);
        if (gluReward != null) {
            reward = findReward(rewards, gluReward.item, Integer.valueOf(gluReward.amount));

            if (reward != null) {
                mLog.d("REWARDED_INTERSTITIAL.REWARD", "reward", mapFromReward(reward), "placement", placement, "source", "SDK");

                return reward;
            }
        }
        // Uses reward from app code.
        if (item != null) {
            reward = findReward(rewards, item, amount);

            if (reward != null) {
                mLog.d("REWARDED_INTERSTITIAL.REWARD", "reward", mapFromReward(reward), "placement", placement, "source", "APP");

                return reward;
            }
        }
        // Uses the only available reward when no amount was requested.
        if (amount == null && rewards.size() == 1) {
            reward = rewards.get(0);

            if (reward != null) {
                mLog.d("REWARDED_INTERSTITIAL.REWARD", "reward", mapFromReward(reward), "placement", placement, "source", "DEFAULT", "m", "Reward is not passed to the SDK.");

                return reward;
            }
        }

        return null;
    }

    /**
     * Compact {n: label, v: amount} form used only in log output.
     */
    private static Map<String, Object> mapFromReward(MoPubReward reward) {
        Map<String, Object> map = Common.createMap();
        map.put("n", reward.getLabel());
        map.put("v", reward.getAmount());
        return map;
    }

    /**
     * Translates MoPub callbacks, which name only ad unit ids, into placement events through the
     * load and show maps; a placement missing from a map arrives as null.
     */
    private class RewardedVideoListener implements MoPubRewardedVideoListener {

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            mLoadingAdUnitID.remove(adUnitId);
            final String placement = adUnitIdToPlacement(mLoadRequestAdUnitIdToPlacement, adUnitId);

            mLog.d("REWARDED_INTERSTITIAL.LOAD.OK", "n", placement, "l", "moPub");

            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "loadFinished", null, mExtra));
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            mShowingAd.set(false);
            mLoadingAdUnitID.remove(adUnitId);
            final String placement = adUnitIdToPlacement(mLoadRequestAdUnitIdToPlacement, adUnitId);

            Exception error = new Exception("Failed to load ad: " + errorCode.toString());

            mLog.d("REWARDED_INTERSTITIAL.LOAD.ERROR", "n", placement, "l", "moPub");

            // Failure is reported as loadFinished carrying the error rather than as a separate
            // event name.
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "loadFinished", error, mExtra));
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            // With impression data enabled, showStarted comes from MoPubImpressionListener
            // instead, so the two paths do not both report it.
            if (!mShouldSendImpressionData) {
                onShowStarted(adUnitId, null);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            mShowingAd.set(false);
            final String placement = adUnitIdToPlacement(mShowRequestAdUnitIdToPlacement, adUnitId);

            Exception error = new Exception("Failed to show ad: " + errorCode.toString());

            mLog.d("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", placement, "l", "moPub");

            // Playback failure ends the show with showFinished carrying the error.
            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "showFinished", error, mExtra));
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            mShowingAd.set(false);
            String placement = adUnitIdToPlacement(mShowRequestAdUnitIdToPlacement, adUnitId);
            // Reward data goes in first, then mExtra, so mExtra wins on a shared key.
            Map<String, Object> extra = placementToRewardData(placement);
            extra.putAll(mExtra);

            mLog.d("REWARDED_INTERSTITIAL.CLICK", "n", placement, "l", "moPub");

            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "clicked", null, extra));
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            mShowingAd.set(false);
            String placement = adUnitIdToPlacement(mShowRequestAdUnitIdToPlacement, adUnitId);
            Map<String, Object> extra = placementToRewardData(placement);
            extra.putAll(mExtra);

            mLog.d("REWARDED_INTERSTITIAL.SHOW.OK", "n", placement, "l", "moPub");

            mListener.get().onPlacementEvent(new PlacementEvent("rewardedInterstitial", placement, "showFinished", null, extra));

            // Counts the close against the cap after reporting it. Example: with cap 3, a count of
            // 1 becomes 2 and is persisted. Once the count equals the cap it stops growing, and a
            // cap of 0 counts nothing.
            synchronized (mSharedPrefs) {
                long frequencyCount = getLongValue(mFrequencyCountCache, placement);
                long frequencyCap = getLongValue(mFrequencyCapCache.get(placement), "cap");
                if (frequencyCap != 0 && frequencyCount < frequencyCap) {
                    mFrequencyCountCache.put(placement, frequencyCount + 1);
                    Common.saveMap(mSharedPrefs, FREQUENCY_COUNT_KEY, mFrequencyCountCache);
                }
            }
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward moPubReward) {
            // Only the first id in the set's iteration order is used to find the placement.
            String placement = adUnitIds.isEmpty() ? null : adUnitIdToPlacement(mShowRequestAdUnitIdToPlacement, adUnitIds.toArray(new String[adUnitIds.size()])[0]);

            // No reward is sent for an unknown placement or an unsuccessful reward.
            if (!TextUtils.isEmpty(placement) && moPubReward.isSuccessful()) {
                // Each reward gets a new id from Common.uuid() and carries MoPub's label and
                // amount.
                mListener.get().onRewardReceived(new Reward(Common.uuid(), placement, "moPub", "rewardedInterstitial", moPubReward.getLabel(), moPubReward.getAmount()));
            }
        }
    }

    /**
     * Returns an empty map when show has recorded no reward for the placement.
     */
    private Map<String, Object> placementToRewardData(String placement) {
        MoPubReward reward = mPlacementToMoPubReward.get(placement);
        Map<String, Object> map = Common.createMap();
        if (reward != null) {
            map.put("item", reward.getLabel());
            map.put("amount", reward.getAmount());
        }
        return map;
    }

    private String adUnitIdToPlacement(Map<String, String> adUnitIdToPlacement, String adUnitId) {
        // Returns null for an ad unit that no request has recorded.
        return adUnitIdToPlacement.get(adUnitId);
    }

    /**
     * Fires for MoPub impressions. It reports only while mShowingAd is set and impression data is
     * enabled, and onShowStarted drops ad units without a show mapping.
     */
    private class MoPubImpressionListener implements ImpressionListener {

        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
            if (mShowingAd.get()) {
                if (mShouldSendImpressionData) {
                    if (impressionData == null) {
                        onShowStarted(adUnitId, null);
                    } else {
                        // The impression data's JSON form is turned into a map and merged into the
                        // event extra.
                        onShowStarted(adUnitId, JsonUtil.toMap(impressionData.getJsonRepresentation()));
                    }
                }
            }
        }
    }

    /**
     * Builds the showStarted extra from mExtra, then the placement's reward data, then the
     * impression data, with later maps overriding earlier keys.
     */
    private void onShowStarted(String adUnitId, Map<String, Object> extra) {
        String placement = adUnitIdToPlacement(mShowRequestAdUnitIdToPlacement, adUnitId);

        if (TextUtils.isEmpty(placement)) {
            return;
        }

        Map<String, Object> finalExtra = Common.createMap();
        finalExtra.putAll(mExtra);
        finalExtra.putAll(placementToRewardData(placement));
        if (extra != null) {
            mLog.d("REWARDED_INTERSTITIAL.IMPRESSION.DATA", "n", placement, "d", extra);
            finalExtra.putAll(extra);
        }

        mLog.d("REWARDED_INTERSTITIAL.SHOW.START", "n", placement, "l", "moPub");

        mListener.get().onPlacementEvent(
                new PlacementEvent(
                        "rewardedInterstitial",
                        placement,
                        "showStarted",
                        null,
                        finalExtra));
    }
}
