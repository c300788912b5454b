/*
 * Loads and shows MAX interstitial ads, keeping one MaxInterstitialAd per ad unit ID, each with
 * its own EAMaxInterstitialListener registered in the base class. load maps a placement to an ad
 * unit and sends cross-promo units through the target-app check; other units go to directLoad.
 * directLoad creates the ad on first use and reports loadFinished at once if it is already ready.
 * show checks isLoaded, marks the showing placement on the listener and shows the ad, while the
 * listener turns SDK callbacks into placement events and counts frequency on hide.
 */
package csdk.gluads.max;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EAMaxInterstitialManager extends EAMaxManagerBase {

    @Override
    protected String adType() {
        return "interstitial";
    }

    /**
     * sdk and source go to the base class. The two flags are kept for show and isLoaded.
     */
    EAMaxInterstitialManager(final AppLovinSdk sdk, EAMaxManagerBase source, final boolean sendImpressionData, final boolean isLoadedIgnoreFrequencyCapping) {
        super(sdk, source);

        mSendImpressionData = sendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    protected MaxInterstitialAd getAdForAdUnitID(String adUnitId) {
        // Guards the ConcurrentHashMap, which rejects null keys.
        if (adUnitId == null)
            return null;

        return mAds.get(adUnitId);
    }

    protected void setAdForAdUnitID(String adUnitId, MaxInterstitialAd ad) {
        // The listener is attached and registered for the unit before the ad is stored, so
        // getListenerForAdUnitId finds it on the first load.
        EAMaxInterstitialListener listener = new EAMaxInterstitialListener();
        ad.setListener(listener);
        addListenerForAdUnitId(listener, adUnitId);

        synchronized (mAds) {
            mAds.put(adUnitId, ad);
        }
    }

    @Override
    public boolean isLoaded(String advertisementType, String place, Map<String, Object> extra) {
        // The same ad unit as load and show, so a blocked cross promo checks the regular ad unit.
        String adUnitId = getAdUnitId(place);

        // A ready ad counts as loaded unless its placement is capped. When
        // mIsLoadedIgnoreFrequencyCapping is set, the cap is skipped, so a ready ad on a capped
        // placement returns true.
        MaxInterstitialAd ad = getAdForAdUnitID(adUnitId);
        return ad != null
                && ad.isReady()
                && (mIsLoadedIgnoreFrequencyCapping || !isCapped(place));
    }

    @Override
    public void load(String advertisementType, final String place, Map<String, Object> extra) {
        String adUnitId = getAdUnitId(place);

        // A placement with no ad unit mapping ends at once with a failed loadFinished.
        if (TextUtils.isEmpty(adUnitId)) {
            sendPlacementEvent(place, "loadFinished", new IllegalArgumentException("No mapping for " + place + "."), extra);
        } else if (crossPromoMappingContains(adUnitId)) {
            Map<String, Object> impressionMapping = getImpressionMapping();
            Map<String, Object> data = ConfigUtil.getMap(impressionMapping, adUnitId);

            loadAdOnCrossPromoTargetAppCheck(place, ConfigUtil.getString(data, "campaign_name"), extra);
        } else {
            directLoad(place, extra);
        }
    }

    @Override
    protected void directLoad(String place, final Map<String, Object> extra) {
        String adUnitId = getAdUnitId(place);

        MaxInterstitialAd ad = getAdForAdUnitID(adUnitId);
        if (ad == null) {
            ad = new MaxInterstitialAd(adUnitId, getSdk(), getActivity());
            setAdForAdUnitID(adUnitId, ad);
        } else if (ad.isReady()) {
            sendPlacementEvent(place, "loadFinished", null, extra);
            return;
        }

        if (crossPromoMappingContains(adUnitId)) {
            setCrossPromoLoaded(adUnitId);
        }

        // Every placement waiting on this unit is recorded, so one load callback reports to all of
        // them.
        EAMaxListener eaMaxListener = getListenerForAdUnitId(adUnitId);
        if (eaMaxListener != null) {
            eaMaxListener.addLoadingPlacement(place);
        }

        AppLovinSdkSettings settings = getSdk().getSettings();

        // A test network from extra wins over a test placement's network. Either value goes into
        // the SDK-wide settings and stays there for later loads until overwritten.
        String testMode = ConfigUtil.getString(extra, "test_mode_network");
        if (testMode != null) {
            settings.setExtraParameter("test_mode_network", testMode);
        } else if (isTestPlacement(place)) {
            settings.setExtraParameter("test_mode_network", getTestNetwork(place));
        }

        ad.loadAd();
    }

    @Override
    public void show(final String advertisementType, final String place, final Map<String, Object> extra) {
        // The "max_debugger" placement opens the mediation debugger instead of an ad.
        if (TextUtils.equals(place, "max_debugger")) {
            getSdk().showMediationDebugger();
            return;
        }

        if (isLoaded(advertisementType, place, extra)) {
            String adUnitId = getAdUnitId(place);
            MaxInterstitialAd ad = getAdForAdUnitID(adUnitId);

            mLog.d("INTERSTITIAL.SHOW", "v", place, "l", "max");

            EAMaxListener eaMaxListener = getListenerForAdUnitId(adUnitId);
            if (eaMaxListener != null) {
                eaMaxListener.setShowingPlacement(place);
            }

            if (isCrossPromo(adUnitId)) {
                mLog.d("INTERSTITIAL.LOAD", "v", place, "placement", adUnitId, "adUnitID", "max");
            }

            // The revenue listener is replaced on each show, so revenue is reported with this
            // place and extra.
            ad.setRevenueListener(makeRevenueListener(place, extra, mSendImpressionData));
            ad.showAd(place);
        } else {
            // Showing an unready or capped placement reports showStarted with an error.
            sendPlacementEvent(place, "showStarted", new IllegalStateException("Not ready"), extra);
        }
    }

    private final Map<String, MaxInterstitialAd> mAds = new ConcurrentHashMap<>();
    private boolean mSendImpressionData;
    private boolean mIsLoadedIgnoreFrequencyCapping;

    /**
     * One instance per ad unit. Load results go to every recorded loading placement, while display
     * events go to the single showing placement.
     */
    protected class EAMaxInterstitialListener extends EAMaxListener implements MaxAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            sendLoadPlacementEvent("loadFinished", null);
            // Cleared after reporting, so the next load starts with an empty list.
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Once displayed, the placement passed to showAd leaves the cross-promo set.
            EAMaxInterstitialManager.this.getCrossPromos().remove(ad.getPlacement());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The count is raised only when the ad closes, with the cross-promo flag for its ad
            // unit, for the placement that showed it.
            EAMaxInterstitialManager.this.frequencyController().increaseCount(EAMaxInterstitialManager.this.isCrossPromo(ad.getAdUnitId()), showingPlacement());

            sendSinglePlacementEvent(showingPlacement(), "showFinished", null);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // The click payload is a copy of mExtra. Cross-promo units add isCrossPromo 1 and
            // their impression mapping entry, when present.
            Map<String, Object> extra = Common.createMap();
            extra.putAll(mExtra);

            if (EAMaxInterstitialManager.this.isCrossPromo(ad.getAdUnitId())) {
                Map<String, Object> impressionMapping = EAMaxInterstitialManager.this.getImpressionMapping();
                Map<String, Object> data = ConfigUtil.getMap(impressionMapping, ad.getAdUnitId());

                extra.put("isCrossPromo", 1);

                if (data != null) {
                    extra.putAll(data);
                }
            }

            sendSinglePlacementEvent(showingPlacement(), "clicked", null, extra);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Load failure ends the load of every waiting placement with an IllegalStateException,
            // then clears them.
            sendLoadPlacementEvent("loadFinished", new IllegalStateException("Failed to load ad: " + error.toString()));
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Display failure is reported as showFinished with the error code, message and
            // waterfall formatted into the exception text.
            sendSinglePlacementEvent(showingPlacement(),
                                     "showFinished",
                                     new IllegalStateException("Failed to show ad: " + String.format("{code:%s, msg:%s, waterfall:%s}", error.getCode(), error.getMessage(), error.getWaterfall())));
        }

        protected EAMaxInterstitialListener() {
            super();
        }
    }
}
