/*
 * Adapts the Tapjoy offer wall to the IAdvertising interface without preloading: isLoaded always
 * answers true and load does nothing, so all work happens in show. show checks in turn that Tapjoy
 * is connected, that the placement maps to a Tapjoy id, and that a user id has been stored through
 * setUserIdentifier or internal_setGemsData. It then shows the loading screen, sets the Tapjoy
 * user id and, once that succeeds, requests placement content. A per-show TapjoyListener turns
 * Tapjoy callbacks into placement events on the current listener. Every failure path goes through
 * onOfferWallShowFailed, which dismisses the loading screen and reports the error.
 */
package csdk.gluads.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import csdk.gluads.GemsDataUtil;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class TapjoyOfferWallManager implements IAdvertising, TapjoyConnectState.Listener {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Starts as the null-object listener, so Tapjoy callbacks can call get() without a null check;
     * setAdvertisingListener and destroy swap it atomically.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);

    private final Activity mActivity;

    private final Context mApplicationContext;

    /**
     * Maps the caller's placement name to a Tapjoy placement id; the constructor copies entries
     * in, so later edits to the caller's map have no effect.
     */
    private final Map<String, String> mPlacementToPlacementId = Common.createMap();

    /**
     * Used only when the placement name is absent from the mapping.
     */
    private final String mDefaultPlacementId;

    private final LoadingScreen mLoadingScreen;

    /**
     * Attached to showStarted and showFinished events to tag them with the network; clicked events
     * carry null instead.
     */
    private final Map<String, Object> mExtra;

    /**
     * Null means no user id is known, and show then refuses to run.
     */
    private final AtomicReference<String> mUserIdentifier;

    /**
     * A new instance is created for each show, bound to the caller's placement name rather than
     * the Tapjoy id, and that name goes into every event it emits.
     */
    private class TapjoyListener implements TJPlacementListener {

        private final String mPlacement;

        public TapjoyListener(final String placement) {
            mPlacement = placement;
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // we will use onContentReady
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            // A failed content request is reported in the same way as a failed show.
            onOfferWallShowFailed(mPlacement, new Exception(tjError.message));
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            if (tjPlacement.isContentAvailable()) {
                // If the loading screen was set up but is no longer showing (onPause dismisses
                // it), the content is not displayed and the show is reported as finished instead.
                if (mLoadingScreen.isInitialized() && !mLoadingScreen.isShowing()) {
                    onContentDismiss(tjPlacement);
                } else {
                    tjPlacement.showContent();
                }
            } else {
                // Missing content is routed through onRequestFailure, so it also becomes a failed
                // show; the code 0 is built locally.
                onRequestFailure(tjPlacement, new TJError(0, "Content is not available for " + tjPlacement.getName()));
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            // The loading screen stays up from show until Tapjoy content is actually on screen.
            mLoadingScreen.dismiss();
            mListener.get().onPlacementEvent(
                    new PlacementEvent("offerWall", mPlacement, "showStarted", null, mExtra));
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            mListener.get().onPlacementEvent(
                    new PlacementEvent("offerWall", mPlacement, "showFinished", null, mExtra));
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            mListener.get().onPlacementEvent(
                    new PlacementEvent("offerWall", mPlacement, "clicked", null, null));
        }
    }

    /**
     * activityGetter is invoked immediately through Common.call; a checked exception from it is
     * rethrown wrapped in a RuntimeException, so construction fails if the activity can't be
     * obtained.
     */
    public TapjoyOfferWallManager(final Callable<Activity> activityGetter,
                                  final Map<String, String> placementMapping,
                                  final String defaultPlacementId,
                                  final LoadingScreen loadingScreen) {
        mPlacementToPlacementId.putAll(placementMapping);
        mDefaultPlacementId = defaultPlacementId;
        mLoadingScreen = loadingScreen;

        mExtra = Common.createMap();
        mExtra.put("mediationNetwork", "tapjoy");
        mUserIdentifier = new AtomicReference<>(null);

        mActivity = Common.call(activityGetter);
        mApplicationContext = mActivity.getApplicationContext();
    }

    @Override
    public void onConnectStateChange(final boolean isConnecting) {
        mLog.d("OFFER_WALL", "l", "tapjoy",
                "Tapjoy is connecting", isConnecting);
    }

    @Override
    public boolean isLoaded(final String advertisementType,
                            final String placement,
                            final Map<String, Object> extra) {
        // always reported as loaded; content is requested on show
        return true;
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
        // nothing to preload
    }

    @Override
    public void show(String advertisementType, final String placement, Map<String, Object> extra) {
        mLog.d("OFFER_WALL.SHOW", "l", "tapjoy", "placement", placement);
        // The default applies only when the placement key is absent; a key mapped explicitly to
        // null yields null. For example, {"main": null} with default "X" gives null, and show
        // fails with "No mapping for main".
        final String placementId = Common.get(mPlacementToPlacementId, placement, mDefaultPlacementId);
        // The checks run in a fixed order (connection, then mapping, then user id), and each
        // failure emits showStarted with its error.
        if (!Tapjoy.isConnected()) {
            onOfferWallShowFailed(placement, new Exception("Tapjoy is not connected."));
        } else if (TextUtils.isEmpty(placementId)) {
            onOfferWallShowFailed(placement, new IllegalArgumentException("No mapping for " + placement));
        } else {
            final String userId = mUserIdentifier.get();
            if (TextUtils.isEmpty(userId)) {
                onOfferWallShowFailed(placement, new IllegalArgumentException("UserId is empty."));
            } else {
                // Show the loading screen before changing the userId
                Common.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingScreen.show();
                    }
                });
                // The stored id is pushed to Tapjoy on every show, so the most recent
                // setUserIdentifier value always applies.
                Tapjoy.setUserID(userId, new TJSetUserIDListener() {
                    @Override
                    public void onSetUserIDSuccess() {
                        // The activity is set before the placement is created, and content is
                        // requested only after the local "tapjoy" broadcast has been sent.
                        Tapjoy.setActivity(mActivity);
                        TJPlacement offerWallPlacement = Tapjoy.getPlacement(placementId, new TapjoyListener(placement));
                        AdvertisingUtil.broadcastNetworkIntent(mApplicationContext, "tapjoy");
                        offerWallPlacement.requestContent();
                    }

                    @Override
                    public void onSetUserIDFailure(String error) {
                        mLoadingScreen.dismiss();

                        onOfferWallShowFailed(placement, new IllegalArgumentException("Set UserId failed: " + error));
                    }
                });
            }
        }
    }

    @Override
    public void discard(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    @Override
    public void onAdvertisementClick(String advertisementType, String identifier, Map<String, Object> extra) {

    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        return null;
    }

    /**
     * An empty id is normalised to null, so show treats empty and missing ids the same way.
     */
    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
        mLog.d("OFFER_WALL.UPDATE.USER_ID", "l", "tapjoy", "userId", userIdentifier);
        if (TextUtils.isEmpty(userIdentifier)) {
            mUserIdentifier.set(null);
        } else {
            mUserIdentifier.set(userIdentifier);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {

    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        // A null listener is replaced by the null object, keeping the get() calls in callbacks
        // valid.
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void destroy() {
        // Ends the Tapjoy session and dismisses the loading screen, then detaches the listener so
        // later callbacks go nowhere.
        onPause();
        mListener.set(NullAdvertisingListener.INSTANCE);
        onConnectStateChange(false);
    }

    @Override
    public void onPause() {
        // Dismissing here makes onContentReady skip showing any content that arrives after the
        // pause.
        mLoadingScreen.dismiss();
        if (Tapjoy.isConnected()) {
            Tapjoy.endSession();
        }
    }

    @Override
    public void onResume() {
        if (Tapjoy.isConnected()) {
            // Starts a session only when connected, mirroring endSession in onPause.
            Tapjoy.startSession();
        }
    }

    @Override
    public void internal_onNewSession() {

    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus data) {

    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
        mLog.d("OFFER_WALL.UPDATE.GEMSDATA", "l", "tapjoy", "gemsData", gemsData);
        // The Base64 form of the gems data replaces any user id set earlier.
        setUserIdentifier(GemsDataUtil.base64Encode(gemsData), null);
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> config) {

    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> config) {

    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionMapping) {

    }

    /**
     * Failures are reported as a showStarted event that carries a non-null exception, not as a
     * separate failure event; the loading screen is always dismissed first.
     */
    private void onOfferWallShowFailed(final String placement, final Exception e) {
        mLoadingScreen.dismiss();
        mLog.e("OFFER_WALL.SHOW.ERROR", "l", "tapjoy", "placement", placement, "e", e);
        mListener.get().onPlacementEvent(
                new PlacementEvent("offerWall", placement, "showStarted", e, mExtra));
    }

}
