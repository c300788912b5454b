/*
 * Shared base for the ironSource ad managers: subclasses report their ad type through adType(),
 * which the constructor already calls to build the frequency controller and pick which impressions
 * to accept. The constructor registers an impression listener with IronSource and an activity
 * lifecycle callback that forwards resume and pause to IronSource. For each matching impression
 * the listener sends a "showStarted" placement event, then, if impression data is enabled, a
 * revenue report event and, if ad quality is also enabled, an ad quality revenue record. Every
 * placement event goes through sendPlacementEvent to whichever listener setAdvertisingListener
 * installed last.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceManagerBase implements IAdvertising {
    protected final YLogger mLog = YLoggerFactory.getLogger(getClass());

    private final AtomicReference<IAdvertisingListener> mListener;
    private final AtomicReference<FrequencyController> mFrequencyController;
    private final Map<String, String> mPlacementToAdUnitId;
    private final LifecycleListener mLCListener;

    private EAIronSourceImpressionListener mImpressionDataListener;

    /**
     * The activity getter is called once here; the activity supplies the application context for
     * the frequency controller and the Application on which the lifecycle callback is registered.
     */
    EAIronSourceManagerBase(final Callable<Activity> activityGetter, final Map<String, String> placementMapping, final Map<String, Object> defaultFrequency, final boolean sendImpressionData, final boolean adQualityEnabled) {
        Activity activity = Common.call(activityGetter);

        mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
        mFrequencyController = new AtomicReference<FrequencyController>(new FrequencyController(adType(), activity.getApplicationContext(), defaultFrequency));
        mPlacementToAdUnitId = new ConcurrentHashMap<String, String>();
        if (placementMapping != null) {
            synchronized (mPlacementToAdUnitId) {
                mPlacementToAdUnitId.putAll(placementMapping);
            }
        }

        // Stays empty for any ad type other than the two below, so the impression listener then
        // accepts only impressions whose ad unit string is empty.
        String ironSourceAdUnit = "";

        if (adType().equals("interstitial")) {
            ironSourceAdUnit = "interstitial";
        } else if (adType().equals("rewardedInterstitial")){
            ironSourceAdUnit = "rewarded_video";
        }

        // The impression listener is also what keeps the showing placement that impression events
        // are reported under, so setShowingPlacement must reach it before an ad is shown.
        mImpressionDataListener = new EAIronSourceImpressionListener(sendImpressionData, ironSourceAdUnit, adQualityEnabled);
        IronSource.addImpressionDataListener(mImpressionDataListener);

        mLCListener = new LifecycleListener();

        // Registered on the Application, so resume and pause of every activity in the app reach
        // LifecycleListener, not just the activity passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(mLCListener);
    }

    protected IAdvertisingListener listener() {
        return mListener.get();
    }

    void setShowingPlacement(final String placement) {
        mImpressionDataListener.setShowingPlacement(placement);
    }

    FrequencyController frequencyController() {
        return mFrequencyController.get();
    }

    /**
     * Errors are logged at error level and successes at debug level. The map sent to the listener
     * starts with mediationNetwork "ironSource" and then copies extra over it, so an extra that
     * carries its own mediationNetwork key replaces that value; a null extra leaves only the
     * mediationNetwork entry.
     */
    protected void sendPlacementEvent(final String placement,
                                      final String type, final Throwable error, final Map<String, Object> extra) {
        if (error != null) {
            mLog.e(adType() + "." + type, "n", placement,
                    "l", "ironSource", "error", error);
        } else {
            mLog.d(adType() + "." + type, "n", placement,
                    "l", "ironSource", "extra", extra);
        }

        Map<String, Object> extraData = Common.createMap();
        extraData.put("mediationNetwork", "ironSource");
        if (extra != null) {
            extraData.putAll(extra);
        }

        listener().onPlacementEvent(new PlacementEvent(adType(), placement, type, error, extraData));
    }

    @Override
    public void setAdvertisingListener(final IAdvertisingListener listener) {
        // A null listener is replaced by the no-op listener, so listener() never returns null and
        // callers need no null check.
        mListener.set(listener != null ? listener : NullAdvertisingListener.INSTANCE);
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
    }

    @Override
    public void load(String advertisementType, String identifier, Map<String, Object> extra) {
    }

    @Override
    public void show(String advertisementType, String identifier, Map<String, Object> extra) {
    }

    @Override
    public Reward getReward(String advertisementType, String identifier) {
        return null;
    }

    @Override
    public boolean isLoaded(String advertisementType, String identifier, Map<String, Object> extra) {
        return false;
    }

    @Override
    public void destroy() {
        // The no-op listener goes in first, so any placement event sent after destroy is dropped
        // instead of reaching the old listener.
        mListener.set(NullAdvertisingListener.INSTANCE);
        if (mImpressionDataListener != null) {
            IronSource.removeImpressionDataListener(mImpressionDataListener);
            // Cleared so that a second destroy call skips the removal.
            mImpressionDataListener = null;
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adsFrequency) {
        frequencyController().update(adsFrequency);
    }

    @Override
    public void internal_onNewSession() {
        frequencyController().onNewSession();
    }

    @Override
    public void internal_setGemsData(final String gemsData, final Map<String, Object> extra) {
    }

    @Override
    public void internal_updateRewardList(final Map<String, Object> placementToRewardMapping) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void internal_updateCrossPromotion(final String adType, final Map<String, Object> displayToCampaignsMapping, final Map<String, Object> campaignIdToPackageNameMapping) {
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    @Override
    public void onAdvertisementClick(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    @Override
    public void discard(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    /**
     * The base returns null; each concrete manager must override this with a non-null type,
     * because the constructor calls equals on the result.
     */
    protected String adType() {
        return null;
    }

    /**
     * Receives every IronSource impression, filters by ad unit, and reports under the placement
     * held by its EAPlacementListener base, which the manager sets when a show starts.
     */
    private class EAIronSourceImpressionListener extends EAPlacementListener implements ImpressionDataListener  {

        final boolean mSendImpressionData;
        final String mAdUnitAccept;
        final boolean mAdQualityEnabled;
        final ISAdQualityAdType mAdType;

        EAIronSourceImpressionListener(boolean sendImpressionData, String adUnitAccept, boolean adQualityEnabled) {
            mAdQualityEnabled = adQualityEnabled;
            mSendImpressionData = sendImpressionData;
            mAdUnitAccept = adUnitAccept;
            // Rewarded-interstitial managers report to ad quality as rewarded video; every other
            // type is reported as interstitial.
            mAdType = TextUtils.equals(EAIronSourceManagerBase.this.adType(), "rewardedInterstitial") ? ISAdQualityAdType.REWARDED_VIDEO : ISAdQualityAdType.INTERSTITIAL;
        }

        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // Impressions for other ad units are ignored, e.g. an "interstitial" impression
            // reaching the rewarded manager, which accepts only "rewarded_video".
            if (!impressionData.getAdUnit().equals(mAdUnitAccept)) {
                return;
            }

            // The showStarted event is always sent for an accepted impression; the two calls after
            // it do nothing unless their flags are set.
            sendImpressionInternal(impressionData);

            sendImpressionSingular(impressionData);

            sendImpressionToAdQuality(impressionData);
        }

        private void sendImpressionToAdQuality(ImpressionData impressionData) {
            // Both flags must be true; with ad quality enabled but impression data off, nothing is
            // sent.
            if(mSendImpressionData && mAdQualityEnabled) {
                ISAdQualityCustomMediationRevenue.Builder adQualityRevenueBuilder = new ISAdQualityCustomMediationRevenue.Builder()
                        .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                        .setAdType(mAdType)
                        .setPlacement(impressionData.getPlacement())
                        .setRevenue(impressionData.getRevenue());

                IronSourceAdQuality.getInstance().sendCustomMediationRevenue(adQualityRevenueBuilder.build());
            }
        }

        /**
         * With impression data off, showStarted carries an empty extra map. With it on, all
         * impression fields are copied, and a non-null revenue is moved from "revenue" to
         * "publisher_revenue", e.g. revenue 0.012 becomes publisher_revenue 0.012 and the revenue
         * key is removed; a non-empty ironSource placement is added as "adUnit".
         */
        private void sendImpressionInternal(ImpressionData impressionData) {
            Map<String, Object> extra = Common.createMap();

            if (mSendImpressionData) {
                extra = JsonUtil.toMap(impressionData.getAllData());

                Double revenue = impressionData.getRevenue();
                if (revenue != null) {
                    extra.put("publisher_revenue", revenue);
                    extra.remove("revenue");
                }

                if(!TextUtils.isEmpty(impressionData.getPlacement())) {
                    extra.put("adUnit", impressionData.getPlacement());
                }
            }

            EAIronSourceManagerBase.this.mLog.d(EAIronSourceManagerBase.this.adType() + ".AD_IMPRESSION", "n", showingPlacement(), "l", "ironSource", "extra", extra);
            EAIronSourceManagerBase.this.sendPlacementEvent(showingPlacement(),
                    "showStarted",
                    null,
                    extra);
        }

        /**
         * Builds a flat revenue report with fixed platform "IronSource" and currency "USD",
         * mapping instance, auction, network, placement and ad unit fields to the with* keys; it
         * is sent under the type "singularAdRevenueReport".
         */
        private void sendImpressionSingular(ImpressionData impressionData) {
            if (!mSendImpressionData) {
                return;
            }

            Map<String, Object> extra = Common.createMap();
            extra.put("ad_platform", "IronSource");
            extra.put("ad_currency", "USD");
            extra.put("ad_revenue", impressionData.getRevenue());
            extra.put("withAdUnitId", impressionData.getInstanceId());
            extra.put("withAdUnitName", impressionData.getInstanceName());
            extra.put("withImpressionId", impressionData.getAuctionId());
            extra.put("withNetworkName", impressionData.getAdNetwork());
            extra.put("withAdPlacementName", impressionData.getPlacement());
            extra.put("withAdType", impressionData.getAdUnit());

            EAIronSourceManagerBase.this.sendPlacementEvent(showingPlacement(),
                    "singularAdRevenueReport",
                    null,
                    extra);
        }
    }

    /**
     * Only resume and pause do anything; the other callbacks are empty.
     */
    private class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // ironSource's own ad activities, whose class names start with "com.ironsource.sdk",
            // are skipped so that only the app's activities are forwarded.
            if(!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(!activity.getClass().getName().startsWith("com.ironsource.sdk")) {
                IronSource.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
