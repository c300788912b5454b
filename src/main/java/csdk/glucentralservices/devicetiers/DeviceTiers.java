/*
 * Chooses a numeric quality tier for the device from its GPU, CPU core count and screen size.
 * getDeviceTier gathers cores and screen size, and detectQualitySetting reads the cached GLES
 * probe and hands off to one method per GPU family, chosen by matching a family name in the vendor
 * or renderer string. Each family method tests renderer substrings in a fixed order and mostly
 * passes a core-count table to estimateTierByCores. Results built by fallback carry a true flag
 * and those built by tier don't. Fallback covers missing GLES data, an unknown family or model,
 * and a core count that is not an exact table entry.
 */
package csdk.glucentralservices.devicetiers;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

/**
 * A collection of information about an individual Android device.
 */
public class DeviceTiers {

    /**
     * Returns a DeviceTier object describing the given {@code Context}.
     *
     * @param context the current {@link Context}.
     * @return a DeviceTier object describing the given {@code Context}. If there is no
     * recognized tier information about the current device, a fallback tier is returned.
     */
    public static DeviceTier getDeviceTier(Context context) {
        // Width and height swap with orientation, but the tier rules only use maxDim and minDim,
        // so the result does not depend on orientation.
        Point screenSize = DeviceUtil.getScreenSize(context);
        return getDeviceTier(DeviceUtil.getCpuCount(), screenSize.x, screenSize.y);
    }

    /**
     * Returns a DeviceTier object which describes a device with {@code cpuCount} cores and screen
     * resolution {@code screenWidth} x {@code screenHeight}.
     *
     * @param cpuCount     the number of CPU cores in the device.
     * @param screenWidth  the width of the screen resolution, in pixels
     * @param screenHeight the height of the screen resolution, in pixels
     * @return a DeviceTier object which describes a device with {@code cpuCount} cores and screen
     * resolution {@code screenWidth} x {@code screenHeight}. If there is no
     * recognized tier information about the current device, a fallback tier is returned.
     */
    public static DeviceTier getDeviceTier(int cpuCount, int screenWidth, int screenHeight) {
        return detectQualitySetting(cpuCount, new Point(screenWidth, screenHeight));
    }

    /**
     * Detects the quality setting based on the GPU, the number of cores and the screen size.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    public static DeviceTier detectQualitySetting(int cpuCount, Point screenSize) {
        // getGlesData probes once and caches the result, including a null result when EGL
        // initialisation or the config query fails, so later calls never retry.
        DeviceUtil.GlesData glesData = DeviceUtil.getGlesData();
        if (glesData == null) {
            return fallback(1);
        }

        // The order of these checks decides the family when a string could match more than one
        // name; both vendor and renderer are searched.
        if (isGpuModel("PowerVR", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectPowerVRQualitySetting(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        } else if (isGpuModel("Adreno", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectAdrenoQualitySetting(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        } else if (isGpuModel("Mali", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectMaliQualitySetting(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        } else if (isGpuModel("NVIDIA Tegra", glesData.gpuVendor, glesData.gpuRenderer)
                || isGpuModel("ULP GeForce", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectNvidiaQualitySetting(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        } else if (isGpuModel("Vivante", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectVivanteQualitySettings(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        } else if (isGpuModel("VideoCore", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectVideoCoreQualitySettings(glesData.gpuRenderer, cpuCount, screenSize,
                    glesData.highestEsVersion);
        }
        // A GPU of no listed family gets fallback tier 1, not calculateBestFallback.
        return fallback(1);
    }

    private static DeviceTier detectPowerVRQualitySetting(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        // Single-core devices get tier 0 before any renderer test, so the model tables below are
        // reached only with two or more cores.
        if (cpuCount == 1) {
            return tier(0);
        } else if (renderer.contains("540") || renderer.contains("544") || renderer.contains("531")) {
            if (cpuCount >= 4) {
                // For example, 4 cores at 1920x1080 gives maxDim 1920 > 1800, so tier 4; at
                // 1280x800 it gives tier 3.
                return (maxDim(screenSize) > 1800) ? tier(4) : tier(3);
            } else {
                return (maxDim(screenSize) > 1024) ? tier(3) : tier(2);
            }
        } else if (renderer.contains("Rogue Han")) {
            return estimateTierByCores(cpuCount, 4, tier(3));
        } else if (renderer.contains("Rogue Hood")) {
            return estimateTierByCores(cpuCount, 4, tier(3));
        } else if (renderer.contains("6250")) {
            return estimateTierByCores(cpuCount, 4, tier(4));
        } else if (renderer.contains("G6200")) {
            // Traced: 8 cores gives tier 5; 6 cores passes 4 (previous tier 3), then falls below 8
            // with tiers 3 and 5 differing, so fallback(3); 2 cores is below the first entry, so
            // fallback(max(1, 3-1)) = 2.
            return estimateTierByCores(cpuCount, 4, tier(3), 8, tier(5));
        } else if (renderer.contains("G6430")) {
            // Only a short side in (1080, 1200], such as 1920x1200, gets the lower table; both
            // 1080 and 1440 take the tier-5 table.
            if ((minDim(screenSize)) > 1080 && minDim(screenSize) <= 1200) {
                return estimateTierByCores(cpuCount, 4, tier(3));
            } else {
                return estimateTierByCores(cpuCount, 4, tier(5));
            }
        } else if (renderer.contains("GM9446") || renderer.contains("GXA6850")) {
            return estimateTierByCores(cpuCount, 8, tier(6));
        } else {
            // Unknown PowerVR models are estimated from cores and GLES version alone.
            return calculateBestFallback(renderer, cpuCount, screenSize, highestEsVersion);
        }
    }

    private static DeviceTier detectAdrenoQualitySetting(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        // Single-core Adreno gets a non-fallback tier 1, unlike PowerVR's tier 0.
        if (cpuCount == 1) {
            return tier(1);
        } else if (renderer.contains("225") || renderer.contains("220")
                || renderer.contains("305")) {
            // Both entries are tier 2, so 3 cores falls between equal tiers and gets tier(2)
            // without the fallback flag.
            return estimateTierByCores(cpuCount, 2, tier(2), 4, tier(2));
        } else if (renderer.contains("320")) {
            return estimateTierByCores(cpuCount, 2, tier(2), 4, tier(4));
        } else if (renderer.contains("308") || renderer.contains("330")
                || renderer.contains("405") || renderer.contains("418")
                || renderer.contains("420") || renderer.contains("430")
                || renderer.contains("505") || renderer.contains("510")
                || renderer.contains("610")) {
            // With tier 5 at 4, 6 and 8 cores, 5 or 7 cores also return tier(5); 2 cores gives
            // fallback(4); 10 cores gives fallback(5).
            return estimateTierByCores(cpuCount, 4, tier(5), 6, tier(5), 8, tier(5));
        } else if (renderer.contains("506") || renderer.contains("530")
                || renderer.contains("616") || renderer.contains("618")
                || renderer.contains("630")) {
            return estimateTierByCores(cpuCount, 4, tier(6), 8, tier(6));
        } else if (renderer.contains("306")) {
            return estimateTierByCores(cpuCount, 4, tier(3));
        } else if (renderer.contains("304")) {
            return estimateTierByCores(cpuCount, 4, tier(3));
        } else if (renderer.contains("203")) {
            return estimateTierByCores(cpuCount, 4, tier(1));
        } else if (renderer.contains("540")) {
            return estimateTierByCores(cpuCount, 8, tier(6));
        } else if (renderer.contains("640") || renderer.contains("642")
                || renderer.contains("650") || renderer.contains("660")) {
            return estimateTierByCores(cpuCount, 8, tier(7));
        } else {
            return calculateBestFallback(renderer, cpuCount, screenSize, highestEsVersion);
        }
    }

    private static DeviceTier detectMaliQualitySetting(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        // Mali has no single-core shortcut: 1 core with a table starting at (2, tier 2) yields
        // fallback(1).
        if (renderer.contains("400")) {
            return estimateTierByCores(cpuCount, 2, tier(2), 4, tier(4));
        } else if (renderer.contains("604")) {
            return estimateTierByCores(cpuCount, 2, tier(4));
        } else if (renderer.contains("628")) {
            return estimateTierByCores(cpuCount, 4, tier(4), 8, tier(5));
        } else if (renderer.contains("760") || renderer.contains("860")) {
            return estimateTierByCores(cpuCount, 8, tier(5));
        } else if (renderer.contains("880")) {
            return estimateTierByCores(cpuCount, 4, tier(5), 8, tier(6));
        } else if (renderer.contains("624")) {
            return estimateTierByCores(cpuCount, 6, tier(4));
        } else if (renderer.contains("450")) {
            return estimateTierByCores(cpuCount, 4, tier(3), 8, tier(3));
        } else if (renderer.contains("720")) {
            return estimateTierByCores(cpuCount, 4, tier(2), 8, tier(4));
        } else if (renderer.contains("830")) {
            return estimateTierByCores(cpuCount, 8, tier(4));
        } else if (renderer.contains("G71") || renderer.contains("G72")
                || renderer.contains("G76") || renderer.contains("G77")) {
            return estimateTierByCores(cpuCount, 8, tier(6));
        } else if (renderer.contains("G78")) {
            return estimateTierByCores(cpuCount, 8, tier(7));
        } else {
            return calculateBestFallback(renderer, cpuCount, screenSize, highestEsVersion);
        }
    }

    private static DeviceTier detectNvidiaQualitySetting(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        // "K1-64" is tested before the plain "K1" branch, which would also match it.
        if (renderer.contains("K1-64") || renderer.contains("X1")) {
            return estimateTierByCores(cpuCount, 2, tier(6));
        } else if (renderer.contains("K1") || highestEsVersion >= 3) {
            return estimateTierByCores(cpuCount, 2, tier(5), 4, tier(6));
        } else if (cpuCount >= 2) {
            // At exactly 2 cores, a screen with long side above 1024 lowers the tier from 2 to 1;
            // 3 cores gives a fallback at the smaller of that value and 4.
            return estimateTierByCores(cpuCount, 2, (maxDim(screenSize) > 1024) ? tier(1) : tier(2), 4,
                    tier(4));
        }
        // Reached only with fewer than two cores on a non-K1, non-GLES-3 NVIDIA GPU.
        return calculateBestFallback(renderer, cpuCount, screenSize, highestEsVersion);
    }

    private static DeviceTier detectVivanteQualitySettings(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        if (renderer.contains("GC1000") || renderer.contains("GC2000")) {
            return estimateTierByCores(cpuCount, 2, tier(1), 4, tier(1));
        } else if (renderer.contains("GC7000UL")) {
            return estimateTierByCores(cpuCount, 4, tier(2));
        } else {
            // Unknown Vivante models get fallback tier 1 rather than an estimate from cores.
            return fallback(1);
        }
    }

    private static DeviceTier detectVideoCoreQualitySettings(String renderer, int cpuCount,
            Point screenSize, int highestEsVersion) {
        if (renderer.contains("IV HW")) { //VideoCore IV
            return estimateTierByCores(cpuCount, 2, tier(2));
        } else {
            // Unknown VideoCore models likewise get fallback tier 1.
            return fallback(1);
        }
    }

    /**
     * Builds a tier with the one-argument constructor; fallback uses the two-argument form with
     * true.
     */
    private static DeviceTier tier(int tier) {
        return new DeviceTier(tier);
    }

    private static DeviceTier calculateBestFallback(String renderer, int cpuCount, Point screenSize,
            int highestEsVersion) {
        // The tier rises with the GLES version: 8 cores at ES 3 gives 4+3-2 = 5, 4 cores at ES 2
        // gives 3, and 2 cores at ES 3 gives 3; a highestEsVersion of 0, from no matching config,
        // gives two below the ES 2 value.
        if (cpuCount >= 4) {
            if (cpuCount > 4) {
                return fallback(4 + highestEsVersion - 2);
            } else {
                return fallback(3 + highestEsVersion - 2);
            }
        } else {
            return fallback(2 + highestEsVersion - 2);
        }
    }

    private static DeviceTier fallback(int tier) {
        return new DeviceTier(tier, true);
    }

    private static int maxDim(Point p) {
        return Math.max(p.x, p.y);
    }

    private static int minDim(Point p) {
        return Math.min(p.x, p.y);
    }

    /**
     * A null or empty vendor or renderer never matches, so the other string alone can decide.
     */
    private static boolean isGpuModel(String model, String vendor, String renderer) {
        return (!TextUtils.isEmpty(vendor) && vendor.contains(model)) ||
                (!TextUtils.isEmpty(renderer) && renderer.contains(model));
    }

    /**
     * args alternates Integer core counts and DeviceTier values in ascending core order, so it
     * must have even length. An exact core match returns that entry; a count between two entries
     * returns the entry if both tiers are equal, else a fallback at the lower tier; a count below
     * the first entry returns a fallback one tier lower, at least 1; a count above every entry
     * returns a fallback at the last tier.
     */
    private static DeviceTier estimateTierByCores(int cpuCount, Object... args) {
        DeviceTier previousTier = null;
        for (int i = 0; i < args.length; i += 2) {
            int numCores = (int) args[i];
            DeviceTier currentTier = (DeviceTier) args[i + 1];
            if (cpuCount > numCores) {
                previousTier = currentTier;
            } else if (cpuCount == numCores) {
                return currentTier;
            } else {
                if (previousTier != null) {
                    // Equal neighbouring tiers leave no doubt, so the table entry is returned
                    // without the fallback flag.
                    if (previousTier.tier == currentTier.tier) {
                        return currentTier;
                    }
                    return fallback(Math.min(previousTier.tier, currentTier.tier));
                }
                // Below the smallest listed core count, e.g. 2 cores against (4, tier 3), the
                // result is fallback(2).
                return fallback(Math.max(1, currentTier.tier - 1));
            }
        }
        // Reached when cpuCount exceeds every entry, e.g. 8 cores against (4, tier 3) gives
        // fallback(3); with no entries it gives fallback(1).
        return fallback(previousTier != null ? previousTier.tier : 1);
    }

}
