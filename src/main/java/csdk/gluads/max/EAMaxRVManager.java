/*
 * Wraps AppLovin MAX rewarded ads behind the ad-manager interface. A user identifier must first be
 * set through setUserIdentifier or internal_setGemsData, because isLoaded and load refuse to
 * proceed while mHasUserID is false. load sends cross-promo ad units through a target-app check
 * and other units straight to directLoad, which attaches one shared EAMaxRVListener per ad unit
 * and records the requesting placement. show resolves the MAX placement name, packs game and
 * session data into base64 custom parameters, marks the showing placement on the listener and
 * starts the ad. The listener turns SDK callbacks into placement events, frequency-cap counts and
 * reward grants that read the mRewards table.
 */
package csdk.gluads.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import csdk.gluads.GemsDataUtil;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.PlacementInfo;
import csdk.gluads.util.RewardUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class EAMaxRVManager extends EAMaxManagerBase {

    /**
     * Separator between a placement name and a reward amount, used by RewardUtil.getPlacement in
     * show and by the split in onUserRewarded.
     */
    private final String mSeparator;
    /**
     * Becomes "SDK (client)" only when the constructor receives a non-empty rewards map, otherwise
     * stays "DEFAULT"; show passes it to RewardUtil.getPlacement as the starting source.
     */
    private final AtomicReference<String> mRewardSource;
    /**
     * Reward configuration keyed by placement; an entry becomes a Reward only when it is a Map.
     */
    private final Map<String, Object> mRewards;
    /**
     * Session data taken out of gems data; once non-empty it is serialized to JSON into the custom
     * parameters of every show.
     */
    private final Map<String, Object> mSdkData;
    /**
     * Set only after a non-empty identifier reaches the SDK; isLoaded and load both check it.
     */
    private boolean mHasUserID = false;
    private boolean mSendImpressionData;

    /**
     * When true, isLoaded reports readiness without consulting the frequency cap.
     */
    private boolean mIsLoadedIgnoreFrequencyCapping;
    private boolean mShouldIgnoreGlobalFrequencyCapping;

    EAMaxRVManager(final AppLovinSdk sdk, final EAMaxManagerBase baseManager, final String separator,
                   final Map<String, Object> rewards, final boolean sendImpressionData,
                   final boolean isLoadedIgnoreFrequencyCapping, final boolean shouldIgnoreGlobalFrequencyCapping) {
        super(sdk, baseManager);

        mSeparator = separator;
        mRewardSource = new AtomicReference<>("DEFAULT");
        mRewards = new ConcurrentHashMap<String, Object>();
        mSdkData = Common.createMap();
        if (null != rewards) {
            synchronized (mRewards) {
                mRewards.putAll(rewards);
            }
            // An empty map still counts as default, so the source changes only when at least one
            // reward entry exists.
            mRewardSource.set(rewards.isEmpty() ? "DEFAULT" : "SDK (client)");
        }

        mSendImpressionData = sendImpressionData;

        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;

        if (!mShouldIgnoreGlobalFrequencyCapping) {
            frequencyController().enableGlobalFrequencyCapping();
        }
    }

    @Override
    public void setUserIdentifier(final String userID, final Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.USERID", "v", userID, "l", "max");

        // Null or empty IDs are ignored, leaving any earlier identifier and the flag unchanged.
        if (!TextUtils.isEmpty(userID)) {
            getSdk().setUserIdentifier(userID);
            mHasUserID = true;
        }
    }

    @Override
    public void internal_setGemsData(final String gemsDataJson, final Map<String, Object> extra) {
        mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "v", gemsDataJson, "l", "max");

        // gemsDataJson carries a JSON object here, not a plain identifier.
        if (!TextUtils.isEmpty(gemsDataJson)) {
            try {
                final Map<String, Object> gemsData = JsonUtil.parseJsonObject(gemsDataJson);
                final String sessionID = ConfigUtil.getString(gemsData, "sessionId");
                if (!TextUtils.isEmpty(sessionID)) {
                    // sessionId moves out of the identifier payload into mSdkData, so it travels
                    // as show-time custom data. Example: {"uid":"a","sessionId":"s1"} gives an
                    // identifier encoding only {"uid":"a"} and mSdkData {"sessionId":"s1"}.
                    gemsData.remove("sessionId");
                    mSdkData.put("sessionId", sessionID);
                }
                final String userIDBase64 = GemsDataUtil.base64EncodeMap(gemsData);
                getSdk().setUserIdentifier(userIDBase64);
                mHasUserID = true;
            } catch (final JSONException jsonException) {
                mLog.d("REWARDED_INTERSTITIAL.SET.GEMSDATA", "e", jsonException, "l", "max");
            }
        }
    }

    @Override
    public boolean isLoaded(String rewardType, final String placement, final Map<String, Object> extra) {
        if (!mHasUserID) {
            return false;
        }

        // A placement with no ad unit mapping is never reported as loaded.
        final String adUnitID = getAdUnitId(placement);
        if (TextUtils.isEmpty(adUnitID)) {
            return false;
        }

        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitID, getSdk(), getActivity());
        // Ready requires the MAX instance to hold an ad and, unless capping is ignored for this
        // check, the placement to be under its frequency cap.
        return rewardedAd != null && rewardedAd.isReady() && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public Reward getReward(final String rewardType, final String placement) {
        final Object data;
        // The lock pairs with the clear-and-refill in internal_updateRewardList so a lookup never
        // sees the table half replaced.
        synchronized (mRewards) {
            data = mRewards.get(placement);
        }
        return null != data && data instanceof Map<?, ?> ? RewardUtil.toReward(placement, data) : null;
    }

    @Override
    public void internal_updateRewardList(final Map<String, Object> rewards) {
        synchronized (mRewards) {
            // The whole table is replaced rather than merged, so placements missing from the new
            // map lose their reward.
            mRewards.clear();
            mRewards.putAll(rewards);
        }
    }

    @Override
    public void load(String rewardType, final String placement, final Map<String, Object> extra) {
        // Without a user ID no load is attempted, and the error is reported on a loadStarted
        // event.
        if (!mHasUserID) {
            sendPlacementEvent(placement, "loadStarted", new IllegalArgumentException("UserId is empty."), extra);
            return;
        }

        String adUnitID = getAdUnitId(placement, false);
        if (TextUtils.isEmpty(adUnitID)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("No mapping for " + placement + "."), extra);
            return;
        }

        // For cross-promo units, the campaign_name from the unit's impression mapping is passed on
        // as the target to check before loading.
        if (crossPromoMappingContains(adUnitID)) {
            final Map<String, Object> cpaImpressionInfo = ConfigUtil.getMap(getImpressionMapping(), adUnitID);
            final String cpaTarget = ConfigUtil.getString(cpaImpressionInfo, "campaign_name");
            loadAdOnCrossPromoTargetAppCheck(placement, cpaTarget, extra);
        } else {
            directLoad(placement, extra);
        }
    }

    @Override
    protected void directLoad(final String placement, final Map<String, Object> extra) {
        final String adUnitID = getAdUnitId(placement);
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitID, getSdk(), getActivity());
        if (null == rewardedAd) {
            sendPlacementEvent(placement, "loadFinished",
                    new IllegalArgumentException("Not able to get instance for ad unit ID" + adUnitID + "."), extra);
            return;
        }

        // An ad that is already ready reports loadFinished at once, without registering the
        // placement or loading again.
        if (rewardedAd.isReady()) {
            sendPlacementEvent(placement, "loadFinished", null, extra);
            return;
        }

        if (crossPromoMappingContains(adUnitID)) {
            //Set a CPA flag on this AdUnit
            setCrossPromoLoaded(adUnitID);
        }


        // The first load on an ad unit creates and attaches the listener; later loads reuse it and
        // only add their placement, so every placement waiting on that unit receives the same load
        // result.
        EAMaxListener listener = getListenerForAdUnitId(adUnitID);
        if (listener == null) {
            listener = new EAMaxRVListener();
            addListenerForAdUnitId(listener, adUnitID);
            rewardedAd.setListener((EAMaxRVListener) listener);
        }
        listener.addLoadingPlacement(placement);

        // Configure reward ad
        final AppLovinSdkSettings sdkSettings = getSdk().getSettings();

        // An explicit test_mode_network in extra overrides the placement's configured test
        // network; the value is written into the shared SDK settings and is not cleared here.
        final String testNetworkName = ConfigUtil.getString(extra, "test_mode_network");
        if (testNetworkName != null) {
            sdkSettings.setExtraParameter("test_mode_network", testNetworkName);
        } else if (isTestPlacement(placement)) {
            sdkSettings.setExtraParameter("test_mode_network", getTestNetwork(placement));
        }

        // Load a reward ad
        rewardedAd.loadAd();
    }

    @Override
    public void show(final String rewardType, final String placement, final Map<String, Object> extra) {
        // The reserved placement "max_debugger" opens the mediation debugger instead of an ad and
        // skips the readiness check.
        if (TextUtils.equals(placement, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        } else if (!isLoaded(rewardType, placement, extra)) {
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), extra);
            return;
        }

        sendPlacementEvent(placement, "showAttempt", null, extra);

        final String adUnitID = getAdUnitId(placement);
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitID, getSdk(), getActivity());

        // Resolves the name handed to showAd from the reward source, placement, mRewards, extra
        // and separator; onUserRewarded later splits this name to recover the item and amount.
        final PlacementInfo mapping = RewardUtil.getPlacement(new PlacementInfo(mRewardSource.get(), placement), mRewards, extra, mSeparator);
        final String placementName = mapping.mName;
        mLog.d("REWARDED_INTERSTITIAL.SHOW", "v", placementName, "source", mapping.mSource, "l", "max");

        // Stays null when extra has no customData and no session data is stored. Example: extra
        // customData "g" with session "s1" encodes
        // {"gameData":"g","customData":"{\"sessionId\":\"s1\"}"}.
        String customParams = null;
        final Map<String, Object> customData = Common.createMap();
        if (null != extra) {
            final String gemsData = ConfigUtil.getString(extra, "customData");
            if (!TextUtils.isEmpty(gemsData)) {
                customData.put("gameData", gemsData);
            }
        }
        if (!mSdkData.isEmpty()) {
            customData.put("customData", JsonUtil.toJson(mSdkData));
        }
        if (!customData.isEmpty()) {
            customParams = GemsDataUtil.base64EncodeMap(customData);
            mLog.d("REWARDED_INTERSTITIAL.SHOW", "n", placement, "customParams", JsonUtil.toJson(customData));
        }

        // Tell the ad unit's listener which placement is being shown
        EAMaxListener listener = getListenerForAdUnitId(adUnitID);
        if (listener != null) {
            // The listener reports show, click and reward events under this name, so it has to be
            // set before showAd.
            listener.setShowingPlacement(placement);
        }

        if (isCrossPromo(adUnitID)) {
            mLog.d("REWARDED_INTERSTITIAL.LOAD", "v", placement, "placement", adUnitID, "adUnitID", "max");
        }

        // A new revenue listener is attached on each show so impression data carries this
        // placement and extra.
        rewardedAd.setRevenueListener(makeRevenueListener(placement, extra, mSendImpressionData));
        rewardedAd.showAd(placementName, customParams);
    }

    @Override
    protected String adType() {
        // Event type used in placement events and in Reward objects built by the listener.
        return "rewardedInterstitial";
    }

    /**
     * Shared by all placements on one ad unit: load callbacks go to every recorded loading
     * placement, and show callbacks go to the single showing placement.
     */
    class EAMaxRVListener extends EAMaxListener implements MaxRewardedAdListener {
        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward maxReward) {
            int amount = maxReward.getAmount();
            String item = maxReward.getLabel();

            // if the placement is in format <name><separator><amount>, then use the placement name and amount
            final String[] parts = ad.getPlacement().split(mSeparator);
            if (parts.length > 1) {
                try {
                    final int parsedAmount = Integer.parseInt(parts[1]);
                    item = parts[0];
                    amount = parsedAmount;
                } catch (final NumberFormatException e) {
                    mLog.d("REWARDED_INTERSTITIAL.REWARD", "e", e, "l", "max");
                }
            }
            // if there is still no valid reward amount, try using the default reward
            if (amount <= 0) {
                final Reward reward = getReward(adType(), "defaultReward");
                if (reward != null) {
                    item = reward.item;
                    amount = reward.amount;
                }
            }

            // A reward without a positive amount is dropped and only logged.
            if (amount <= 0) {
                mLog.e("REWARDED_INTERSTITIAL.REWARD", "n", showingPlacement(),
                        "Skipping reward callback because no valid reward amount can be determined");
                return;
            }

            mLog.d("REWARDED_INTERSTITIAL.REWARD", "n", showingPlacement(), "reward", item, "amount", amount);

            // Each grant carries a newly generated id from Common.uuid() and is attributed to the
            // placement being shown.
            listener().onRewardReceived(new Reward(Common.uuid(), showingPlacement(), "max", adType(), item, amount));
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            sendLoadPlacementEvent("loadFinished", null, null);
            // Loading placements are cleared after reporting, so the next load starts with an
            // empty list.
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            // Drop the displayed placement from the cross-promo list
            EAMaxRVManager.this.getCrossPromos().remove(ad.getPlacement());
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // Count the impression for frequency capping
            EAMaxRVManager.this.frequencyController().increaseCount(EAMaxRVManager.this.isCrossPromo(ad.getAdUnitId()), showingPlacement());
            sendSinglePlacementEvent(showingPlacement(), "showFinished", null);

        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            final Map<String, Object> extra = Common.createMap();
            // mExtra is copied so the cross-promo fields added below stay out of the listener's
            // stored extra.
            extra.putAll(mExtra);

            if (EAMaxRVManager.this.isCrossPromo(ad.getAdUnitId())) {
                extra.put("isCrossPromo", 1);

                final Map<String, Object> cpaImpressionInfo = ConfigUtil.getMap(EAMaxRVManager.this.getImpressionMapping(), ad.getAdUnitId());
                if (cpaImpressionInfo != null) {
                    extra.putAll(cpaImpressionInfo);
                }
            }

            sendSinglePlacementEvent(showingPlacement(), "clicked", null, extra);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
            // The message carries code, text and waterfall, and the bare error code becomes the
            // cause's message.
            String msg = String.format("{code:%s, msg:%s, waterfall:%s}", maxError.getCode(), maxError.getMessage(), maxError.getWaterfall());
            msg = "Failed to show ad: " + msg;
            sendLoadPlacementEvent("loadFinished", new IllegalStateException(msg, new Throwable(String.valueOf(maxError.getCode()))));
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
            final Throwable cause = new IllegalStateException("Failed to show ad: " + maxError.toString());
            // A display failure ends the show with the same showFinished event as a normal close,
            // but carries the error.
            sendSinglePlacementEvent(showingPlacement(), "showFinished", cause);
        }
    }
}
