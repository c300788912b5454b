/*
 * Static helpers for ad adapters: they fetch kill switch, debug and custom settings, report
 * whether a Future finished successfully, build prefixed loggers, show debug toasts and read an
 * advanced-bidding flag. Rewarded video settings come from the global mediation settings
 * registered with MoPubRewardedVideoManager. Interstitial and banner settings are read per request
 * from the server extras map under the keys kill-switch, debug-settings and custom-settings, with
 * the matching DEFAULT constant passed as the fallback.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import csdk.gluads.CustomSettings;
import csdk.gluads.DebugSettings;
import csdk.gluads.KillSwitch;
import csdk.gluads.mopub.MoPubRewardedInterstitialManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdapterUtil extends AdvertisingUtil {

    @NonNull
    public static KillSwitch killSwitchForRewardedVideos() {
        // When the global lookup yields null, KillSwitch.DEFAULT is returned, so the @NonNull
        // contract holds even before any settings are registered.
        MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager.getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.killSwitch : KillSwitch.DEFAULT;
    }

    @NonNull
    public static DebugSettings debugSettingsForRewardedVideos() {
        // Same null fallback as the kill switch, here to DebugSettings.DEFAULT.
        MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager.getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.debugSettings : DebugSettings.DEFAULT;

    }

    @NonNull
    public static CustomSettings customSettingsForRewardedVideos() {
        MoPubRewardedInterstitialManager.VideoAdsMediationSettings settings = MoPubRewardedVideoManager.getGlobalMediationSettings(MoPubRewardedInterstitialManager.VideoAdsMediationSettings.class);
        return settings != null ? settings.customSettings : CustomSettings.DEFAULT;
    }

    /**
     * The result of Common.get is cast to the requested type, so an object of another type stored
     * under the key would throw ClassCastException.
     */
    @NonNull
    public static KillSwitch killSwitchForInterstitals(Map<String, Object> serverExtras) {
        return (KillSwitch) Common.get(serverExtras, "kill-switch", KillSwitch.DEFAULT);
    }

    @NonNull
    public static KillSwitch killSwitchForBanners(Map<String, Object> serverExtras) {
        return (KillSwitch) Common.get(serverExtras, "kill-switch", KillSwitch.DEFAULT);
    }

    @NonNull
    public static DebugSettings debugSettingsForInterstitals(Map<String, Object> serverExtras) {
        return (DebugSettings) Common.get(serverExtras, "debug-settings", DebugSettings.DEFAULT);
    }

    @NonNull
    public static DebugSettings debugSettingsForBanners(Map<String, Object> serverExtras) {
        return (DebugSettings) Common.get(serverExtras, "debug-settings", DebugSettings.DEFAULT);
    }

    @NonNull
    public static CustomSettings customSettingsForInterstitals(Map<String, Object> serverExtras) {
        return (CustomSettings) Common.get(serverExtras, "custom-settings", CustomSettings.DEFAULT);
    }

    @NonNull
    public static CustomSettings customSettingsForBanners(Map<String, Object> serverExtras) {
        return (CustomSettings) Common.get(serverExtras, "custom-settings", CustomSettings.DEFAULT);
    }

    /**
     * True only for a non-null Future that is already done and whose get succeeds; the zero
     * timeout cannot block because isDone was checked first. Cancelled or failed futures give
     * false, and the result value is ignored, so a future completed with null still counts as
     * enabled.
     */
    public static boolean isEnabled(Future<?> completionStage) {
        if (completionStage != null && completionStage.isDone()) {
            try {
                completionStage.get(0L, TimeUnit.MILLISECONDS);
                return true;
            } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static YLogger getLogger(Class<?> caller) {
        // For a caller class named Foo, the logger name is csdk.gluads.-Foo.
        return YLoggerFactory.getLogger("csdk.gluads.-" + caller.getSimpleName());
    }

    /**
     * Does nothing unless isDebug is true; in that case applicationContext must be non-null. The
     * toast is posted through Common.runOnUIThread using the application context.
     */
    public static void showDebugMessage(final boolean isDebug, final Context applicationContext, final String message) {
        if (isDebug) {
            final Context extended = applicationContext.getApplicationContext();
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(extended, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Case-sensitive exact match: "true" gives true, while "TRUE", an empty value, a missing key
     * or a null map all give false.
     */
    public static boolean isAdvancedBiddingEnabled(String key, Map<String, String> serverExtras) {
        if (serverExtras == null) {
            return false;
        }
        String value = serverExtras.get(key);
        return !TextUtils.isEmpty(value) && TextUtils.equals(value, "true");
    }
}
