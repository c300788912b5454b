/*
 * Links a native advertising library to the Java IAdvertising layer. The constructor records the
 * native handle and the current activity. createGluAds builds the advertising object with an
 * activity getter that asks native code, and setAdvertisingListener routes that object's callbacks
 * back to native code through this bridge. The callbacks and the getter read the handle under the
 * instance lock, and destroy zeroes it, so later callbacks are dropped. The remaining native
 * methods expose further ad SDK controls.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import csdk.gluads.util.Common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

public class GluAdsNativeBridge implements IAdvertisingListener {

    public GluAdsNativeBridge(long nativeData, String bridgeVersion) {
        // The bridge version string must equal the compiled-in one exactly; otherwise construction
        // fails with a RuntimeException before any field is set.
        if (!TextUtils.equals("7.3.0-37391b5", bridgeVersion))
            throw new RuntimeException("Bridge library is mismatched");

        // The activity is looked up before the handle is stored, and it is held weakly so the
        // bridge does not keep it alive.
        mLastActivity = new WeakReference<>(getCurrentActivity(nativeData));
        this.mNativeData = nativeData;
    }

    /**
     * 解除所有持有的 C++ 引用。
     */
    public void destroy() {
        synchronized (this) {
            // The handle is swapped to 0 under the lock before native destroy runs. A second
            // destroy call therefore does nothing, and every callback that takes the lock
            // afterwards sees 0 and skips its native call.
            long nativeData = mNativeData;
            mNativeData = 0;
            if (nativeData != 0) {
                destroy(nativeData);
            }
        }
    }

    /**
     * 获取 GluAds 所持有的 nativeData
     */
    public static long getNativeData() {
        // Returns 0 once destroy has run or before any bridge has been constructed.
        return mNativeData;
    }

    public IAdvertising createGluAds(String jsonConfig, Map<String, Object> runtimeConfig) {
        // The advertising code calls this getter later. While the handle is live, it asks native
        // code for the current activity and caches it. After destroy, it falls back to the last
        // cached activity, which may be null if that activity has been collected.
        Callable<Activity> activityGetter = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                synchronized (GluAdsNativeBridge.this) {
                    if (mNativeData == 0)
                        return mLastActivity.get();

                    Activity activity = getCurrentActivity(mNativeData);
                    mLastActivity = new WeakReference<>(activity);
                    return activity;
                }
            }
        };
        // Kept so that setAdvertisingListener can attach this bridge to the same object.
        mAdvertising = new GluAdsFactory().createAdvertising(activityGetter, Common.emptyToNull(jsonConfig), runtimeConfig);
        return mAdvertising;
    }

    public void setAdvertisingListener() {
        // Must follow createGluAds; until then mAdvertising is null and this throws a
        // NullPointerException.
        mAdvertising.setAdvertisingListener(this);
    }

    private IAdvertising mAdvertising;

    /**
     * Refreshed on each getter call while the handle is live, and read only after destroy.
     */
    private WeakReference<Activity> mLastActivity;

    /**
     * 0 means there is no native side; every callback and the activity getter check for it before
     * calling native code.
     */
    private static long mNativeData;

    /// region IAdvertisingListener
    @Override
    public void onCustomActionReceived(CustomAction action) {
        synchronized (this) {
            if (mNativeData != 0) {
                // Only the action name reaches native code; the extra map is not passed on.
                onCustomActionReceived(mNativeData, action.action);
            }
        }
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        synchronized (this) {
            if (mNativeData != 0) {
                // The Throwable reaches native code only as its message string, or as null when
                // the event has no error; the other fields and the texture handle pass through
                // unchanged.
                onPlacementEvent(mNativeData, event.advertisementType, event.placement, event.status, event.error != null ? event.error.getMessage() : null, event.extra, event.textureInfo);
            }
        }
    }

    @Override
    public void onRewardReceived(Reward reward) {
        synchronized (this) {
            if (mNativeData != 0) {
                // The reward fields are forwarded in this order, with amount as a plain int.
                onRewardReceived(mNativeData, reward.identifier, reward.advertisementType, reward.item, reward.amount, reward.placement);
            }
        }
    }
    /// endregion

    /// region native methods
    private native static Activity getCurrentActivity(long nativeData);

    private native static void destroy(long nativeData);

    private native static void onCustomActionReceived(long nativeData, String action);

    private native static void onPlacementEvent(long nativeData, String advertisementType, String placement, String status, String errmsg, Map<String, Object> extra, long textureInfo);

    private native static void onRewardReceived(long nativeData, String identifier, String advertisementType, String item, int amount, String placement);

    public static native void disableCallTracking();

    public native static void setListener(long nativeData, IAdvertisingListener listener);

    public native static void loadNativeAd(long nativeData, String placementId, String mode);

    public native static void showNativeAd(long nativeData, String placementId, String mode);

    public native static void discardNativeAd(long nativeData,String placementId);

    public native static void initNativeAdImpl(long nativeData, boolean predownload, String adSenseChannel);

    public native static void initNativeAdImplBidStack(long nativeData, boolean autoLoad, int retries, int expireInSec, boolean autoShow, boolean overlay, int offsetX, int offsetY);

    public native static void insertNativeAdMappingBidStack(long nativeData, String unitid, String placementId);

    public native static void initBidStackSDK(String appid, long nativeData, int tmax, boolean test);

    public native static void destroyBidStackSDK(long nativeData);

    public native static void setPrivacyStatesBidStack(long nativeData, boolean USPrivacyEnable, boolean USPrivacyApplies, boolean COPPAEnable, boolean canCollect, boolean canTarget);

    public native static void initAnzuSDK(String api, String pkg, boolean antisense, boolean flexiblefmt, boolean omsdk, boolean sign, boolean useiab, boolean testmode);

    public native static void destroyAnzuSDK();

    public native static void resumeAnzu(long nativeData);

    public native static void pauseAnzu(long nativeData);
    /// endregion
}
