/*
 * Serves Anzu native ads through the IAdvertising interface by forwarding load, show, discard,
 * pause and resume to static GluAdsNativeBridge methods. Each call passes the handle from
 * GluAdsNativeBridge.getNativeData(). The constructor must first run initNativeAdImpl through
 * reflection and rethrows on failure, so an instance only exists after that call succeeds.
 * setAdvertisingListener wraps the caller's listener so every placement event is reported as a
 * native ad from Anzu. The remaining interface methods do nothing or return fixed values.
 */
package csdk.gluads;

import android.app.Activity;
import android.util.Log;

import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

public class EAAnzuNativeAdManager implements IAdvertising {

    final private Activity mActivity;
    /**
     * Holds the wrapper last handed to the bridge; each call to setAdvertisingListener replaces
     * it.
     */
    private NativeAdListener mListener;
    private boolean mDebug;
    /**
     * Looked up by name at construction; the getMethod call below requires it to expose a static
     * initNativeAdImpl(long, boolean, String).
     */
    static String bridgeClassName = "csdk.gluads.GluAdsNativeBridge";

    private void log(String s) {
        if (mDebug) {
            Log.d("[GluAds][Anzu][EAAnzuNativeAdManager] ", s);
        }
    }

    EAAnzuNativeAdManager(
        final Callable<Activity> activityGetter,
        boolean debug,
        final String companyURLScheme
    ) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        mActivity = Common.call(activityGetter);
        // Must be set before the first log call, or the "constructor" line would never be printed.
        mDebug = debug;
        log("constructor");
        try {
            Class<?> clazz = Class.forName(bridgeClassName);
            Method method = clazz.getMethod("initNativeAdImpl", long.class, boolean.class, String.class);
            method.invoke(null, GluAdsNativeBridge.getNativeData(), debug, companyURLScheme);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets EAAnzu.createNativeAdManager catch the failure and return null
            // instead of a half-initialized manager.
            throw e;
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customSettings) {
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> options) {
        // Logs options as JSON; show below logs them with toString instead.
        log("load: " + placement + " " + (options!=null?JsonUtil.toJson(options):""));
        GluAdsNativeBridge.loadNativeAd(GluAdsNativeBridge.getNativeData(), placement, JsonUtil.toJson(options));
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> options) {
        log("show: " +  " " + placement + " " + (options!=null?options.toString():""));
        GluAdsNativeBridge.showNativeAd(GluAdsNativeBridge.getNativeData(), placement, JsonUtil.toJson(options));
    }

    @Override
    public void destroy() {
        log("destroy");
        // Ends the whole Anzu SDK through EAAnzu, which skips the native destroy if the init never
        // set isAnzuAvailable.
        EAAnzu.destroyAnzu();
    }

    @Override
    public void onPause() {
        log("onPause");
        GluAdsNativeBridge.pauseAnzu(GluAdsNativeBridge.getNativeData());
    }

    @Override
    public void onResume() {
        log("onResume");
        GluAdsNativeBridge.resumeAnzu(GluAdsNativeBridge.getNativeData());
    }

    @Override
    public void discard(String advertisementType, String placement, Map<String, Object> options){
        log("discard");
        // Only the placement is sent; advertisementType and options are ignored.
        GluAdsNativeBridge.discardNativeAd(GluAdsNativeBridge.getNativeData(), placement);
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener iAdvertisingListener) {
        log("setAdvertisingListener");
        mListener = new NativeAdListener(iAdvertisingListener);
        GluAdsNativeBridge.setListener(GluAdsNativeBridge.getNativeData(), mListener);
    }

    /**
     * Rewrites placement events before passing them on; custom actions and rewards go through
     * unchanged.
     */
    private class NativeAdListener implements IAdvertisingListener {
        private IAdvertisingListener mListener;

        NativeAdListener(IAdvertisingListener listener) {
            mListener = listener;
        }

        @Override
        public void onCustomActionReceived(CustomAction customAction) {
            mListener.onCustomActionReceived(customAction);
        }

        @Override
        public void onPlacementEvent(PlacementEvent placementEvent) {
            // Builds a fresh map so the incoming event's extras are not modified, and a null extra
            // still yields a usable map.
            Map<String, Object> mutabeMap = Common.createMap();
            if(placementEvent.extra!=null){
                mutabeMap.putAll(placementEvent.extra);
            }
            // Put after putAll so it overrides any incoming value; for example, extras
            // {mediationNetwork: "x", foo: 1} become {mediationNetwork: "anzu", foo: 1}.
            mutabeMap.put(Consts.MEDIATION_NETWORK, Consts.SDK_ANZU);
            // The ad type is forced to nativeAd whatever the bridge reported; placement, status,
            // error and textureInfo are copied.
            PlacementEvent event = new PlacementEvent(Consts.ADVERTISEMENT_TYPE_NATIVE_AD, placementEvent.placement, placementEvent.status, placementEvent.error, mutabeMap, placementEvent.textureInfo);
            mListener.onPlacementEvent(event);
        }

        @Override
        public void onRewardReceived(Reward reward) {
            mListener.onRewardReceived(reward);
        }
    }

    @Override
    public boolean isLoaded(String advertisementType, String placementName, Map<String, Object> extra){
        // Reports loaded for every placement and type, without asking the bridge.
        return true;
    }

    /**
     * This and the methods below keep no state and forward nothing to the bridge.
     */
    @Override
    public void setUserIdentifier(String s, Map<String,Object> settings){
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String placementName, Map<String, Object> impressionData) {
    }

    @Override
    public void onAdvertisementClick(String advertisementType, String placementName, Map<String, Object> impressionData) {
    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        // Rewards are never returned here; any arrive only through onRewardReceived.
        return null;
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> gemsEnv) {
    }

    @Override
    public void internal_onNewSession() {
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adsFrequency){
    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> options, Map<String, Object> crossPromoSettings) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
    }
}
