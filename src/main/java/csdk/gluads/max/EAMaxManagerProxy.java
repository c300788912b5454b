/*
 * Stands in for a MAX manager before an AppLovinSdk is available. It keeps the constructor
 * settings and the latest user id or gems data, fails every load and show with an "SDK is
 * initializing." error, and ignores most other calls. createManager later builds the real manager
 * for the ad type, passing this proxy as the source, then replays the stored user id or gems data
 * and subscribes the manager to the event bus. Any ad type other than interstitial and
 * rewardedInterstitial gets a DummyAdvertising.
 */
package csdk.gluads.max;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.DummyAdvertising;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerProxy extends EAMaxManagerBase {

	private boolean mIsLoadedIgnoreFrequencyCapping;
	private boolean mShouldIgnoreGlobalFrequencyCapping;
	/**
	 * Reward configuration handed to the rewarded manager; null when the shorter constructor was
	 * used.
	 */
	private final Map<String, Object>mRewards;
	/**
	 * setUserIdentifier and internal_setGemsData each reset the other reference to "", so the
	 * setter called last decides which one holds a real value.
	 */
	private AtomicReference<String> mUserId;
	private AtomicReference<String> mGemsData;
	/**
	 * Passed unchanged to EAMaxRVManager; null when the shorter constructor was used.
	 */
	private final String mSeparator;
	private final String mAdType;
	private final boolean mShouldSendImpressionData;

	private GluEventBus mEventBus;
	private boolean mIsDebug;

	public EAMaxManagerProxy(String adType, final Callable<Activity> activityGetter,
							 final Map<String, String> placementMapping,
							 final Map<String, Object> defaultFrequency,
							 String separator,
							 final Map<String, Object> rewards,
							 final boolean sendImpressionData,
							 final boolean isLoadedIgnoreFrequencyCapping,
						     final boolean shouldIgnoreGlobalFrequencyCapping,
							 final boolean isDebug,
							 GluEventBus eventBus) {
		super(adType, activityGetter, placementMapping, defaultFrequency, isDebug);

		mAdType = adType;
		mSeparator = separator;
		mRewards = new ConcurrentHashMap<>();
		if (rewards != null) {
			synchronized (mRewards) {
				mRewards.putAll(rewards);
			}
		}

		mUserId = new AtomicReference<>();
		mGemsData = new AtomicReference<>();
		mShouldSendImpressionData = sendImpressionData;
		mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
		mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;
		mEventBus = eventBus;
	}

	@Override
	protected String adType() {
		return mAdType;
	}

	/**
	 * Leaves separator and rewards null, and the global-capping flag keeps Java's default of
	 * false.
	 */
	public EAMaxManagerProxy(String adType, final Callable<Activity> activityGetter,
							 final Map<String, String> placementMapping,
							 final Map<String, Object> defaultFrequency,
							 final boolean sendImpressionData,
							 final boolean isLoadedIgnoreFrequencyCapping,
							 final boolean isDebug,
							 GluEventBus eventBus) {
		super(adType, activityGetter, placementMapping, defaultFrequency, isDebug);

		mAdType = adType;
		mSeparator = null;
		mRewards = null;
		mUserId = new AtomicReference<>();
		mGemsData = new AtomicReference<>();
		mShouldSendImpressionData = sendImpressionData;
		mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
		mEventBus = eventBus;
	}

	/**
	 * Switches on adType(), so a null type throws NullPointerException. For the rewarded manager,
	 * setUserIdentifier is replayed before internal_setGemsData, each only when non-null. After
	 * setUserIdentifier("u") and then internal_setGemsData("g") on this proxy, the replay calls
	 * setUserIdentifier("") and then internal_setGemsData("g"). Subscription happens last, after
	 * the replay.
	 */
	public IAdvertising createManager(AppLovinSdk sdk) {
		return switch (adType()) {
			case "interstitial" -> {
				final EAMaxInterstitialManager mgr = new EAMaxInterstitialManager(sdk, this, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping);
				if (mEventBus != null) {
					mgr.subscribe(mEventBus);
				}
				yield mgr;
			}
			case "rewardedInterstitial" -> {
				final EAMaxRVManager mgr = new EAMaxRVManager(sdk, this, mSeparator, mRewards, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping, mShouldIgnoreGlobalFrequencyCapping);
				final String userId = mUserId.get();
				if (userId != null) {
					mgr.setUserIdentifier(userId, null);
				}
				final String gemsData = mGemsData.get();
				if (gemsData != null) {
					mgr.internal_setGemsData(gemsData, null);
				}
				if (mEventBus != null) {
					mgr.subscribe(mEventBus);
				}
				yield mgr;
			}
			default -> new DummyAdvertising();
		};
	}

	@Override
	public void load(String advertisementType, String placement, Map<String, Object> extra) {
		// Because an error is supplied, the capping branch in sendPlacementEvent is skipped and
		// the listener gets a failed loadFinished.
		sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("SDK is initializing."), extra);
	}

	@Override
	public void show(String advertisementType, String placement, Map<String, Object> extra) {
		sendPlacementEvent(placement, "showFinished", new IllegalArgumentException("SDK is initializing."), extra);
	}

	@Override
	public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
		mGemsData.set("");
		mUserId.set(userIdentifier);
	}

	@Override
	public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
		mUserId.set("");
		mGemsData.set(gemsData);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void discard(String advertisementType, String identifier, Map<String, Object> extra) {

	}

	@Override
	public Reward getReward(String advertisementType, String placement) {
		return null;
	}

	/**
	 * This and the empty frequency override below replace the base behaviour, so new-session
	 * notices and frequency updates are dropped while the proxy is in use.
	 */
	@Override
	public void internal_onNewSession() {

	}

	@Override
	public void internal_updateAdsFrequency(Map<String, Object> adsFrequency) {

	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {

	}

	@Override
	public void internal_updateRewardList(Map<String, Object> placementToRewardMapping) {

	}

	@Override
	public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
		return false;
	}

	@Override
	public void onAdvertisementClick(String advertisementType, String identifier, Map<String, Object> extra) {

	}

	@Override
	public void onAdvertisementImpression(String advertisementType, String identifier, Map<String, Object> extra) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void setCustomProperties(Map<String, Object> properties) {

	}
}
