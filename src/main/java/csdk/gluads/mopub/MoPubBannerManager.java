/*
 * Shows MoPub banner ads for named placements and reports their lifecycle to an
 * IAdvertisingListener as PlacementEvent objects. show resolves a placement to an ad unit id, then
 * on the UI thread tears down any earlier banner and builds a new MoPubView inside a full-screen
 * RelativeLayout, positioned by the "bannerSlot" extra. The inner BannerAdListener reports load
 * failures and clicks. A click sets mClicked so that the next onResume reports "showFinished". A
 * global impression listener, registered in the constructor and removed in destroy, forwards
 * impression data only for the ad unit of the currently showing placement. mShowingPlacement is
 * the shared state across all of these: it holds a non-empty value only while a banner is showing.
 */
package csdk.gluads.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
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
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MoPubBannerManager implements IAdvertising {

    /**
     * Fallback ad unit id, used both when show resolves a placement and when impressions are
     * matched to the showing placement.
     */
    private final String mDefaultAdId;
    /**
     * Size built once from the constructor's int and passed to every loadAd call.
     */
    private final MoPubView.MoPubAdSize mDefaultBannerHeight;
    private final Context mApplicationContext;
    private final Activity mActivity;
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Settings objects handed to every MoPubView through setLocalExtras, under the keys set in the
     * constructor.
     */
    private final Map<String, Object> mLocalExtras;
    private final DebugSettings mDebugSettings;
    /**
     * Attached to every placement event this class sends; impression events copy it and then add
     * the impression fields.
     */
    private final Map<String, Object> mSdkExtra;
    private final boolean mShouldSendImpressionData;
    /**
     * Starts as null, is set in show, and is reset to "" on discard, on load failure and after a
     * click finishes; TextUtils.isEmpty treats both null and "" as nothing showing.
     */
    private final AtomicReference<String> mShowingPlacement;

    /**
     * Never holds null, so callbacks can call get().onPlacementEvent without a check.
     */
    private final AtomicReference<IAdvertisingListener> mListener =
            new AtomicReference<>(NullAdvertisingListener.INSTANCE);

    private final Map<String, String> mPlacementToAdUnitId = Common.createMap();
    private ImpressionListener mImpressionListener;
    /**
     * Created and destroyed on the UI thread, but show also reads it on the calling thread in its
     * already-showing guard.
     */
    private MoPubView mBanner;
    private RelativeLayout mLayout;
    /**
     * Set by a banner click and cleared in onResume after "showFinished" is sent.
     */
    private AtomicBoolean mClicked;

    public MoPubBannerManager(
            Callable<Activity> activityProvider,
            Map<String, String> placementToAdUnitId,
            String defaultAdId, int bannerHeight,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            CustomSettings customSettings,
            boolean shouldSendImpressionData
    ) {
        mPlacementToAdUnitId.putAll(placementToAdUnitId);
        mDefaultAdId = defaultAdId;
        mDefaultBannerHeight = MoPubView.MoPubAdSize.valueOf(bannerHeight);
        // The provider is called twice: once for the application context used to build views, and
        // once for the activity that receives the layout.
        mApplicationContext = Common.call(activityProvider).getApplicationContext();
        mActivity = Common.call(activityProvider);

        //setting up local extras
        mLocalExtras = Common.createMap();
        mLocalExtras.put("kill-switch", killSwitch);
        mLocalExtras.put("debug-settings", debugSettings);
        mLocalExtras.put("custom-settings", customSettings);
        mDebugSettings = debugSettings;
        mSdkExtra = Common.createMap();
        mSdkExtra.put("mediationNetwork", "moPub");

        mShouldSendImpressionData = shouldSendImpressionData;
        mShowingPlacement = new AtomicReference<>();

        mImpressionListener = new MoPubImpressionListener();
        // Registers with the process-wide emitter; destroy removes this same instance.
        ImpressionsEmitter.addListener(mImpressionListener);
        mClicked = new AtomicBoolean(false);
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        // A null listener is replaced by the no-op instance so that mListener always has a target.
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void setUserIdentifier(@Nullable String userIdentifier, @Nullable Map<String, Object> extra) {

    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Reward> rewardMap) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void internal_setGemsData(@Nullable String id, @Nullable Map<String, Object> data) {
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> data) {
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {

    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // A click followed by the app returning to the foreground is treated as the end of the
        // show. The event carries the placement recorded at show time, and then both the placement
        // and the flag are cleared.
        if (mClicked.get()) {
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            mShowingPlacement.get(),
                            "showFinished",
                            null,
                            mSdkExtra
                    )
            );
            mShowingPlacement.set("");
            mClicked.set(false);
        }
    }

    @Override
    public void destroy() {
        mClicked = null;
        // Swapped before teardown so that banner callbacks arriving later go to the no-op
        // listener.
        mListener.set(NullAdvertisingListener.INSTANCE);
        ImpressionsEmitter.removeListener(mImpressionListener);
        mImpressionListener = null;
        // View teardown is posted to the UI thread because the banner and layout are views.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                destroyBannerAndLayout();
            }
        });
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        // Always reports loaded, because banners are fetched inside show and load only logs.
        return true;
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        // Cleared immediately on the calling thread, so impression forwarding stops before the
        // posted teardown runs.
        mShowingPlacement.set("");
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                destroyBannerAndLayout();
                mLog.d("BANNER.DISCARD", "l", "moPub");
                AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "discard banner");
            }
        });
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extra) {
        // Banners cannot be preloaded here; the call only logs and shows a debug toast.
        mLog.d("BANNER.LOAD.NOT_SUPPORTED", "n", placement, "l", "moPub");
        AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "load banner not supported");
    }

    @Override
    public void show(@NonNull String adType, @NonNull final String placement,
                     @Nullable final Map<String, Object> extra) {

        // Rejects the call only when a banner object exists and a placement is recorded. After a
        // failure the placement is "", so a new show proceeds and replaces the old banner.
        if (mBanner != null && !TextUtils.isEmpty(mShowingPlacement.get())) {
            final IllegalStateException error = new IllegalStateException("Banner ad is already showing. Please discard before calling show.");

            mLog.e("BANNER.SHOW.ERROR", "n", placement, "l", "moPub", "e", error);
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner error");
            return;
        }

        // An unmapped placement such as "menu" falls back to mDefaultAdId. If that is empty too,
        // the next check reports an error.
        final String adUnitID = Common.get(mPlacementToAdUnitId, placement, mDefaultAdId);

        if (TextUtils.isEmpty(adUnitID)) {
            final IllegalArgumentException error = new IllegalArgumentException("No mapping for " + placement + ".");

            mLog.e("BANNER.SHOW.ERROR", "n", placement, "l", "moPub", "e", error);

            // A missing mapping is reported as a "showStarted" event carrying the exception, with
            // no view work done.
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            placement,
                            "showStarted",
                            error, mSdkExtra
                    ));
            return;
        }

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier banner and layout so that only one banner is attached at a
                // time.
                destroyBannerAndLayout();
                mShowingPlacement.set(placement);
                mBanner = new MoPubView(mApplicationContext);
                mBanner.setAdUnitId(adUnitID);
                mBanner.setBannerAdListener(new BannerAdListener(placement));
                // Keywords are optional; an absent or empty value leaves the MoPubView's keywords
                // unset.
                final String keywords = Common.get(extra, "keywords");

                if (!TextUtils.isEmpty(keywords)) {
                    mBanner.setKeywords(keywords);
                }

                mBanner.setLocalExtras(mLocalExtras);
                // Loading starts before the view is attached. Results arrive through
                // BannerAdListener.
                mBanner.loadAd(mDefaultBannerHeight);

                // A missing "bannerSlot" defaults to "top"; empty or unrecognised values also map
                // to slot 1.
                String slot = ConfigUtil.getString(extra, "bannerSlot", "top");

                // Slot index for prepLayout: 1 = top, 3 = center, 5 = bottom
                if (TextUtils.isEmpty(slot)) {
                    prepLayout(1);
                } else if (slot.equalsIgnoreCase("top")) {
                    prepLayout(1);
                } else if (slot.equalsIgnoreCase("center")) {
                    prepLayout(3);
                } else if (slot.equalsIgnoreCase("bottom")) {
                    prepLayout(5);
                } else {
                    prepLayout(1);
                }
                AdapterUtil.broadcastNetworkIntent(mApplicationContext, "moPub");
                // The layout fills the whole content area, and its gravity places the banner
                // inside it.
                mLayout.addView(mBanner);
                mActivity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        return null;
    }

    // Creates the RelativeLayout container (or detaches the existing one from its parent)
    // and sets its gravity from the slot index (0..6: top-left .. bottom-right).
    private void prepLayout(int slotIndex) {
        // Within show, destroyBannerAndLayout has just set mLayout to null, so a new layout is
        // created. The else branch detaches a layout that is still attached so it can be re-added.
        if (mLayout == null) {
            mLayout = new RelativeLayout(mApplicationContext);
        } else {
            final ViewParent layoutParent = mLayout.getParent();

            if (layoutParent instanceof ViewGroup) {
                ((ViewGroup) layoutParent).removeView(mLayout);
            }
        }

        // A slot outside 0..6 leaves both parts at 0, giving no gravity flags.
        int topBottomGravity = 0;
        int rightGravity = 0;

        switch (slotIndex) {
            case 0:
                topBottomGravity = Gravity.TOP;
                rightGravity = Gravity.LEFT;
                break;
            case 1:
                topBottomGravity = Gravity.TOP;
                rightGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                topBottomGravity = Gravity.TOP;
                rightGravity = Gravity.RIGHT;
                break;
            case 3:
                topBottomGravity = Gravity.CENTER_VERTICAL;
                rightGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 4:
                topBottomGravity = Gravity.BOTTOM;
                rightGravity = Gravity.LEFT;
                break;
            case 5:
                topBottomGravity = Gravity.BOTTOM;
                rightGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                topBottomGravity = Gravity.BOTTOM;
                rightGravity = Gravity.RIGHT;
                break;
        }

        // For example, slot 5 combines CENTER_HORIZONTAL with BOTTOM, which centres the banner
        // along the bottom edge.
        mLayout.setGravity(rightGravity | topBottomGravity);
    }


    /**
     * The null checks make a second call do nothing. The layout is hidden and emptied before the
     * reference is dropped.
     */
    private void destroyBannerAndLayout() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }

        if (mLayout != null) {
            mLayout.removeAllViews();
            mLayout.setVisibility(View.GONE);
            mLayout = null;
        }
    }

    /**
     * Each instance captures the placement it was created for, so its events name that placement
     * rather than whatever is showing now.
     */
    private class BannerAdListener implements MoPubView.BannerAdListener {

        private final String mPlacement;

        BannerAdListener(String placement) {
            mPlacement = placement;
        }

        @Override
        public void onBannerLoaded(final MoPubView banner) {

        }


        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // Clearing the placement stops impression forwarding and lets the next show pass its
            // already-showing guard.
            mShowingPlacement.set("");
            // The event carries the MoPub error code's text inside a generic exception.
            final Exception error = new Exception("Failed to show ad: " + errorCode.toString());

            mLog.e("BANNER.SHOW.ERROR", "n", mPlacement, "l", "moPub", "e", error);
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner error");
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            mPlacement,
                            "showStarted",
                            error, mSdkExtra
                    ));
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            // A click produces two events in order: a successful "showStarted" and then "clicked".
            mLog.d("BANNER.SHOW.OK", "n", mPlacement, "l", "moPub");
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "show banner ad");
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            mPlacement,
                            "showStarted",
                            null, mSdkExtra
                    ));

            mLog.d("BANNER.CLICK", "n", mPlacement, "l", "moPub");
            AdapterUtil.showDebugMessage(mDebugSettings.isToastEnabled, mApplicationContext, "banner click");
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            mPlacement,
                            "clicked",
                            null, mSdkExtra
                    ));
            // Read by onResume, which sends "showFinished" once the user comes back.
            mClicked.set(true);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }
    }

    private class MoPubImpressionListener implements ImpressionListener {
        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
            // Impressions are forwarded only when sending is enabled, data is present, a
            // placement is currently showing and the ad unit is the showing banner's.
            if (!mShouldSendImpressionData || impressionData == null || TextUtils.isEmpty(mShowingPlacement.get())) {
                return;
            }
            // The ad unit is resolved the same way show resolves it. For example, if the showing
            // placement "menu" is unmapped, only impressions for mDefaultAdId are forwarded.
            if (!adUnitId.equals(Common.get(mPlacementToAdUnitId, mShowingPlacement.get(), mDefaultAdId))) {
                return;
            }
            Map<String, Object> map = Common.createMap();
            map.putAll(mSdkExtra);
            // Impression fields are added after the SDK extras, so an impression key with the same
            // name overwrites the extra's value.
            Map<String, Object> impressionMap = JsonUtil.toMap(impressionData.getJsonRepresentation());
            mLog.d("BANNER.IMPRESSION.DATA", "n", mShowingPlacement.get(), "d", impressionMap);
            map.putAll(impressionMap);

            // Impression data goes out as a successful "showStarted" event for the placement
            // showing at that moment.
            mListener.get().onPlacementEvent(
                    new PlacementEvent(
                            "banner",
                            mShowingPlacement.get(),
                            "showStarted",
                            null,
                            map
                    ));
        }
    }
}
