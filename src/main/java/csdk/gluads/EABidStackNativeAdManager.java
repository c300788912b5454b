/*
 * Presents the native bid-stack ad pipeline through the IAdvertising interface. Construction does
 * the real work: it measures the display, initialises the native ad implementation and registers
 * each placement mapping. Loading and showing happen on the native side, so isLoaded always
 * reports true, getReward returns null and most other interface methods do nothing. Events come
 * back through a wrapper listener registered with the native bridge, which tags every placement
 * event as a native ad from this network before passing it on.
 */
package csdk.gluads;

import android.app.Activity;
import android.util.DisplayMetrics;

import csdk.gluads.util.Common;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;

public class EABidStackNativeAdManager implements IAdvertising {

    /**
     * Wrapper handed to the native bridge; replaced on each setAdvertisingListener call.
     */
    private NativeAdListener mListener;


    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        // The wrapper, not the caller's listener, is given to the native side so placement events
        // can be rewritten before delivery.
        mListener = new NativeAdListener(listener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), mListener);
    }

    @Override
    public boolean isLoaded(String type, String placement, Map<String, Object> extra) {
        // Readiness is not tracked here; every type and placement is reported as loaded.
        return true;
    }

    @Override
    public void internal_onNewSession() {}

    @Override
    public void load(String type, String placement, Map<String, Object> extra) {
    }

    @Override
    public void show(String type, String placement, Map<String, Object> extra) {

    }

    @Override
    public void destroy() {
        // Shuts down the whole native SDK, not just this manager's placements.
        EABidStack.destroyBidStack();
    }

    @Override
    public void onAdvertisementClick(String type, String placement, Map<String, Object> extra) {}

    @Override
    public void onAdvertisementImpression(String type, String placement, Map<String, Object> extra) {}

    @Override
    public void discard(String type, String placement, Map<String, Object> extra) {}

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {

    }

    @Override
    public void setUserIdentifier(String userId, Map<String, Object> extra) {

    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {

    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionMapping) {

    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {

    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> configFrequency) {

    }

    @Override
    public Reward getReward(String type, String placement) {
        return null;
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {

    }

    /**
     * Native init runs first, then every placement mapping is inserted as a key and value pair.
     * Any exception is printed and rethrown, and createNativeAdManager turns it into a null
     * manager.
     */
    EABidStackNativeAdManager( final Callable<Activity> activityGetter, Map<String, String>  nativePlacementMapping, boolean debugMode, int  logArgs, int meshMaxQuads, boolean enableProcessor, boolean enableLogic) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        try {
            // These metrics are filled from the activity's display when one is available; otherwise
            // the width and height passed on are the DisplayMetrics defaults.
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = null;
            try {
                activity = activityGetter.call();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            GluAdsNativeBridge.initNativeAdImplBidStack(GluAdsNativeBridge.getNativeData(), debugMode, logArgs, meshMaxQuads, enableProcessor, enableLogic, metrics.widthPixels, metrics.heightPixels);
            // An empty mapping registers no placements; a null mapping throws here and aborts
            // construction.
            for (Map.Entry<String, String> cfg : nativePlacementMapping.entrySet()) {
                GluAdsNativeBridge.insertNativeAdMappingBidStack(GluAdsNativeBridge.getNativeData(), cfg.getKey(), cfg.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Passes custom actions and rewards through unchanged; only placement events are rewritten.
     */
    private class NativeAdListener implements IAdvertisingListener {

        private IAdvertisingListener mListener;

        NativeAdListener(IAdvertisingListener listener) {
            mListener = listener;
        }

        @Override
        public void onCustomActionReceived(CustomAction action) {
            mListener.onCustomActionReceived(action);

        }

        @Override
        public void onPlacementEvent(PlacementEvent event) {

            // A fresh map is built so the incoming event's extra map is never modified; a null
            // extra is treated as empty.
            Map<String, Object> extra = Common.createMap();
            if (event.extra != null) {
                extra.putAll(event.extra);
            }
            // Set after copying, so it overrides any mediationNetwork value the event already
            // carried.
            extra.put("mediationNetwork", "bidStack");
            // Rebuild the event with its type fixed to "nativeAd"
            PlacementEvent newEvent = new PlacementEvent("nativeAd", event.placement, event.status, event.error, extra, event.textureInfo);
            mListener.onPlacementEvent(newEvent);
        }

        @Override
        public void onRewardReceived(Reward reward) {
            mListener.onRewardReceived(reward);
        }
    }


}
