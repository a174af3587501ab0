package csdk.glucentralservices.devicetiers;

/**
 * A device quality tier; fallback marks an estimate rather than an exact match.
 */
public class DeviceTier {
    public final int tier;
    public final boolean fallback;

    /**
     * An exact tier, so fallback is false.
     */
    public DeviceTier(int tier) {
        this(tier, false);
    }

    public DeviceTier(int tier, boolean fallback) {
        this.tier = tier;
        this.fallback = fallback;
    }
}
