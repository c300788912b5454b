/*
 * Keeps the state that the MAX ad managers for one ad type share: the placement-to-ad-unit map
 * with its "*" default, cross-promo mappings, frequency capping and the advertising listener. The
 * copy constructors assign the same maps and atomic references to the new manager, so an update
 * made through either object is seen by both. getAdUnitId prefers a cross-promo unit when one is
 * allowed, and otherwise uses the regular or default unit. Every placement event passes through
 * sendPlacementEvent, which can turn a capped loadFinished into an error, and then through
 * internal_sendPlacementEvent, which logs it, tags it and hands a PlacementEvent to the listener.
 * Most IAdvertising methods are empty here.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsManagerEventHandler;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerBase extends GluAdsManagerEventHandler implements IAdvertising {
	/**
	 * Network name that MAX reports for a cross-promo fill; a revenue event from a marked
	 * cross-promo unit with any other network name is treated as a regular ad.
	 */
	static final String CROSSPROMO_PROVIDER = "APPLOVIN_DIRECTSOLD";

	/**
	 * Lower-case names matched by isTestPlacement; each has a case in getTestNetwork except
	 * "applovin", which falls to that switch's default.
	 */
	final Set<String> testPlacementNames = new HashSet<>(Arrays.asList("admob", "applovin", "fyber",
			"facebook", "fan", "googleadmanager", "gam", "ironsource", "mintegral",
			"tapjoy", "unity", "vungle"));

	protected final YLogger mLog = YLoggerFactory.getLogger(getClass());
	protected boolean mIsDebug = false;
	private final Activity mActivity;

	/**
	 * Starts as NullAdvertisingListener, and setAdvertisingListener swaps a null argument for it,
	 * so listener() never returns null.
	 */
	private final AtomicReference<IAdvertisingListener> mListener;

	private final AtomicReference<FrequencyController> mFrequencyController;

	/**
	 * Filled from the constructor's mapping after the "*" key has been taken out.
	 */
	private final Map<String, String> mPlacementToAdUnitId;
	private final Map<String, EAMaxListener> mAdUnitIdToListener;
	/**
	 * Used when a placement has no non-empty entry; stays null if the mapping had no non-empty "*"
	 * value.
	 */
	private final AtomicReference<String> mDefaultAddUnitId;
	private Map<String, Object> mImpressionMapping;
	private final Map<String, String> mCrossPromotions;
	/**
	 * Ad unit ids marked by setCrossPromoLoaded; an id loses its mark when a revenue event for it
	 * comes from another network.
	 */
	private Set<String> mCrossPromoLoaded;
	private AppLovinSdk mSdk;

	/**
	 * Assigns references, not copies, so this manager shares the listener, frequency controller,
	 * maps and default ad unit with source. super gets source.adType(), which dispatches to the
	 * source's override. mSdk stays null here.
	 */
	public EAMaxManagerBase(final EAMaxManagerBase source) {
		super(source.adType());
		
		mActivity = source.mActivity;
		mListener = source.mListener;
		mFrequencyController = source.mFrequencyController;
		mPlacementToAdUnitId = source.mPlacementToAdUnitId;
		mAdUnitIdToListener = source.mAdUnitIdToListener;
		mDefaultAddUnitId = source.mDefaultAddUnitId;
		mImpressionMapping = source.mImpressionMapping;
		mCrossPromotions = source.mCrossPromotions;
		mCrossPromoLoaded = source.mCrossPromoLoaded;
	}

	/**
	 * The activity is resolved once; if it comes back null, the getApplicationContext call throws.
	 * The "*" entry is removed from the caller's own placementMapping and becomes the default when
	 * non-empty, so {"*":"u1","home":"u2"} gives default u1 and stores only home to u2.
	 */
	public EAMaxManagerBase(String adType, final Callable<Activity> activityGetter,
							final Map<String, String> placementMapping,
							final Map<String, Object> defaultFrequency,
							final boolean isDebug) {
		super(adType);
		mActivity = Common.call(activityGetter);

		mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
		mFrequencyController = new AtomicReference<>(new FrequencyController(adType, mActivity.getApplicationContext(), defaultFrequency));
		mPlacementToAdUnitId = new ConcurrentHashMap<>();
		mAdUnitIdToListener = new ConcurrentHashMap<>();
		mDefaultAddUnitId = new AtomicReference<>();
		mIsDebug = isDebug;

		if (placementMapping != null) {
			String s = placementMapping.remove("*");
			if (!TextUtils.isEmpty(s)) {
				mDefaultAddUnitId.set(s);
			}

			synchronized (mPlacementToAdUnitId) {
				mPlacementToAdUnitId.putAll(placementMapping);
			}
		}

		mImpressionMapping = new ConcurrentHashMap<>();
		mCrossPromotions = Collections.synchronizedMap(Common.createMap());
		mCrossPromoLoaded = Collections.newSetFromMap(new ConcurrentHashMap<>());
	}

	/**
	 * Shares source's state exactly as the copy constructor does, and also keeps the SDK instance
	 * for getSdk.
	 */
	EAMaxManagerBase(AppLovinSdk sdk, final EAMaxManagerBase source) {
		this(source);
		mSdk = sdk;
	}

	protected boolean isCapped(String placement) {
		return frequencyController().isLimitReached(placement);
	}

	protected void addListenerForAdUnitId(EAMaxListener listener, String adUnitId) {
		synchronized (mAdUnitIdToListener) {
			mAdUnitIdToListener.put(adUnitId, listener);
		}
	}

	protected EAMaxListener getListenerForAdUnitId(String adUnitId) {
		synchronized (mAdUnitIdToListener) {
			return mAdUnitIdToListener.get(adUnitId);
		}
	}

	protected Map<String, String> getCrossPromos() {
		return mCrossPromotions;
	}

	/**
	 * Checks the values (ad unit ids), not the placement keys.
	 */
	protected Boolean crossPromoMappingContains(String adUnitID) {
		return mCrossPromotions.values().contains(adUnitID);
	}

	protected Map<String, Object> getImpressionMapping() {
		return mImpressionMapping;
	}

	AppLovinSdk getSdk() {
		return mSdk;
	}

	Activity getActivity() {
		return mActivity;
	}

	protected IAdvertisingListener listener() {
		return mListener.get();
	}

	FrequencyController frequencyController() {
		return mFrequencyController.get();
	}

	protected void setCrossPromoLoaded(String adUnitId) {
		mCrossPromoLoaded.add(adUnitId);
	}

	protected boolean isCrossPromo(String adUnitID) {
		return mCrossPromoLoaded.contains(adUnitID);
	}

	/**
	 * A cross-promo unit wins only if the placement has one, the block check is skipped or passes,
	 * the frequency controller allows a cross promo, and the id is non-empty. Otherwise the
	 * regular entry is used, and a missing or empty entry falls back to the default, which may be
	 * null. Example: cross promos {"home":"cp1"} with shouldShowCrossPromo false returns the
	 * regular "home" unit or the default.
	 */
	String getAdUnitId(String placement, boolean applyCrossPromoBlock) {
		if (getCrossPromos().containsKey(placement)) {
			if (!applyCrossPromoBlock || !isCrossPromoBlocked(placement)) {
				String s = getCrossPromos().get(placement);
				if (frequencyController().shouldShowCrossPromo(placement) && !s.isEmpty()) {
					return s;
				}
			}
		}

		String s = mPlacementToAdUnitId.get(placement);
		return TextUtils.isEmpty(s) ? mDefaultAddUnitId.get() : s;
	}

	String getAdUnitId(String placement) {
		return getAdUnitId(placement, true);
	}

	/**
	 * Each revenue callback sends a showStarted event and, when sendImpressionData is set, a
	 * singularAdRevenueReport event as well; the flag also decides whether revenue fields go into
	 * showStarted.
	 */
	MaxAdRevenueListener makeRevenueListener(final String placement, final Map<String, Object> extra,
											 final boolean sendImpressionData) {
		return new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(MaxAd ad) {
				sendImpressionInternal(placement, extra, ad);
				sendImpressionSingular(placement, ad);
			}

			private void sendImpressionInternal(final String placement, final Map<String, Object> extra, MaxAd ad) {
				Map<String, Object> map = Common.createMap();
				// The entries of extra go in first, so the impression fields below overwrite any
				// keys with the same names.
				if (extra != null) {
					map.putAll(extra);
				}

				if (sendImpressionData) {
					map.put("servedByAdNetwork", ad.getNetworkName());
					map.put("publisher_revenue", ad.getRevenue());
					map.put("precision", ad.getRevenuePrecision());
					map.put("max_show_placement", ad.getPlacement());

					if (!TextUtils.isEmpty(ad.getCreativeId())) {
						map.put("creativeId", ad.getCreativeId());
					}

					if (!TextUtils.isEmpty(ad.getAdUnitId())) {
						map.put("adUnit", ad.getAdUnitId());
					}

					// A marked unit filled by another network is unmarked, so its later
					// impressions count as regular ads; a real cross-promo fill is flagged and
					// gets the source-app fields that the impression mapping holds for its ad
					// unit.
					if (isCrossPromo(ad.getAdUnitId())) {
						if (!TextUtils.equals(ad.getNetworkName(), CROSSPROMO_PROVIDER)) {
							mLog.d("Failed to load a cross promo, marking as regular ad", ad.getAdUnitId(), placement, "l", "max");
							mCrossPromoLoaded.remove(ad.getAdUnitId());
						} else {
							map.put("isCrossPromo", 1);

							Map<String, Object> sourceApp = ConfigUtil.getMap(getImpressionMapping(), ad.getAdUnitId());
							if (sourceApp != null) {
								map.putAll(sourceApp);
							}
						}
					}
				}

				// Sent even when sendImpressionData is false, in which case the map carries only
				// extra's entries.
				sendPlacementEvent(placement, "showStarted", null, map);
			}

			private void sendImpressionSingular(final String placement, MaxAd ad) {
				if (!sendImpressionData) {
					return;
				}

				Map<String, Object> map = Common.createMap();
				// Platform and currency labels are fixed; the revenue value is passed on as MaxAd
				// reports it.
				map.put("ad_platform", "AppLovin");
				map.put("ad_currency", "USD");
				map.put("ad_revenue", ad.getRevenue());
				map.put("withAdUnitId", ad.getAdUnitId());
				map.put("withNetworkName", ad.getNetworkName());
				map.put("withAdType", ad.getFormat().getLabel());
				sendPlacementEvent(placement, "singularAdRevenueReport", null, map);
			}
		};
	}

	/**
	 * Only an error-free loadFinished for a capped placement is changed: it becomes a
	 * "FrequencyCap limit." error, and when the controller asks for a refresh,
	 * frequencyRefreshRequired=true is added, creating extra if it is null. Every other event
	 * passes through unchanged.
	 */
	protected void sendPlacementEvent(String placement, String status, Throwable error, Map<String, Object> extra) {
		if (error == null && status == "loadFinished" && isCapped(placement)) {
			error = new IllegalArgumentException("FrequencyCap limit.");
			if (frequencyController().isFreqCountRefreshRequired(placement)) {
				if (extra == null) {
					extra =  Common.createMap();
				}
				extra.put("frequencyRefreshRequired", new Boolean(true));
			}
		}

		internal_sendPlacementEvent(placement, status, error, extra);
	}

	/**
	 * Errors are logged at error level and everything else at debug. mediationNetwork=max is then
	 * put into extra, which writes into the caller's map when one is given.
	 */
	void internal_sendPlacementEvent(String placement, String status, Throwable error, Map<String, Object> extra) {
		if (error != null) {
			mLog.e(adType() + "." + status, "n", placement, "l", "max", "error", error);
		} else {
			mLog.d(adType() + "." + status, "n", placement, "l", "max", "extra", extra);
		}

		if (extra == null) {
			extra = Common.createMap();
		}
		extra.put("mediationNetwork", "max");
		listener().onPlacementEvent(new PlacementEvent(adType(), placement, status, error, extra));
	}

	/**
	 * Locale.US keeps the lower-casing independent of the device locale; a null placement throws
	 * NullPointerException.
	 */
	boolean isTestPlacement(String placement) {
		return testPlacementNames.contains(placement.toLowerCase(Locale.US));
	}

	/**
	 * Any name not listed, "applovin" included, maps to APPLOVIN_NETWORK.
	 */
	String getTestNetwork(String placement) {
		return switch (placement.toLowerCase(Locale.US)) {
			case "admob" -> "ADMOB_NETWORK";
			case "facebook", "fan" -> "FACEBOOK_NETWORK";
			case "fyber" -> "FYBER_NETWORK";
			case "gam", "googleadmanager" -> "GOOGLE_AD_MANAGER_NETWORK";
			case "ironsource" -> "IRONSOURCE_NETWORK";
			case "mintegral" -> "MINTEGRAL_BIDDING";
			case "tapjoy" -> "TAPJOY_NETWORK";
			case "unity" -> "UNITY_NETWORK";
			case "vungle" -> "VUNGLE_NETWORK";
			default -> "APPLOVIN_NETWORK";
		};
	}

	@Override
	public void setAdvertisingListener(IAdvertisingListener listener) {
		mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
	}

	@Override
	public void internal_updateAdsFrequency(Map<String, Object> adsFrequency) {
		frequencyController().update(adsFrequency);
	}

	@Override
	public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionMapping) {
		synchronized (mCrossPromotions) {
			mCrossPromotions.clear();
			mCrossPromotions.putAll(Common.mapSSFromConfig(placementMapping));
		}
		synchronized (mImpressionMapping) {
			mImpressionMapping.clear();
			if (impressionMapping != null) {
				mImpressionMapping.putAll(impressionMapping);
			}
		}
	}

	@Override
	public void internal_onNewSession() {
		frequencyController().onNewSession();
	}

	/**
	 * Returns null here; subclasses return their type, and the copy constructor reads it from the
	 * source.
	 */
	protected String adType() {
		return null;
	}

	@Override
	public void destroy() {/* nothing to do */}

	@Override
	public void discard(String advertisementType, String identifier, Map<String, Object> extra) {/* nothing to do */}

	@Override
	public Reward getReward(String advertisementType, String placement) {
		return null;
	}

	@Override
	public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
		/* nothing to do */
	}

	@Override
	public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
		/* nothing to do */
	}

	@Override
	public void internal_updateRewardList(Map<String, Object> placementToRewardMapping) {
		/* nothing to do */
	}

	@Override
	public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
		return false;
	}

	@Override
	public void load(String advertisementType, String placement, Map<String, Object> extra) {
		/* nothing to do */
	}

	@Override
	public void onAdvertisementClick(String advertisementType, String identifier, Map<String, Object> extra) {
		/* nothing to do */
	}

	@Override
	public void onAdvertisementImpression(String advertisementType, String identifier, Map<String, Object> extra) {
		/* nothing to do */
	}

	@Override
	public void onPause() {/* nothing to do */}

	@Override
	public void onResume() {/* nothing to do */}

	@Override
	public void setCustomProperties(Map<String, Object> properties) {
		/* nothing to do */
	}

	@Override
	public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {/* nothing to do */}

	@Override
	public void show(String advertisementType, String placement, Map<String, Object> extra) {
		/* nothing to do */
	}

	/**
	 * Listener for one ad unit that sends each load result to every placement waiting on that
	 * unit. Placements stay in insertion order with no duplicates until clearLoadingPlacements
	 * runs.
	 */
	protected class EAMaxListener extends EAPlacementListener {
		final Map<String, Object> mExtra;
		private final List<String> mLoadingPlacements;

		EAMaxListener() {
			// Default extra for sendSinglePlacementEvent calls made without a map.
			// internal_sendPlacementEvent writes into it, and the same instance is reused for each
			// such event.
			mExtra = Common.createMap();
			mExtra.put("mediationNetwork", "max");

			mLoadingPlacements = new ArrayList<>();
		}

		public void addLoadingPlacement(String placement) {
			synchronized (mLoadingPlacements) {
				if (!mLoadingPlacements.contains(placement)) {
					mLoadingPlacements.add(placement);
				}
			}
		}

		public void clearLoadingPlacements() {
			synchronized (mLoadingPlacements) {
				mLoadingPlacements.clear();
			}
		}

		protected void sendLoadPlacementEvent(String status, Throwable error) {
			sendLoadPlacementEvent(status, error, null);
		}

		/**
		 * The lock is held while sending, so calls to addLoadingPlacement or
		 * clearLoadingPlacements from other threads wait until every listed placement has had its
		 * event. A null extra gives each event its own new map.
		 */
		protected void sendLoadPlacementEvent(String status, Throwable error, Map<String, Object> extra) {
			synchronized (mLoadingPlacements) {
				for (String s : mLoadingPlacements) {
					sendSinglePlacementEvent(s, status, error, extra);
				}
			}
		}

		protected void sendSinglePlacementEvent(String placement, String status, Throwable error) {
			sendSinglePlacementEvent(placement, status, error, mExtra);
		}

		protected void sendSinglePlacementEvent(String placement, String status, Throwable error, Map<String, Object> extra) {
			EAMaxManagerBase.this.sendPlacementEvent(placement, status, error, extra);
		}
	}
}
