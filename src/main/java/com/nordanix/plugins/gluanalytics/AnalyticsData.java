/*
 * Gathers device, locale, build and package attributes into a key/value map that seeds the
 * analytics runtime config, and offers static helpers for the Android ID, the advertising ID and
 * the device boot time. buildDefault runs the lookups in order and passes the result through
 * cleanEmpty, so keys whose lookup produced null are absent rather than null-valued. The ABI list
 * comes from abis21 or abis4, chosen by the running API level. The class only has static members
 * and a private constructor, and it keeps no state beyond its logger.
 */
package com.nordanix.plugins.gluanalytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.nordanix.plugins.gluanalytics.util.YLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.nordanix.plugins.gluanalytics.util.CollectionUtil.createMap;
import static com.nordanix.plugins.gluanalytics.util.Common.packageVersionCode;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class AnalyticsData {
    private static final YLogger sLog = YLogger.create(AnalyticsData.class);

    /**
     * Keys of the runtime-config map; buildDefault fills twelve of them, and the rest, such as
     * preInitTime, are not set anywhere in this class.
     */
    public static final String S_APPLICATION_VERSION = "applicationVersion";
    public static final String S_APPLICATION_VERSION_CODE = "applicationVersionCode";
    public static final String S_LOCALE_COUNTRY_CODE = "localeCountryCode";
    public static final String S_LOCALE_LANGUAGE_CODE = "localeLanguageCode";
    public static final String S_CARRIER_NAME = "carrierName";
    public static final String S_OS_VERSION = "osVersion";
    public static final String S_DEVICE_MODEL = "deviceModel";
    public static final String S_DEVICE_MANUFACTURER = "deviceManufacturer";
    public static final String S_DEVICE_NAME = "deviceName";
    public static final String S_SDK_VERSION = "sdkVersion";
    public static final String S_LONG_SDK_VERSION = "longSdkVersion";
    public static final String S_UNITY_VERSION = "unityVer";
    public static final String S_SUPPORTED_ABIS = "supportedABIs";
    public static final String S_PRE_INIT_TIME = "preInitTime";
    public static final String S_CPU_CORE_COUNT = "cpuCoreCount";
    public static final String S_DEVICE_TIER = "deviceTier";
    public static final String S_DEVICE_TIER_FALLBACK = "deviceTierFallback";
    public static final String S_GPU_RENDERER = "gpuDeviceName";
    public static final String S_GPU_VENDOR = "gpuDeviceVendor";
    public static final String S_USER_ID = "userIdentifier";

    private AnalyticsData() {
    }

    public static Map<String, Object> buildDefault(final Context ctx) {
        final Map<String, Object> result = createMap();

        // If the package lookup fails, the error is logged and both version keys stay unset while
        // the remaining lookups still run.
        try {
            final PackageInfo pi =
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            result.put(S_APPLICATION_VERSION, pi.versionName);
            result.put(S_APPLICATION_VERSION_CODE, packageVersionCode(ctx));
        } catch (PackageManager.NameNotFoundException e) {
            sLog.e("BUILD_ANALYTICS_DATA.ERROR", "m", "no package version", "e", e);
        }

        result.put(S_LOCALE_COUNTRY_CODE, Locale.getDefault().getCountry());
        result.put(S_LOCALE_LANGUAGE_CODE, Locale.getDefault().getLanguage());

        // getSystemService can return null here, in which case carrierName is left out of the map.
        final TelephonyManager manager =
                (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null)
            result.put(S_CARRIER_NAME, manager.getNetworkOperatorName());
        
        result.put(S_OS_VERSION, Build.VERSION.RELEASE);
        result.put(S_DEVICE_MODEL, Build.MODEL);
        result.put(S_DEVICE_MANUFACTURER, Build.MANUFACTURER);
        result.put(S_DEVICE_NAME, Build.PRODUCT);
        result.put(S_LONG_SDK_VERSION, "7.0.4-20cd20d");

        // The leading run of digits and dots is taken as the short version: "7.0.4-20cd20d" yields
        // "7.0.4", stopping at the dash; with no leading digit the key is skipped.
        final Matcher m =
                Pattern.compile("^[\\d\\.]+").matcher("7.0.4-20cd20d");
        if (m.find()) {
            result.put(S_SDK_VERSION, m.group());
        }

        // SUPPORTED_ABIS exists only from API 21, so older devices fall back to the legacy CPU_ABI
        // fields.
        result.put(S_SUPPORTED_ABIS,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? abis21() : abis4()));

        // Build fields and locale getters may yield null, and those entries are dropped here.
        return cleanEmpty(result);
    }

    public static String getAndroidId(final Context ctx) {
        try {
            // Any exception from the settings lookup is logged and turned into a null return.
            return Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
            sLog.e("BUILD_ANALYTICS_DATA.ERROR", "m", "no Android ID", "e", e);
            return null;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(final Context ctx) {
        if(!hasGooglePlayServices()) return null;
        
        try {
            // The blocking client call is timed in nanoseconds and the delta is logged before the
            // result is repackaged; any exception yields null.
            final long t0 = System.nanoTime();
            final Info i = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            final long delta = System.nanoTime() - t0;
            sLog.i("getAdvertisingIdInfo.timer", "delta", (delta));
            return new AdvertisingIdInfo(i.getId(), i.isLimitAdTrackingEnabled());
        }
        catch(Exception e) {
            sLog.i("getAdvertisingIdInfo.exception", "e", e);
            return null;
        }
    }

    private static boolean hasGooglePlayServices() {
        return true;
    }

    /**
     * @param boot receives [0] current time in UTC-epoch sec and [1] time since boot in sec
     * @return boot time in UTC-epoch sec
     */
    public static long getDeviceBootTimeSec(final Long[] boot) {
        // Both readings are truncated to whole seconds before subtracting, e.g. 1,000,500 ms now
        // and 200,900 ms since boot give 1000 - 200 = 800. The array must hold at least two slots.
        boot[0] = MILLISECONDS.toSeconds(System.currentTimeMillis());
        boot[1] = MILLISECONDS.toSeconds(SystemClock.elapsedRealtime());
        return boot[0] - boot[1];
    }

    /**
     * Copies into a fresh map, skipping only null values; empty strings such as a blank carrier
     * name are kept.
     */
    private static Map<String, Object> cleanEmpty(final Map<String, Object> in) {
        final Map<String, Object> result = createMap();
        for(Entry<String, Object> i : in.entrySet()) {
            if(i.getValue() != null) {
                result.put(i.getKey(), i.getValue());
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static List<String> abis21() {
        final String arr[] = Build.SUPPORTED_ABIS;
        // A null array becomes an empty list rather than null, so callers always get a list.
        return arr == null ? emptyList() : asList(arr);
    }

    @SuppressWarnings("deprecation")
    private static List<String> abis4() {
        // Null legacy ABI fields are skipped, so the list can be empty, or hold one or two
        // entries.
        final List<String> result = new ArrayList<String>();
        if (Build.CPU_ABI != null)
            result.add(Build.CPU_ABI);
        if (Build.CPU_ABI2 != null)
            result.add(Build.CPU_ABI2);
        return result;
    }

    /**
     * Immutable pair of the advertising ID and the limit-ad-tracking flag, as read from the Play
     * services client.
     */
    public static class AdvertisingIdInfo {
        public final String advertisingId;
        public final boolean adTrackingLimited;

        public AdvertisingIdInfo(String advertisingId, boolean adTrackingLimited) {
            this.advertisingId = advertisingId;
            this.adTrackingLimited = adTrackingLimited;
        }
    }
}
