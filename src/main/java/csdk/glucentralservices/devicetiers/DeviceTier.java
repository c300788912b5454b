package csdk.glucentralservices.devicetiers;

/**
 * A device's quality tier; fallback is true when the tier is an estimate for a device that no
 * rule recognizes.
 */
public class DeviceTier {
    public final int tier;
    public final boolean fallback;

    /**
     * A tier built without the flag is never marked as a fallback.
     */
    public DeviceTier(int tier) {
        this(tier, false);
    }

    public DeviceTier(int tier, boolean fallback) {
        this.tier = tier;
        this.fallback = fallback;
    }
}
