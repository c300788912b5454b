/*
 * Rewarded-video manager on top of the ironSource base. The constructor copies the reward table,
 * sets a reward source label, installs RVListener as the IronSource rewarded video listener and
 * turns on global frequency capping unless told not to. An ad counts as loaded only when
 * IronSource has a video, gems data or a user identifier has been set, and the placement is not
 * capped (unless capping is ignored for that check). show sends the gems and custom data as server
 * parameters, sets the dynamic user ID, records the showing placement in both listeners, resolves
 * the IronSource placement name through RewardUtil and starts the video. RVListener callbacks then
 * report close, failure, click and reward against that recorded placement.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import csdk.gluads.Consts;
import csdk.gluads.FrequencyController;
import csdk.gluads.GemsDataUtil;
import csdk.gluads.Reward;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.PlacementInfo;
import csdk.gluads.util.RewardUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceRVManager extends EAIronSourceManagerBase {
    /**
     * Placement-to-reward table read by getReward and by RewardUtil when show resolves the
     * placement name.
     */
    private final Map<String, Object> mRewards;
    /**
     * "DEFAULT" when no rewards or an empty table was given at construction, otherwise "SDK
     * (client)"; it is passed into PlacementInfo in show.
     */
    private final AtomicReference<String> mRewardSource;
    private final String mSeparator;

    private AtomicReference<RVListener> mListener;
    /**
     * Holds gems data base64-encoded when set through internal_setGemsData, or the raw identifier
     * when set through setUserIdentifier; isLoaded and load treat an empty value as not ready.
     */
    private AtomicReference<String> mGemsData = new AtomicReference<String>();
    /**
     * Null until a player ID is found in gems data or setUserIdentifier is called; show sets it as
     * the IronSource dynamic user ID.
     */
    private AtomicReference<String> mEncodedUserID = new AtomicReference<String>();

    private boolean mIsLoadedIgnoreFrequencyCapping;
    private boolean mShouldIgnoreGlobalFrequencyCapping;

    /**
     * Holds the frequency controller it was built with, and its showing placement is set by the
     * manager's setShowingPlacement override.
     */
    class RVListener extends EAPlacementListener implements RewardedVideoListener {
        private final AtomicReference<FrequencyController> mFrequencyController;

        public RVListener(FrequencyController frequencyController) {
            mFrequencyController = new AtomicReference<FrequencyController>(frequencyController);
        }

        private FrequencyController frequencyController() {
            return mFrequencyController.get();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The count is increased before showFinished is sent, and the showing placement is
            // cleared last so the event still carries it.
            frequencyController().increaseCount(false, showingPlacement());
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "showFinished", null, null);
            setShowingPlacement("");
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(final Placement placement) {
            String placementName = showingPlacement();
            EAIronSourceRVManager.this.mLog.d("REWARDED_INTERSTITIAL.REWARD", "n", placementName, "reward", placement);
            // A null placement is reported as a reward of currency "unknown" and amount 0.
            if (placement == null) {
                EAIronSourceRVManager.this.sendReward("unknown", 0, placementName);
            } else {
                EAIronSourceRVManager.this.sendReward(placement.getRewardName(), placement.getRewardAmount(), placementName);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(final IronSourceError error) {
            // A failed show ends the show as showFinished with an error and clears the showing
            // placement, like a close but without increasing the frequency count.
            Exception exception = new IllegalStateException("Failed to show ad: " + error.toString());
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "showFinished", exception, null);
            setShowingPlacement("");
        }

        @Override
        public void onRewardedVideoAdClicked(final Placement placement) {
            EAIronSourceRVManager.this.sendPlacementEvent(showingPlacement(), "clicked", null, null);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
        }
    }

    public EAIronSourceRVManager(final Callable<Activity> activityGetter, final Map<String, String> placementMapping, final Map<String, Object> defaultFrequency,
                                 final String separator, final Map<String, Object> rewards, final boolean sendImpressionData, final boolean isLoadedIgnoreFrequencyCapping, final boolean shouldIgnoreGlobalFrequencyCapping, final boolean adQualityEnabled) {

        super(activityGetter, placementMapping, defaultFrequency, sendImpressionData, adQualityEnabled);

        mSeparator = separator;
        mRewards = new ConcurrentHashMap<String, Object>();
        mRewardSource = new AtomicReference<String>("DEFAULT");
        if (rewards != null) {
            synchronized (mRewards) {
                mRewards.putAll(rewards);
            }
            mRewardSource.set(rewards.isEmpty() ? "DEFAULT" : "SDK (client)");
        }

        // The listener keeps the controller instance that exists now; both the listener and the
        // manager read it as the shared frequency controller.
        mListener = new AtomicReference<RVListener>(new RVListener(frequencyController()));
        IronSource.setRewardedVideoListener(mListener.get());

        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;

        // Global capping is on by default and is skipped only when
        // shouldIgnoreGlobalFrequencyCapping is true.
        if(!shouldIgnoreGlobalFrequencyCapping) {
            frequencyController().enableGlobalFrequencyCapping();
        }
    }

    /**
     * Sets the placement in both RVListener and the impression listener, so reward, close, click
     * and impression events report the same placement; mListener is null until the constructor
     * assigns it, hence the check.
     */
    @Override
    protected void setShowingPlacement(final String placement) {
        RVListener listener = mListener.get();
        if (listener != null) {
            listener.setShowingPlacement(placement);
        }
        super.setShowingPlacement(placement);
    }

    private void sendReward(final String currency, final int amount, final String placement) {
        // Each reward gets a fresh uuid and is credited to the placement that was showing, not to
        // the ironSource placement name.
        listener().onRewardReceived(new Reward(Common.uuid(), placement, "ironSource", adType(), currency, amount));
    }

    /**
     * Capped when either the local frequency limit or IronSource's own placement cap is reached.
     */
    private boolean isCapped(final String placement) {
        return frequencyController().isLimitReached(placement) ||
                IronSource.isRewardedVideoPlacementCapped(placement);
    }

    @Override
    public void destroy() {
        IronSource.setRewardedVideoListener(null);
        super.destroy();
    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        Object reward;
        synchronized (mRewards) {
            reward = mRewards.get(placement);
        }
        if (reward instanceof Map) {
            return RewardUtil.toReward(placement, reward);
        }
        return null;
    }

    @Override
    public void internal_updateRewardList(final Map<String, Object> placementToRewardMapping) {
        synchronized (mRewards) {
            mRewards.clear();
            mRewards.putAll(placementToRewardMapping);
        }
    }

    @Override
    public boolean isLoaded(final String advertisementType, final String placement, final  Map<String, Object> extra) {
        return IronSource.isRewardedVideoAvailable() &&
                !TextUtils.isEmpty(mGemsData.get()) && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void internal_setGemsData(final String gemsData, final Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", gemsData, "l", "ironSource");
        // set gems data
        if (gemsData != null) {
            String encoded = GemsDataUtil.base64Encode(gemsData);
            mGemsData.set(encoded);
            String playerId = tryGetPlayerId(gemsData);
            if(TextUtils.isEmpty(playerId)) {
                // playerId is not found in gemsData
                // set gemsData as user id instead
                EAIronSource.setAdQualityUserID(gemsData);
            } else {
                // playerId is not empty
                // set playerId as user id
                EAIronSource.setAdQualityUserID(playerId);

                Map<String, Object> encodedData = Common.createMap();
                encodedData.put("playerId", playerId);
                // The dynamic user ID is the base64 of a JSON object holding only the player ID,
                // not the full gems data.
                String encodedJson = JsonUtil.toJson(encodedData);
                String encodedUserIdForRV = GemsDataUtil.base64Encode(encodedJson);
                mEncodedUserID.set(encodedUserIdForRV);
            }
        }
    }

    private String tryGetPlayerId(String gemsData) {
        // If gemsData parses as a JSON object, retrieve playerId
        try {
            Map<String, Object> json = JsonUtil.parseJsonObject(gemsData);
            if(json != null) {
                String playerId = ConfigUtil.getString(json, "playerId", "");
                if (!TextUtils.isEmpty(playerId)) {
                    return playerId;
                }
            }
        } catch (Throwable e) {
            mLog.d("REWARDED_INTERSTITIAL.TRYGETPLAYERID", "e", e, "l", "ironSource");
        }
        return "";
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
        if(!TextUtils.isEmpty(userIdentifier)) {
            mGemsData.set(userIdentifier);
            mEncodedUserID.set(userIdentifier);
            String playerId = tryGetPlayerId(userIdentifier);
            EAIronSource.setAdQualityUserID(!TextUtils.isEmpty(playerId) ? playerId : userIdentifier);
        }
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
        Exception exception = null;
        if (frequencyController().isLimitReached(placement)) {
            exception = new IllegalArgumentException("FrequencyCap limit.");
            if(frequencyController().isFreqCountRefreshRequired(placement)) {
                if(extra == null) {
                    extra = Common.createMap();
                }
                extra.put("frequencyRefreshRequired", new Boolean(true));
            }
        } else if (TextUtils.isEmpty(mGemsData.get())) {
            exception = new IllegalArgumentException("GemsData is empty.");
        } else if (!isLoaded(advertisementType, placement, extra)){
            exception = new IllegalArgumentException("No ads available.");
        }

        sendPlacementEvent(placement, "loadFinished", exception, extra);
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> extra) {
        // The local frequency limit is checked here even when isLoaded is set to ignore capping,
        // so a capped placement still fails with showStarted.
        if (frequencyController().isLimitReached(placement)) {
            Exception exception = new IllegalArgumentException("FrequencyCap limit.");
            sendPlacementEvent(placement, "showStarted", exception, null);
            return;
        }
        if (!isLoaded(adType(), placement, extra)) {
            Exception exception = new IllegalStateException("Not ready");
            sendPlacementEvent(placement, "showStarted", exception, null);
            return;
        }

        // set custom data
        Map<String, String> parameters = Common.createMap();

        if(mGemsData != null) {
            parameters.put("gemsData", mGemsData.get());
        }

        if (extra != null) {
            // Custom data from extra is sent base64-encoded under "gameData"; an empty value adds
            // nothing.
            String customData = ConfigUtil.getString(extra, "customData");
            if (!TextUtils.isEmpty(customData)) {
                parameters.put("gameData", GemsDataUtil.base64Encode(customData));
            }
        }

        // Cleared first so that parameters from an earlier show, such as a previous gameData, are
        // not sent again.
        IronSource.clearRewardedVideoServerParameters();
        IronSource.setRewardedVideoServerParameters(parameters);

        String userId = mEncodedUserID.get();
        // no encoded user id is set when gemsData holds no playerId
        if (userId != null) {
            // A user ID is set only if shorter than the configured maximum; a longer one is logged
            // and skipped, and any earlier dynamic user ID is not changed here.
            if(userId.length() < Consts.IRONSOURCE_DYNAMIC_USER_ID_MAX_LENGTH) {
                IronSource.setDynamicUserId(userId);
            } else {
                mLog.d("REWARDED_INTERSTITIAL.SHOW", "e", "Dynamic user ID exceeds max length.", "l", "ironSource");
            }
        }

        // showAttempt is sent before the showing placement is recorded and before any IronSource
        // show call.
        sendPlacementEvent(placement, "showAttempt", null, extra);

        // Must come before showRewardedVideo so that the callbacks and the impression event read
        // this placement.
        setShowingPlacement(placement);

        PlacementInfo placementInfo = new PlacementInfo(mRewardSource.get(), placement);
        // RewardUtil picks the IronSource placement name from the reward table, extra and
        // separator, and sets mSource to report where the name came from.
        placementInfo = RewardUtil.getPlacement(placementInfo, mRewards, extra, mSeparator);
        String placementName = placementInfo.mName;
        mLog.d("REWARDED_INTERSTITIAL.SHOW", "v", placementName, "source", placementInfo.mSource, "l", "ironSource");

        Placement obtained = IronSource.getRewardedVideoPlacementInfo(placementName);
        // When IronSource has no placement under the resolved name, the show ends with a
        // showStarted error "No reward" and no video is requested.
        if (obtained == null) {
            final Exception exception = new Exception("No reward");
            mLog.e("REWARDED_INTERSTITIAL.SHOW.ERROR", "n", placement, "l", "ironSource", "e", exception);
            sendPlacementEvent(placement, "showStarted", exception, extra);
        } else {
            mLog.d("REWARDED_INTERSTITIAL.SHOW", "v", placementName, "l", "ironSource");
            IronSource.showRewardedVideo(placementName);
        }
    }

    @Override
    protected String adType() {
        return "rewardedInterstitial";
    }
}
