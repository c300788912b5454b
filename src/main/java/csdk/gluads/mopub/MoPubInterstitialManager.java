/*
 * Adapts MoPub interstitial ads to the IAdvertising interface by mapping each placement to an ad
 * unit id, falling back to a default, and keeping at most one MoPubInterstitial per ad unit. load
 * and show post their work to the UI thread: load builds an interstitial with a
 * LoadInterstitialAdListener, and show swaps in a ShowInterstitialAdListener before displaying it.
 * A load result is reported to every placement that joined the in-flight load through
 * mLoadingPlacements. All outcomes reach the current IAdvertisingListener as PlacementEvents
 * carrying mExtra. When impression data is enabled, showStarted moves from onInterstitialShown to
 * the global ImpressionsEmitter callback so it can carry impression fields.
 */
package csdk.gluads.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.KillSwitch;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MoPubInterstitialManager implements IAdvertising {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Supplies the current Activity on demand. It is read once in the constructor for the
     * application context and again for each new interstitial, because MoPubInterstitial is built
     * from an Activity.
     */
    private final Callable<Activity> mActivityGetter;
    private final Context mApplicationContext;

    /**
     * Filled once from the caller's map at construction, so only the entries present then are used
     * for lookups.
     */
    private final Map<String, String> mPlacementToAdUnitId;
    /**
     * Ad unit used for any placement missing from mPlacementToAdUnitId; if it is empty as well,
     * load reports an error instead of loading.
     */
    private final String mDefaultAdId;

    /** AdUnitId -> Interstitial */
    private final Map<String, MoPubInterstitial> mInterstitials;
    /**
     * Handed to every new interstitial through setLocalExtras, carrying the kill switch, debug
     * settings and custom settings under fixed keys.
     */
    private final Map<String, Object> mLocalExtras;
    /**
     * Extra attached to every PlacementEvent; onShowStarted copies it before adding impression
     * fields so this shared map stays unchanged.
     */
    private final Map<String, Object> mExtra;
    /**
     * Starts as the null listener and is reset to it on destroy and whenever null is passed, so
     * mListener.get() never yields null through the shown setters.
     */
    private final AtomicReference<IAdvertisingListener> mListener
        = new AtomicReference<>(NullAdvertisingListener.INSTANCE);

    /**
     * Registered with the global ImpressionsEmitter in the constructor and removed and cleared in
     * destroy.
     */
    @Nullable
    private ImpressionListener mImpressionListener;
    /**
     * When true, showStarted is sent from the impression callback instead of onInterstitialShown,
     * so each show reports it through only one of the two paths.
     */
    private boolean mShouldSendImpressionData;

    /**
     * Set by a successful show call and cleared when the ad fails, is clicked or is dismissed;
     * impression callbacks are ignored while it is false.
     */
    private AtomicBoolean mShowingAd;
    /**
     * Placement currently on screen, reset to "" rather than null; onShowStarted treats an empty
     * value as nothing to report.
     */
    private AtomicReference<String> mShowingPlacement;
    /**
     * Ad unit ids with a load in flight, kept in a concurrent set because it is written from load
     * and from SDK callbacks.
     */
    private Set<String> mLoadingAdUnitID;
    /** AdUnitId -> placements waiting on the load in flight for that ad unit */
    private final Map<String, Set<String>> mLoadingPlacements = new ConcurrentHashMap<>();
    /**
     * Interstitial currently on screen; load and the show listener check it so an interstitial is
     * not destroyed while it is displayed.
     */
    private final AtomicReference<MoPubInterstitial> mShownInterstitial = new AtomicReference<>();

    public MoPubInterstitialManager(
        Callable<Activity> activityGetter,
        Map<String, String> placementToAdUnitId,
        String defaultAdId,
        KillSwitch killSwitch,
        DebugSettings debugSettings,
        CustomSettings customSettings,
        boolean shouldSendImpressionData) {

        mActivityGetter = activityGetter;
        // The getter is called here once; the application context is kept for the network
        // broadcast in show.
        mApplicationContext = Common.call(activityGetter).getApplicationContext();

        mPlacementToAdUnitId = Common.createMap();
        mPlacementToAdUnitId.putAll(placementToAdUnitId);

        mDefaultAdId = defaultAdId;

        mInterstitials = new ConcurrentHashMap<>();

        mLocalExtras = Common.createMap();
        mLocalExtras.put("kill-switch", killSwitch);
        mLocalExtras.put("debug-settings", debugSettings);
        mLocalExtras.put("custom-settings", customSettings);

        mExtra = Common.createMap();
        mExtra.put("mediationNetwork", "moPub");

        mShouldSendImpressionData = shouldSendImpressionData;
        mShowingAd = new AtomicBoolean(false);
        mShowingPlacement = new AtomicReference<>();

        mLoadingAdUnitID = Collections.newSetFromMap(new ConcurrentHashMap<>());

        mImpressionListener = new MoPubImpressionListener();
        // Registration is global to the emitter, so destroy must run to remove this listener.
        ImpressionsEmitter.addListener(mImpressionListener);
    }


    /// ///////////////////////////////////////////////////////////////////////////////////////////
    ///  IAdvertising
    /// ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {

        // Guards a null placement at runtime despite the annotation, answering not loaded.
        if (placement == null) {

            return false;

        } else {

            // Unknown placements fall back to mDefaultAdId; for example, an unmapped placement
            // "levelEnd" is checked against the default ad unit's interstitial.
            String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);
            MoPubInterstitial interstitial = mInterstitials.get(adUnitId);

            // Only a ready interstitial counts, so one still loading or one whose load failed
            // answers false.
            return interstitial != null && interstitial.isReady();
        }
    }

    @Override
    public void load(@NonNull String adType, @NonNull final String placement, @Nullable final Map<String, Object> extra) {

        // Resolved on the calling thread so a missing mapping is reported at once, without a
        // UI-thread hop.
        final String adUnitID = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);

        // TextUtils.isEmpty also covers null, so an unmapped placement with a null default ends
        // here.
        if (TextUtils.isEmpty(adUnitID)) {

            IllegalArgumentException e = new IllegalArgumentException("No mapping for " + placement + ".");

            mLog.e("INTERSTITIAL.LOAD.ERROR", "n", placement, "l", "moPub", "e", e);
            // The error travels as a loadStarted event carrying the exception, and no loadFinished
            // follows it.
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadStarted", e, mExtra));

        } else {

            // Map changes and interstitial creation happen inside this UI-thread task, the same
            // thread that show and destroy use.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    MoPubInterstitial interstitial = mInterstitials.get(adUnitID);

                    if (interstitial != null) {

                        // A load for this ad unit is already in flight. Starting another would
                        // replace its interstitial, so this placement joins the pending load and
                        // its listener reports loadFinished to every joined placement.
                        if (mLoadingAdUnitID.contains(adUnitID)) {

                            // Still loading; the load listener will report the result.
                            Set<String> placements = mLoadingPlacements.get(adUnitID);
                            // add returns false for a placement that is already waiting, so
                            // repeating load for the same placement sends no second loadStarted.
                            if (placements != null && placements.add(placement)) {
                                mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadStarted", null, mExtra));
                            }
                            return;

                        } else if (interstitial.isReady()) {

                            // Already loaded: loadFinished is reported immediately, with no
                            // loadStarted before it and no new request.
                            mLog.d("INTERSTITIAL.LOAD.OK", "n", placement, "l", "moPub");
                            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadFinished", null, mExtra));
                            return;

                        } else {

                            // An interstitial that is neither loading nor ready is stale. It is
                            // removed from the map before a fresh one takes its slot, and
                            // destroyed now unless it is on screen; then it is destroyed when it
                            // closes.
                            mInterstitials.remove(adUnitID);
                            if (interstitial != mShownInterstitial.get()) {
                                interstitial.destroy();
                            }
                        }
                    }

                    // A fresh instance bound to the Activity current at load time.
                    interstitial = new MoPubInterstitial(Common.call(mActivityGetter), adUnitID);
                    interstitial.setLocalExtras(mLocalExtras);

                    String keywords = Common.get(extra, "keywords");

                    if (!TextUtils.isEmpty(keywords)) {

                        interstitial.setKeywords(keywords);
                    }

                    // The listener keeps the ad unit and the first placement, while takePlacements
                    // reports to every placement that joined later.
                    interstitial.setInterstitialAdListener(new LoadInterstitialAdListener(adUnitID, placement));

                    // The interstitial, its loading flag and its waiting set are all recorded
                    // before interstitial.load(), so any callback from that load finds them in
                    // place.
                    mInterstitials.put(adUnitID, interstitial);

                    mLoadingAdUnitID.add(adUnitID);
                    Set<String> placements = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    placements.add(placement);
                    mLoadingPlacements.put(adUnitID, placements);
                    // Sent before load is called, so the listener sees loadStarted before any
                    // loadFinished for this placement.
                    mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadStarted", null, mExtra));
                    interstitial.load();
                }
            });
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull final String placement, @Nullable Map<String, Object> extra) {

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                // Uses the same lookup as isLoaded, so a placement is shown only when isLoaded
                // would answer true on the UI thread.
                String adUnitId = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);
                MoPubInterstitial interstitial = mInterstitials.get(adUnitId);

                if (interstitial != null && interstitial.isReady()) {

                    // The showing state is set before show so an impression callback during
                    // display finds the placement.
                    mShowingAd.set(true);
                    mShowingPlacement.set(placement);

                    AdapterUtil.broadcastNetworkIntent(mApplicationContext, "moPub");
                    // Replaces the load listener, so later callbacks from this interstitial reach
                    // the show-phase handler for this placement.
                    interstitial.setInterstitialAdListener(new ShowInterstitialAdListener(placement));
                    // Recorded before show so a load for the same ad unit during display removes
                    // this interstitial from the map without destroying it.
                    mShownInterstitial.set(interstitial);
                    interstitial.show();

                } else {

                    // Not loaded or not ready: the failure is sent as showStarted carrying the
                    // exception, and nothing else is reported.
                    IllegalStateException e = new IllegalStateException("Not ready");

                    mLog.e("INTERSTITIAL.SHOW.ERROR", "n", placement, "l", "moPub", "e", e);
                    mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "showStarted", e, mExtra));
                }
            }
        });
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {

    }

    @Override public void setCustomProperties(@Nullable Map<String, Object> customProperties) {}
    @Override public void setUserIdentifier(@Nullable String identifier, @Nullable Map<String, Object> extra) {}
    @Override public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }
    @Override public void destroy() {

        // The listener is reset first so callbacks arriving during teardown are dropped.
        mListener.set(NullAdvertisingListener.INSTANCE);

        ImpressionsEmitter.removeListener(mImpressionListener);
        mImpressionListener = null;

        // Destruction runs on the UI thread, in the same order as pending load and show tasks.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                for (MoPubInterstitial interstitial : mInterstitials.values()) {

                    interstitial.destroy();
                }
                mInterstitials.clear();
            }
        });
    }
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {}
    @Override public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {}
    @Override public void internal_setGemsData(@Nullable String gemsId, @Nullable Map<String, Object> gemsData) {}
    @Override public void internal_updateAdsFrequency(@NonNull Map<String, Object> adsFrequency) {}
    @Override public void internal_updateRewardList(@NonNull Map<String, Reward> rewards) {}
    @Override public @Nullable Reward getReward(@NonNull String adType, @NonNull String placement) {return null;}
    @Override public void internal_updatePrivacyStatus(PrivacyStatus status) {}


    private class ShowInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        private final String mPlacement;

        public ShowInterstitialAdListener(String placement) {

            mPlacement = placement;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            // compareAndSet clears the slot only if this is still the shown interstitial. It is
            // destroyed only if a later load has already taken it out of the map; for example, if
            // load ran during display, found it not ready and skipped destroying it, then
            // destruction happens here.
            if (mShownInterstitial.compareAndSet(interstitial, null) && !mInterstitials.containsValue(interstitial)) {
                interstitial.destroy();
            }
            // The showing state is cleared so later impression callbacks are ignored.
            mShowingAd.set(false);
            mShowingPlacement.set("");

            // The message carries the SDK error code as text.
            Exception e = new Exception("Failed to show ad: " + errorCode.toString());

            mLog.d("INTERSTITIAL.SHOW.START", "n", mPlacement, "l", "moPub");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "showFinished", e, mExtra));
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // With impression data enabled, MoPubImpressionListener sends showStarted instead, so
            // skipping here avoids a duplicate.
            if(mShouldSendImpressionData) {
                return;
            }
            onShowStarted(mPlacement, null);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {

            // A click also clears the showing state, so impression callbacks after a click send no
            // showStarted.
            mShowingAd.set(false);
            mShowingPlacement.set("");

            mLog.d("INTERSTITIAL.CLICK", "n", mPlacement, "l", "moPub");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "clicked", null, mExtra));
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            // The same cleanup as in the failure path: destroy only if this was the shown
            // interstitial and load has already replaced it in the map.
            if (mShownInterstitial.compareAndSet(interstitial, null) && !mInterstitials.containsValue(interstitial)) {
                interstitial.destroy();
            }
            mShowingAd.set(false);
            mShowingPlacement.set("");

            mLog.d("INTERSTITIAL.DISMISS", "n", mPlacement, "l", "moPub");
            mListener.get().onPlacementEvent(new PlacementEvent("interstitial", mPlacement, "showFinished", null, mExtra));
        }
    }

    private class LoadInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        private final String mAdUnitID;
        private final String mPlacement;

        public LoadInterstitialAdListener(String id, String placement) {

            mAdUnitID = id;
            mPlacement = placement;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            mLog.d("INTERSTITIAL.LOAD.OK", "n", mPlacement, "l", "moPub");
            // Cleared before the results are sent, so a load call made from the listener sees a
            // ready interstitial instead of joining a finished load.
            mLoadingAdUnitID.remove(mAdUnitID);
            // Every placement that joined gets loadFinished; for example, if A starts the load and
            // B joins, both receive it from this one callback.
            for (String placement : takePlacements()) {
                mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadFinished", null, mExtra));
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            Exception e = new Exception("Failed to load ad: " + errorCode.toString());

            mLog.e("INTERSTITIAL.LOAD.ERROR", "n", mPlacement, "l", "moPub", "e", e);
            mLoadingAdUnitID.remove(mAdUnitID);
            // The failed interstitial stays in the map but not ready, so the next load removes it
            // and creates a fresh one.
            for (String placement : takePlacements()) {
                mListener.get().onPlacementEvent(new PlacementEvent("interstitial", placement, "loadFinished", e, mExtra));
            }
        }

        @Override public void onInterstitialShown(MoPubInterstitial interstitial) {}
        @Override public void onInterstitialClicked(MoPubInterstitial interstitial) {}
        @Override public void onInterstitialDismissed(MoPubInterstitial interstitial) {}

        private Set<String> takePlacements() {
            Set<String> placements = mLoadingPlacements.remove(mAdUnitID);
            // Falls back to the placement that started the load when the waiting set has already
            // been taken.
            return placements != null ? placements : Collections.singleton(mPlacement);
        }
    }

    private void onShowStarted(String showingPlacement, @Nullable Map<String, Object> impressionData) {

        // An empty or null placement, as after a reset, suppresses the event.
        if(TextUtils.isEmpty(showingPlacement)) {
            return;
        }

        // A new map for each event keeps mExtra unchanged while impression fields are added.
        Map<String, Object> eventExtra = Common.createMap();
        eventExtra.putAll(mExtra);

        if (impressionData != null) {

            mLog.d("INTERSTITIAL.IMPRESSION.DATA", "n", showingPlacement, "d", impressionData);
            // putAll overwrites any mExtra key that the impression data also contains.
            eventExtra.putAll(impressionData);
        }

        mLog.d("INTERSTITIAL.SHOW.START", "n", showingPlacement, "l", "moPub");
        mListener.get().onPlacementEvent(new PlacementEvent("interstitial", showingPlacement, "showStarted", null, eventExtra));
    }

    /**
     * Receives impressions from the global emitter and turns them into showStarted events only
     * while an ad from this manager is on screen.
     */
    private class MoPubImpressionListener implements ImpressionListener {

        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {

            // Note: adUnitId is not the placement; the placement being shown is tracked separately.
            if (!mShowingAd.get() || !mShouldSendImpressionData) {

                return;
            }

            if (impressionData == null) {

                // Missing impression data still reports showStarted, just without the extra
                // fields.
                onShowStarted(mShowingPlacement.get(), null);

            } else {

                // The SDK's JSON representation is converted to a map so its fields merge into the
                // event extra.
                onShowStarted(mShowingPlacement.get(), JsonUtil.toMap(impressionData.getJsonRepresentation()));
            }
        }
    }
}
