/*
 * Routes advertising calls from the app to per-type ad providers and relays their events back.
 * Calls that name an advertisement type look up one provider in handlers. Session-wide calls such
 * as pause, resume, user id and config updates fan out to every provider. Provider events arrive
 * through the IAdvertisingListener side, go first to the event handler given to initialize, and
 * then, filtered and mostly stripped of extra data, to the outer listener. Privacy status reaches
 * the registered handlers only once every ad network's stage in mPrivacyStages is complete.
 * setComponentHandlers must run before initialize, and initialize before events or destroy,
 * because those use the fields it sets.
 */
package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import csdk.gluads.Consts;
import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.GluActivityLifecycleCallbacks;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingImpl implements IAdvertising, IAdvertisingListener {
    /**
     * Network name to a handler run once with the first complete privacy status; it is set to null
     * after that run, which is why the field isn't final.
     */
    private Map<String, IAction1<PrivacyStatus>> mInitHandlers;
    /**
     * Network name to a handler run on every complete privacy status, including the first; a later
     * registration for the same network replaces the earlier one.
     */
    private final Map<String, IAction1<PrivacyStatus>> mPrivacyStatusUpdateHandlers;
    /**
     * Network name to its privacy stage string; internal_updatePrivacyStatus scores these stages
     * to decide whether collection is complete.
     */
    private final Map<String, String> mPrivacyStages;
    /**
     * Providers keyed by advertisement type, used both by per-type routing and by every fan-out
     * call, and emptied by destroy.
     */
    private Map<String, IAdvertising> handlers;
    private Runnable mOnInit;
    private Runnable mOnDestroy;
    private GluAdsEventHandler mEventHandler;
    /**
     * Holds the outer listener and never null, because every setter here substitutes
     * NullAdvertisingListener.
     */
    private final AtomicReference<IAdvertisingListener> listener;
    /**
     * Guards mOnInit so it runs at most once between destroy calls, whether initialize or
     * handleOnInit starts it.
     */
    private boolean hasInitRun;
    private final IBroadcastManger mBroadcastManager;
    private AdsSubscriber mSubscriber;
    private GluActivityLifecycleCallbacks mGluActivityLifecycleCallbacks;
    private Context mContext;
    /**
     * Null or negative means no age keyword is added to load and show extras.
     */
    private Integer userAge; //User age is integer value.


    public AdvertisingImpl(final IBroadcastManger broadcastManger, Context context) {
        mContext = context;
        // Starts as the null listener so event callbacks have something to call before
        // setAdvertisingListener is used.
        this.listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        mInitHandlers = Collections.synchronizedMap(Common.<String, IAction1<PrivacyStatus>>createMap());
        mPrivacyStatusUpdateHandlers = Collections.synchronizedMap(Common.<String, IAction1<PrivacyStatus>>createMap());

        // Every network in Consts.SDK_ARRAY_AD_NETWORKS starts at "uninitialzed", so privacy
        // collection can't complete until each one reports a later stage; repeated names collapse
        // into one entry, and the subscriber is given the resulting count.
        mPrivacyStages = Collections.synchronizedMap(Common.<String, String>createMap());
        for(int i=0; i<Consts.SDK_ARRAY_AD_NETWORKS.length; i++) {
            mPrivacyStages.put(Consts.SDK_ARRAY_AD_NETWORKS[i], "uninitialzed");
        }

        mBroadcastManager = broadcastManger;
        mSubscriber = AdsSubscriber.subscribe(broadcastManger, this, mPrivacyStages.size());
        hasInitRun = false;
    }

    /**
     * Registers this object as listener on each provider, so provider events pass through
     * onPlacementEvent and onRewardReceived here. It then runs onInit at once if the subscriber
     * already reports privacy ready; otherwise handleOnInit can run it later. Needs
     * setComponentHandlers to have run first, since it iterates handlers.
     */
    public void initialize(Runnable onInit, Runnable onDestroy, GluAdsEventHandler eh)
    {
        mOnDestroy = onDestroy;
        mEventHandler = eh;
        for (IAdvertising adProvider : handlers.values()) {
            adProvider.setAdvertisingListener(this);
        }
        mOnInit = onInit;
        if(mSubscriber != null && mSubscriber.isPrivacyReady() && !hasInitRun)
        {
            mOnInit.run();
            hasInitRun = true;
        }

        // App resume and pause events become onResume and onPause, which fan out to every
        // provider; other event names are ignored.
        mGluActivityLifecycleCallbacks = new GluActivityLifecycleCallbacks(mContext, new IAction2<String, Activity>() {
            @Override
            public void apply(String event, Activity activity) {
                if("onApplicationResumed".equals(event)){
                    AdvertisingImpl.this.onResume();
                }
                else if("onApplicationPaused".equals(event)){
                    AdvertisingImpl.this.onPause();
                }
            }
        });
    }

    /**
     * Runs the stored onInit once, if initialize has stored one and it hasn't run yet; called
     * before initialize it does nothing.
     */
    public void handleOnInit()
    {
        if(mOnInit != null && !hasInitRun)
        {
            mOnInit.run();
            hasInitRun = true;
        }
    }

    public void setComponentHandlers(Map<String, IAdvertising> handlers) {
        Common.require(handlers != null, "handlers can't be null.");

        // The map is kept by reference, so the clear in destroy empties the caller's map too.
        this.handlers = handlers;
    }

    public Map<String, IAdvertising> getComponentHandlers()
    {
        return this.handlers;
    }

    /*
        * Records the privacy stage of an ad network; all stages are checked before privacy status is forwarded.
     */
    public void updatePrivacyStage(final String network, final String stage)
    {
        this.mPrivacyStages.put(network, stage);
    }

    //Records the stage and registers a handler for privacy status updates.
    public void setAdvertisingPrivacyStage(String adNetwork, String stage, IAction1<PrivacyStatus> handler)
    {
        // A handler registered here also receives every later complete privacy status, not only
        // the first.
        mPrivacyStatusUpdateHandlers.put(adNetwork, handler);
        mPrivacyStages.put(adNetwork, stage);
    }

    /*
        * Registers a handler that runs once with the first complete privacy status.
     */
    public void setInitHandler(String adNetwork, IAction1<PrivacyStatus> handler) {
        this.mInitHandlers.put(adNetwork, handler);
    }

    /*
        * Stores the user age that is added to the extras of load and show calls.
     */
    public void updateUserAge(Integer age)
    {
        this.userAge = age;
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        this.listener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(placement != null, "placement can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        // An unknown type reports not loaded instead of failing.
        return handler != null && handler.isLoaded(advertisementType, placement, extra);
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(placement != null, "placement can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            handler.load(advertisementType, placement, putIfUserAgeIsPresent(extra));
        } else {
            listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement,
                    "loadFinished", new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + "."), extra));
        }
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(placement != null, "placement can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            handler.show(advertisementType, placement, putIfUserAgeIsPresent(extra));
        } else {
            listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement,
                    "showFinished", new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + "."), extra));
        }
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String identifier, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(identifier != null, "identifier can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            handler.onAdvertisementImpression(advertisementType, identifier, extra);
        } else {
            // Unlike load and show, an unknown type throws here instead of producing an event.
            throw new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + ".");
        }
    }

    @Override
    public void onAdvertisementClick(String advertisementType, String identifier, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(identifier != null, "identifier can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            handler.onAdvertisementClick(advertisementType, identifier, extra);
        } else {
            throw new UnsupportedOperationException("Unknown advertisementType: " + advertisementType + ".");
        }
    }

    @Override
    public void destroy() {
        hasInitRun = false;
        mBroadcastManager.unsubscribe();
        this.listener.set(NullAdvertisingListener.INSTANCE);
        for (IAdvertising handler : handlers.values()){
            handler.destroy();
        }
        this.handlers.clear();
        if(mOnDestroy != null) {
            mOnDestroy.run();
        }
        mGluActivityLifecycleCallbacks.destroy();
        mGluActivityLifecycleCallbacks = null;

        mContext = null;
    }

    @Override
    public void onPause() {
        for (IAdvertising handler : handlers.values()){
            handler.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IAdvertising handler : handlers.values()){
            handler.onResume();
        }
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
        for (IAdvertising handler : handlers.values()){
            handler.setUserIdentifier(userIdentifier, extra);
        }
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
        for (IAdvertising handler : handlers.values()){
            handler.internal_setGemsData(gemsData, extra);
        }
    }

    @Override
    public void discard(String advertisementType, String identifier, Map<String, Object> extra) {
        Common.require(advertisementType != null, "advertisementType can't be null.");

        // An unknown type is ignored silently, and identifier isn't checked for null here.
        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            handler.discard(advertisementType, identifier, extra);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        // Privacy status is applied before the properties reach the providers; if the stages are
        // incomplete that step throws, and no provider receives the properties.
        if (isPrivacyPolicyUpdate(properties)) {
            updatePrivacyStatus(properties);
        }

        for (IAdvertising handler : handlers.values()) {
            handler.setCustomProperties(properties);
        }

    }

    private boolean isPrivacyPolicyUpdate(Map<String, Object> properties) {
        // Only a map holding all three of gdprApplies, ccpaApplies and underAgeUser counts as a
        // privacy update; hasConsent and ccpaOptOut are read but not required.
        return containsKey(properties, "gdprApplies") && containsKey(properties, "ccpaApplies") && containsKey(properties, "underAgeUser");
    }

    private void updatePrivacyStatus(Map<String, Object> properties) {
        Boolean gdprApplies = ConfigUtil.getBoolean(properties, "gdprApplies");
        Boolean hasConsent = ConfigUtil.getBoolean(properties, "hasConsent");
        Boolean ccpaApplies = ConfigUtil.getBoolean(properties, "ccpaApplies");
        Boolean ccpaOptOut = ConfigUtil.getBoolean(properties, "ccpaOptOut");
        Boolean underAgeUser = ConfigUtil.getBoolean(properties, "underAgeUser");

        this.internal_updatePrivacyStatus(new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser));
    }

    private boolean containsKey(Map<String, Object> properties, String key){
        return properties != null && properties.containsKey(key);
    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        Common.require(advertisementType != null, "advertisementType can't be null.");
        Common.require(placement != null, "placement can't be null.");

        IAdvertising handler = handlers.get(advertisementType);
        if (handler != null) {
            return handler.getReward(advertisementType, placement);
        }

        // Null for an unknown type.
        return null;
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
        listener.get().onCustomActionReceived(action);
    }

    @Override
    public void onPlacementEvent(PlacementEvent placementEvent) {
        // On showStarted, the network recorded by the subscriber is read and cleared, and it is
        // added to extra as servedByAdNetwork when both exist. The event handler then sees every
        // event, including those filtered out below.
        if(TextUtils.equals(placementEvent.status, "showStarted"))
        {
            String servedBy = mSubscriber.GetServedByAdNetworkAndClear();
            if(!TextUtils.isEmpty(servedBy) && placementEvent.extra != null)
            {
                placementEvent.extra.put("servedByAdNetwork", servedBy);
            }
        }
        mEventHandler.onPlacementEvent(placementEvent);

        // Events kept from the outer listener: showAttempt, singularAdRevenueReport, a banner
        // showStarted whose extra has publisher_revenue, and any event with a null placement. A
        // banner showStarted carrying publisher_revenue, for example, reaches only the event
        // handler.
        final boolean forwardToInternal = !TextUtils.equals(placementEvent.status, "showAttempt")
                && !TextUtils.equals(placementEvent.status, "singularAdRevenueReport")
                && !(TextUtils.equals(placementEvent.status, "showStarted") && TextUtils.equals(placementEvent.advertisementType, "banner") && Common.get(placementEvent.extra, "publisher_revenue") != null)
                && placementEvent.placement != null;

        if(forwardToInternal) {
            // Native ad events keep their extra data.
            if(TextUtils.equals(placementEvent.advertisementType, "nativeAd"))
            {
                listener.get().onPlacementEvent(placementEvent);
            }else
            {
                // Other types reach the outer listener as a copy without extra.
                listener.get().onPlacementEvent(dropPlacementEventExtraIfNotRequired(placementEvent));
            }
        }
    }

    @Override
    public void onRewardReceived(Reward reward) {
        // Rewards go to both the event handler and the outer listener, without filtering.
        mEventHandler.onRewardReceived(reward);
        listener.get().onRewardReceived(reward);
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
        // Each network is worth 3 points. Disabled or unsupported networks drop out of the target,
        // started scores 2, added scores 3, and uninitialzed or any other stage scores 0. Example:
        // three networks, one added, one started and one disabled, give required 9-3=6 and added
        // 3+2=5, so it throws and names the started one.
        int required = mPrivacyStages.size() * 3;
        int added = 0;
        String statusStr = "";
        for ( Map.Entry<String, String> entry : mPrivacyStages.entrySet() ) {
            String stage = entry.getValue();

            if(stage.equals("uninitialzed"))
            {
                statusStr += entry.getKey() + " uninitialzed ";
            }
            else if(stage.equals("disabled") || stage.equals("unsupported"))
            {
                required -= 3;
            }
            else if(stage.equals("started")) {
                added += 2;
                statusStr += entry.getKey() + " started ";

            }
            else if(stage.equals("added")){
                added += 3;
            }
        }

        // Equality holds only when every network that isn't disabled or unsupported is at added,
        // and any mismatch throws before a handler runs.
        if(added != required)
        {
            throw new UnsupportedOperationException("Not all privacy status have been collected: " + statusStr);
        }

        /*
            * Init handlers run only once, with the first complete privacy status.
         */
        if(mInitHandlers != null)
        {
            // The map is detached before the handlers run, so init handlers fire once even if one
            // of them triggers another update.
            Map<String, IAction1<PrivacyStatus>> tempHandlers = mInitHandlers;
            mInitHandlers = null;
            for(IAction1<PrivacyStatus> initHandler : tempHandlers.values())
            {
                initHandler.apply(privacyStatus);
            }
        }

        // Update handlers run on every complete status, after the init handlers; null entries are
        // skipped.
        for(IAction1<PrivacyStatus> onPrivacyStatusUpdate : mPrivacyStatusUpdateHandlers.values())
        {
            if(onPrivacyStatusUpdate != null) {
                onPrivacyStatusUpdate.apply(privacyStatus);
            }
        }
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> placementToRewardMapping) {
        for (IAdvertising handler : handlers.values()){
            handler.internal_updateRewardList(placementToRewardMapping);
        }
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adsFrequency) {
        for (IAdvertising handler : handlers.values()){
            handler.internal_updateAdsFrequency(adsFrequency);
        }
    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionFrequencyMapping) {
        // Only rewardedInterstitial and interstitial accept cross-promotion data; other types, and
        // types with no provider, are ignored.
        if (!TextUtils.equals(adType, "rewardedInterstitial") && !TextUtils.equals(adType, "interstitial")){
            return;
        }
        IAdvertising adProvider = handlers.get(adType);
        if (adProvider != null){
            adProvider.internal_updateCrossPromotion(adType, placementMapping, impressionFrequencyMapping);
        }
    }

    @Override
    public void internal_onNewSession() {
        for (IAdvertising handler : handlers.values()){
            handler.internal_onNewSession();
        }
    }

    private PlacementEvent dropPlacementEventExtraIfNotRequired(final PlacementEvent placementEvent)
    {
        // Returns the event itself when extra is already null; otherwise it builds a new event
        // with the same fields except extra, so the outer listener never receives the provider's
        // extra map.
        if(placementEvent.extra == null) return placementEvent;

        return new PlacementEvent(placementEvent.advertisementType, placementEvent.placement, placementEvent.status, placementEvent.error, null, placementEvent.textureInfo);
    }

    private Map<String, Object> putIfUserAgeIsPresent(Map<String, Object> extra)
    {
        // With a non-negative age, builds a new map holding a copy of extra plus keyword_age and
        // leaves the caller's map untouched; age 25 gives "m_age:25", with Locale.ENGLISH keeping
        // the digits ASCII. A null or negative age returns extra as it is, possibly null.
        if(userAge != null && userAge>=0)
        {
            Map<String, Object> newMap = Common.createMap();
            if(extra != null) newMap.putAll(extra);
            newMap.put("keyword_age", String.format(Locale.ENGLISH, "m_age:%d", userAge));
            return newMap;
        }

        return extra;
    }
}
