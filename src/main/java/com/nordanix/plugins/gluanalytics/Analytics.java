/*
 * Fans analytics calls out to a list of IAnalytics backends, calling each one in the order of the
 * iterable given to the constructor. Parameter queries go instead to a separate
 * IAnalyticsParametersGetter, and the string getters turn null into "". A GluFirebase instance
 * created in the constructor receives the revision ID, the virtual-currency events and the
 * internal_firebase* and internal_logFirebaseEvent calls. The expected order is construct, then
 * init, then destroy. init initialises the backends, subscribes to the event bus when one is
 * given, and maps application resume and pause onto onResume and onPause. destroy empties the
 * backend list, so later forwarded calls reach no backend and the perf queries fall back to their
 * defaults.
 */
package com.nordanix.plugins.gluanalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.kvstore.StringStore;
import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.EventBus;
import com.nordanix.plugins.gluanalytics.util.GluActivityLifecycleCallbacks;
import com.nordanix.plugins.gluanalytics.util.IAction2;
import com.nordanix.plugins.gluanalytics.util.Subscriber;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Analytics implements IAnalytics, IAnalyticsParametersGetter {

    private final YLogger mLog = YLogger.create(getClass());
    private final IAnalyticsParametersGetter mGetter;
    /**
     * A private copy of the constructor's backends, so the caller's iterable is read only once;
     * destroy clears it.
     */
    private final Collection<IAnalytics> mAnalytics;
    private final EventBus mEventBus;
    /**
     * A random key made once per instance and used both to subscribe in init and to unsubscribe in
     * destroy.
     */
    private final UUID mSubscriberKey;

    private Application mContext;

    private Subscriber mSubscriber;
    private GluActivityLifecycleCallbacks mActivityLifeCycleCallbacks;
    private GluFirebase mGluFirebase;

    public Analytics(Iterable<IAnalytics> analytics, IAnalyticsParametersGetter getter, EventBus eventBus, Context context) {

        mEventBus = eventBus;
        // The context must be an Application, or the constructor throws ClassCastException;
        // destroy sets the field to null.
        mContext = (Application) context;

        mAnalytics = new ArrayList<IAnalytics>();
        for (IAnalytics ans : analytics) {
            mAnalytics.add(ans);
        }
        mGetter = getter;

        mSubscriberKey = UUID.randomUUID();

        // Init Firebase Analytics
        mGluFirebase = new GluFirebase(context);
    }

    @Override
    public void init(final IAnalyticsCallback listener) {
        // Backends are initialised before the bus subscription is made and before lifecycle
        // callbacks are registered.
        for (IAnalytics ans : mAnalytics) {
            ans.init(listener);
        }
        // A null event bus is allowed: no subscription is made and mSubscriber stays null.
        if (mEventBus != null) {
            mSubscriber = AnalyticsSubscriber.subscribe(mEventBus, mSubscriberKey, this);
        }

        // Register lifecycle listener
        mActivityLifeCycleCallbacks = new GluActivityLifecycleCallbacks(mContext, new IAction2<String, Activity>() {
            @Override
            public void apply(String event, Activity activity) {
                mLog.i("ACTIVITY", "event", event);
                // Lifecycle event names other than these two are only logged.
                if ("onApplicationResumed".equals(event))
                    onResume();
                else if ("onApplicationPaused".equals(event))
                    onPause();
            }
        });

    }

    @Override
    public void destroy() {
        // Unsubscribing comes first, so no bus event is forwarded while backends are being paused
        // and destroyed.
        if (mEventBus != null)
            mEventBus.unsubscribe(mSubscriberKey);
        // Each backend gets onPause before its destroy call.
        doPause(mAnalytics);

        for (IAnalytics ans : mAnalytics) {
            ans.destroy();
        }
        // Once the list is empty, the forwarding methods loop over nothing, getGluAnalytics
        // returns null and getGeoLocation returns null.
        mAnalytics.clear();
        StringStore.destroy();
        mActivityLifeCycleCallbacks.destroy();
        mContext = null;
    }

    @Override
    public void onResume() {
        for (IAnalytics ans : mAnalytics) {
            ans.onResume();
        }
    }

    @Override
    public void onPause() {
        doPause(mAnalytics);
    }

    @Override
    public void perfSampleStart(String categoryName, int type, Map<String, ?> options) {
        for (IAnalytics ans : mAnalytics) {
            ans.perfSampleStart(categoryName, type, options);
        }
    }

    @Override
    public void perfSampleEnd(String categoryName, Map<String, ?> values) {
        for (IAnalytics ans : mAnalytics) {
            ans.perfSampleEnd(categoryName, values);
        }
    }

    /**
     * Returns the first backend that is a GluAnalytics instance, or null when none is in the list.
     */
    private IAnalytics getGluAnalytics() {
        for (IAnalytics ans : mAnalytics) {
            if (ans instanceof GluAnalytics)
                return ans;
        }
        return null;
    }

    @Override
    public PerfMeasure perfGetValues() {
        // Without a GluAnalytics backend (kill switch, or after destroy()) nothing is sampled.
        final IAnalytics gluAnalytics = getGluAnalytics();
        return (gluAnalytics != null) ? gluAnalytics.perfGetValues() : new PerfMeasure();
    }

    @Override
    public boolean perfSampleAction(String categoryName, int actionType) {
        final IAnalytics gluAnalytics = getGluAnalytics();
        // Returns false when no GluAnalytics backend is present; otherwise returns that backend's
        // answer.
        return (gluAnalytics != null) && gluAnalytics.perfSampleAction(categoryName, actionType);
    }

    @Override
    public void logEvent(
            String eventName, String gameMode, String gameLevel, String simChallengeId,
            Long track, Long seq, Map<String, ?> extra) {
        doLogEvent(eventName, gameMode, gameLevel, simChallengeId, track, seq, extra);
    }

    @Override
    public void internal_logCpuEvent(Map<String, ?> extra) {
        doLogCpuEvent(extra);
    }

    @Override
    public void internal_logEvent(final String eventName, final String gameMode, final String gameLevel, final String simChallengeId, final Long track, final Long seq, final Map<String, ?> extra) {
        internal_doLogEvent(eventName, gameMode, gameLevel, simChallengeId, track, seq, extra);
    }

    @Override
    public void internal_logEvent_adImpression(final String eventName, final String gameMode, final String gameLevel, final String simChallengeId, final BigDecimal track, final Long seq, final Map<String, ?> extra) {
        // Because track is a BigDecimal, this picks the BigDecimal overload of doLogEvent, which
        // calls internal_logEvent_adImpression on each backend, not logEvent.
        doLogEvent(eventName, gameMode, gameLevel, simChallengeId, track, seq, extra);
    }

    @Override
    public GeoLocation getGeoLocation() {
        // The first non-null location in list order wins, and later backends are not asked; if
        // every backend returns null, the result is null.
        GeoLocation geo = null;
        for (IAnalytics ans : mAnalytics) {
            geo = ans.getGeoLocation();
            if (geo != null)
                return geo;
        }
        return null;
    }

    @Override
    public void internal_updatePSValue(final String uid, final boolean isDeviceValue, final String name, final String mapKey, final String type, final String value, final String updateType, final String requestID) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_updatePSValue(uid, isDeviceValue, name, mapKey, type, value, updateType, requestID);
        }
    }

    @Override
    public void internal_pinpointAttribute(String key, String value, String userID, Map<String, Object> jsonMap) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_pinpointAttribute(key, value, userID, jsonMap);
        }
    }

    @Override
    public void internal_addGluIdentity(String key, String gluId) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_addGluIdentity(key, gluId);
        }
    }

    @Override
    public void internal_crossPromoLink(String sourceBundleIdentifier, String userId) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_crossPromoLink(sourceBundleIdentifier, userId);
        }
    }

    @Override
    public void internal_setRevID(String revID, String platform, boolean synced) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_setRevID(revID, platform, synced);
        }
        // Firebase is told after all backends, and it receives only revID; platform and synced go
        // to the backends alone.
        mGluFirebase.internal_SetRevID(revID);
    }

    @Override
    public void internal_trackRevenueInUsd(double revenue, String currency, final String trxId, final String loc, Map<String, ?> opts) {
        for (IAnalytics ans : mAnalytics) {
            // currency, trxId and loc pass through Common.emptyToNull for each backend, while
            // revenue and opts pass through unchanged.
            ans.internal_trackRevenueInUsd(revenue, Common.emptyToNull(currency), Common.emptyToNull(trxId), Common.emptyToNull(loc), opts);
        }
    }

    @Override
    public void internal_perfEvent(String prod, final String level, final String mode, final String stage, final String misc, Map<String, Object> objs) {
        for (IAnalytics ans : mAnalytics) {
            ans.internal_perfEvent(prod, level, mode, stage, misc, objs);
        }
    }

    public void logInAppPurchaseInUsd(double price, String currency, String itemName,
            String itemType, String receipt, long hcBalance, long scBalance,
            long secondsInSession, Map<String, ?> params) {

        // Delegates to AnalyticsHelper with this facade as the first argument; unlike the currency
        // methods, no Firebase event is sent here.
        AnalyticsHelper.logInAppPurchaseInUsd(this, price, currency, itemName,
                itemType, receipt, hcBalance, scBalance, secondsInSession, params);
    }

    public void logInAppPurchaseInCents(long price, String currency, String itemName,
            String itemType, String receipt, long hcBalance, long scBalance,
            long secondsInSession, Map<String, ?> params) {

        AnalyticsHelper.logInAppPurchaseInCents(this, price, currency, itemName,
                itemType, receipt, hcBalance, scBalance, secondsInSession, params);
    }

    public void logTutorialStepCompleted(String step, long stepNumber, String tutorialId,
            long secondsInSession, Map<String, ?> params) {

        AnalyticsHelper.logTutorialStepCompleted(this, step, stepNumber, tutorialId,
                secondsInSession, params);
    }

    public void logMissionStarted(String missionId, String missionType, String missionTier,
            long hcBalance, long scBalance, long secondsInSession, Map<String, ?> params) {

        AnalyticsHelper.logMissionStarted(this, missionId, missionType, missionTier,
                hcBalance, scBalance, secondsInSession, params);
    }

    public void logMissionFailed(String reason, String missionId, String missionType,
            String missionTier, long hcBalance, long scBalance, long secondsInSession,
            Map<String, ?> params) {

        AnalyticsHelper.logMissionFailed(this, reason, missionId, missionType, missionTier,
                hcBalance, scBalance, secondsInSession, params);
    }

    public void logMissionCompleted(String missionId, String missionType, String missionTier,
            long hcBalance, long scBalance, long secondsInSession, Map<String, ?> params) {

        AnalyticsHelper.logMissionCompleted(this, missionId, missionType, missionTier,
                hcBalance, scBalance, secondsInSession, params);
    }

    public void logCurrencySink(long quantity, String currency, String item, String itemCategory,
            String missionId, String missionType, String missionTier,
            long hcBalance, long scBalance, long secondsInSession, Map<String, ?> params) {

        AnalyticsHelper.logCurrencySink(this, quantity, currency, item, itemCategory, missionId,
                missionType, missionTier, hcBalance, scBalance, secondsInSession, params);

        // Firebase receives a spend event only when both currency and item are non-empty; the
        // backends above receive the event in every case.
        if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(item)) {
            // Example: quantity 50, currency "gems" and item "sword" send spend_virtual_currency
            // with virtual_currency_name "gems", item_name "sword" and value 50.
            HashMap<String, Object> firebaseParams = new HashMap<>();
            firebaseParams.put("virtual_currency_name", currency);
            // The item is sent as Firebase "item_name"; missionId itself is not passed to
            // Firebase.
            firebaseParams.put("item_name", item);
            // quantity is a long, so it is stored boxed as a Long in the parameter map.
            firebaseParams.put("value", quantity);
            internal_logFirebaseEvent("spend_virtual_currency", firebaseParams);
        }
    }

    public void logCurrencySource(long quantity, String currency, String source,
            String sourceType, String missionId, String missionType, String missionTier,
            long hcBalance, long scBalance, long secondsInSession, Map<String, ?> params) {

        // The backends get the event through AnalyticsHelper whether or not currency is empty.
        AnalyticsHelper.logCurrencySource(this, quantity, currency, source,
                sourceType, missionId, missionType, missionTier,
                hcBalance, scBalance, secondsInSession, params);

        // Unlike the sink event, only the currency must be non-empty here; the source is not sent
        // to Firebase.
        if (!TextUtils.isEmpty(currency)) {
            // Example: quantity 20 and currency "coins" send earn_virtual_currency with
            // virtual_currency_name "coins" and value 20.
            HashMap<String, Object> firebaseParams = new HashMap<>();
            firebaseParams.put("virtual_currency_name", currency);
            firebaseParams.put("value", quantity);
            internal_logFirebaseEvent("earn_virtual_currency", firebaseParams);
        }
    }

    public void logAdvertisementOpportunity(String placementName, String rewardItem, long rewardAmount,
            boolean missed, Map<String, ?> params) {

        // Ad opportunities reach AnalyticsHelper only; no Firebase event is built.
        AnalyticsHelper.logAdvertisementOpportunity(this, placementName, rewardItem, rewardAmount, missed, params);
    }

    @Override
    public void setUserIdentifier(String userId) {
        // The user ID is forwarded to each backend; GluFirebase is not given it here.
        for (IAnalytics ans : mAnalytics) {
            ans.setUserIdentifier(userId);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> props) {
        for (IAnalytics ans : mAnalytics) {
            ans.setCustomProperties(props);
        }
    }

    @Override
    public Map<String, Object> getCustomProperties() {
        // Returned exactly as the getter gives it, with no null-to-empty step, unlike the string
        // getters below.
        return mGetter.getCustomProperties();
    }

    @Override
    public String getAnalyticsDeviceIdentifier() {
        // A null from the getter becomes "", so these string getters never return null; for
        // example, an unset device identifier comes back as "".
        String s = mGetter.getAnalyticsDeviceIdentifier();
        return s == null ? "" : s;
    }

    @Override
    public String getAnalyticsApplicationName() {
        String s = mGetter.getAnalyticsApplicationName();
        return s == null ? "" : s;
    }

    @Override
    public String getAnalyticsEnvironment() {
        String s = mGetter.getAnalyticsEnvironment();
        return s == null ? "" : s;
    }

    @Override
    public String getRevenueIdentifier() {
        String s = mGetter.getRevenueIdentifier();
        return s == null ? "" : s;
    }

    @Override
    public String getSessionIdentifier() {
        String s = mGetter.getSessionIdentifier();
        return s == null ? "" : s;
    }

    /**
     * Static and given the list explicitly; onPause and destroy both use it, so destroy pauses
     * each backend the same way a pause does.
     */
    private static void doPause(Iterable<IAnalytics> analytics) {
        for (IAnalytics ans : analytics) {
            ans.onPause();
        }
    }

    private void doLogEvent(
            String eventName, String gameMode, String gameLevel, String simChallengeId,
            Long track, Long seq, Map<String, ?> extra) {

        // Only gameMode, gameLevel and simChallengeId go through Common.emptyToNull; eventName,
        // track, seq and extra reach each backend unchanged.
        for (IAnalytics analytics : mAnalytics) {
            analytics.logEvent(eventName,
                    Common.emptyToNull(gameMode), Common.emptyToNull(gameLevel), Common.emptyToNull(simChallengeId),
                    track, seq, extra);
        }
    }

    private void internal_doLogEvent(
            String eventName, String gameMode, String gameLevel, String simChallengeId,
            Long track, Long seq, Map<String, ?> extra) {

        // Same per-backend steps as doLogEvent, but calls internal_logEvent, so public and
        // internal events stay on separate backend methods.
        for (IAnalytics analytics : mAnalytics) {
            analytics.internal_logEvent(eventName,
                    Common.emptyToNull(gameMode), Common.emptyToNull(gameLevel), Common.emptyToNull(simChallengeId),
                    track, seq, extra);
        }
    }

    private void doLogCpuEvent(Map<String, ?> extra) {
        for (IAnalytics analytics : mAnalytics) {
            analytics.internal_logCpuEvent(extra);
        }
    }

    /**
     * Java picks this overload over the Long one by the static type of track, and only
     * internal_logEvent_adImpression reaches it.
     */
    private void doLogEvent(
            String eventName, String gameMode, String gameLevel, String simChallengeId,
            BigDecimal track, Long seq, Map<String, ?> extra) {

        for (IAnalytics analytics : mAnalytics) {
            analytics.internal_logEvent_adImpression(eventName,
                    Common.emptyToNull(gameMode), Common.emptyToNull(gameLevel), Common.emptyToNull(simChallengeId),
                    track, seq, extra);
        }
    }

    // Firebase stuff

    public void internal_firebaseInitialize(Map<String, Object> params, IAnalyticsCallback callback) {
        // These Firebase methods go only to GluFirebase; the backend list is not involved.
        mGluFirebase.initialize(params, callback);
    }

    public void internal_firebaseUpdateUnderAgeUserStatus(boolean isUnderage) {
        mGluFirebase.updateUnderAgeUserStatus(isUnderage);
    }

    public void internal_firebaseAllowPersonalizedAds(boolean allow) {
        mGluFirebase.allowPersonalizedAds(allow);
    }

    public void internal_logFirebaseEvent(String eventName, Map<String, Object> params) {
        // The same path logCurrencySink and logCurrencySource use for their Firebase events.
        mGluFirebase.logEvent(eventName, params);
    }

    @Override
    public void shortcircuitEATargetedMarketingOff() {
        // Forwarded to each backend only; GluFirebase is not called.
        for (IAnalytics ans : mAnalytics) {
            ans.shortcircuitEATargetedMarketingOff();
        }
    }

    @Override
    public void userAgedUp() {
        for (IAnalytics ans : mAnalytics) {
            // Each backend is told in list order; after destroy the list is empty and the call has
            // no effect.
            ans.userAgedUp();
        }
    }

    @Override
    public void setEATargetedMarketing(boolean value) {
        for (IAnalytics ans : mAnalytics) {
            ans.setEATargetedMarketing(value);
        }
    }
}
