/*
 * Wires the native bid-stack library into the ads system. A static block tries to load the native
 * library when the class loads and records success in a flag that gates every public entry point
 * that starts or builds something. initBidStack reports the network's privacy state, then
 * registers an init handler that starts the native SDK only when the advertising implementation
 * invokes it. createNativeAdManager reads placement and tuning settings and builds the native ad
 * manager, returning null instead of throwing. destroyBidStack tears the native SDK down through
 * the shared native data handle.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EABidStack {
    /**
     * True only after the native library loaded without error; it stays false on any failure, so
     * later calls take the disabled path.
     */
    static boolean bidStackIsAvailable;

    static {
        try {
            System.loadLibrary("bidstack-cpp-sdk");
            bidStackIsAvailable = true;
        } catch (UnsatisfiedLinkError e) {
            // A missing or incompatible native library lands here; the failure is logged and the
            // class keeps working in disabled mode.
            log("Failed loading library bidstack-cpp-sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both conditions must hold: a non-empty apiKey in the SDK config and the "bidStack" flag in
     * the disabled section not set to true.
     */
    private static boolean canInitBidstack(Map<String, Object> usersConfig) {
       String apiKey = ConfigUtil.getString(ConfigUtil.configSdk(usersConfig), "bidStack.apiKey");
       if (TextUtils.isEmpty(apiKey)) {
           return false;
       }

        return !ConfigUtil.getBoolean(GluAdsFactory.configDisabled(usersConfig), "bidStack");
    }

    private static void log(String message) {
        Log.d("GluAds: EABidStack:", message);
    }

    public static Future<?> initBidStack(final Callable<Activity> activityGetter, Map<String, Object> usersConfig, final CustomSettings settings, final boolean debugMode, final PrivacyStatus initialPrivacyStatus, final AdvertisingImpl advImpl) {
        Activity activity = Common.call(activityGetter);

        // Both refusal paths broadcast a "disabled" privacy state before returning the disabled
        // future, so listeners hear about the network even when it never starts.
        if (!bidStackIsAvailable) {
            log("initBidStack failedL: BidStack is not available!");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,"bidStack", "disabled", null, advImpl);
            return GluAdsFactory.disabledFuture();
        }
        Map<String, Object> disabled = GluAdsFactory.configDisabled(usersConfig);
        Map<String, Object> sdkConfig = ConfigUtil.configSdk(usersConfig);
        final String apiKey = ConfigUtil.getString(sdkConfig, "bidStack.apiKey");

        if (!canInitBidstack(usersConfig)) {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,"bidStack", "disabled", null, advImpl);
            return GluAdsFactory.disabledFuture();
        }

        // The callback forwards each privacy status it receives to the native side as five flags:
        // GDPR applies, consent, under-age user, CCPA applies and CCPA opt-out.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity,"bidStack", "added", new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyStatus) {
                GluAdsNativeBridge.setPrivacyStatesBidStack(GluAdsNativeBridge.getNativeData(), privacyStatus.gdprApplies, privacyStatus.hasConsent, privacyStatus.underAgeUser, privacyStatus.ccpaApplies, privacyStatus.ccpaOptOut);
            }
        }, advImpl);


        final int updatesPerSecond = ConfigUtil.getInteger(sdkConfig, "bidStack.updatesPerSecond", 5);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final boolean sandBoxMode = ConfigUtil.getBoolean(sdkConfig, "bidStack.enableSandBoxMode", false);

        // The native SDK is not started here; the handler is stored under "bidStack" and runs only
        // when advImpl calls it, passing the captured key, 5 updates per second unless configured,
        // and sandbox mode off unless enabled.
        advImpl.setInitHandler("bidStack", new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus s) {
                log("initBidStack: initializing BidStack SDK");
                GluAdsNativeBridge.initBidStackSDK(apiKey, GluAdsNativeBridge.getNativeData(), updatesPerSecond, sandBoxMode);
            }
        });

        // Success only means the handler was registered; the returned future does not wait for
        // native init.
        return Futures.successful("bidStack");
    }

    public static IAdvertising createNativeAdManager(final Callable<Activity> activityGetter, Map<String, Object> usersConfig, boolean debugMode)  {

        // Unlike initBidStack, failures here return null and broadcast nothing, so callers must
        // treat null as no manager.
        if (!bidStackIsAvailable) {
            log("createNativeAdManager failed: BidStack is not available!");
            return null;
        }

        ConfigUtil.configDisabled(usersConfig);
        if(!canInitBidstack(usersConfig)) {
            log("createNativeAdManager failed: BidStack is disabled or missing apiKey");
            return null;
        }
        Map<String, Object> sdkConfig = ConfigUtil.configSdk(usersConfig);
        Map<String, String> placementsMapping = Common.mapSSFromConfig(ConfigUtil.getConfigMapVariant(sdkConfig, "bidStack.nativeAdsPlacementMapping", false, null));
        // Defaults apply when keys are absent: logArgs 0, meshMaxQuads 10, and processor and logic
        // both enabled unless their disable flags are true.
        final int logArgs = ConfigUtil.getInteger(sdkConfig, "bidStack.logArgs", 0);
        final boolean enableProcessor = !ConfigUtil.getBoolean(sdkConfig, "bidStack.disableProcessor", false);
        final boolean enableLogic = !ConfigUtil.getBoolean(sdkConfig, "bidStack.disableLogic", false);
        final int meshMaxQuads = ConfigUtil.getInteger(sdkConfig, "bidStack.meshMaxQuads", 10);

        try {
            return new EABidStackNativeAdManager(activityGetter, placementsMapping, debugMode, logArgs, meshMaxQuads, enableProcessor, enableLogic);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called from the native ad manager's destroy; it acts on the same shared native data handle
     * used by init and by the manager.
     */
    public static void destroyBidStack() {
        EABidStack.log("destroyBidStack");
        GluAdsNativeBridge.destroyBidStackSDK(GluAdsNativeBridge.getNativeData());
    }
}
