/*
 * Maps a device's CPU core count, screen pixel size and GPU details to a numeric DeviceTier. The
 * Context entry point reads cores and screen size from DeviceUtil. detectQualitySetting then reads
 * the cached GLES data and picks a per-vendor routine by substring matches on the GL vendor or
 * renderer string, and that routine matches known model numbers. Most model rules delegate to
 * estimateTierByCores, which looks up a tier in (core count, tier) pairs. Unknown models fall to
 * calculateBestFallback, which combines the GLES version with the core count.
 */
package csdk.glucentralservices.devicetiers;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

public class DeviceTiers {
    /**
     * Width and height come in whatever orientation the display reports; the vendor routines only
     * use them through maxDim and minDim, so orientation does not change the result.
     */
    public static DeviceTier getDeviceTier(Context context) {
        Point screenSize = DeviceUtil.getScreenSize(context);

        return getDeviceTier(DeviceUtil.getCpuCount(), screenSize.x, screenSize.y);
    }

    public static DeviceTier getDeviceTier(int cores, int width, int height) {
        return detectQualitySetting(cores, new Point(width, height));
    }

    /**
     * Returns fallback(1) when GLES data could not be gathered or no vendor matches. Vendors are
     * tried in this order, and the first substring hit in either the vendor or the renderer string
     * wins.
     */
    public static DeviceTier detectQualitySetting(int numCores, Point screenSize) {
        DeviceUtil.GlesData glesData = DeviceUtil.getGlesData();
        if (glesData == null) {
            return fallback(1);
        }

        if (isGpuModel("PowerVR", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectPowerVRQualitySetting(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        } else if (isGpuModel("Adreno", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectAdrenoQualitySetting(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        } else if (isGpuModel("Mali", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectMaliQualitySetting(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        } else if (isGpuModel("NVIDIA Tegra", glesData.gpuVendor, glesData.gpuRenderer)
                || isGpuModel("ULP GeForce", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectNvidiaQualitySetting(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        } else if (isGpuModel("Vivante", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectVivanteQualitySettings(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        } else if (isGpuModel("VideoCore", glesData.gpuVendor, glesData.gpuRenderer)) {
            return detectVideoCoreQualitySettings(
                    glesData.gpuRenderer, numCores, screenSize, glesData.highestEsVersion);
        }

        return fallback(1);
    }

    /**
     * For 540/544/531, screen size splits the tier. With 4 or more cores, 1080x1920 has maxDim
     * 1920 > 1800, giving tier 4. With 2 cores, 800x1280 has maxDim 1280 > 1024, giving tier 3.
     */
    private static DeviceTier detectPowerVRQualitySetting(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {

        if (numCores == 1) {
            // Single-core devices get the lowest tier
            return tier(0);
        }

        if (gpuModel.contains("540") || gpuModel.contains("544") || gpuModel.contains("531")) {
            if (numCores >= 4) {
                return maxDim(screenSize) > 1800 ? tier(4) : tier(3);
            } else {
                return maxDim(screenSize) > 1024 ? tier(3) : tier(2);
            }
        }

        if (gpuModel.contains("Rogue Han")) {
            return estimateTierByCores(numCores, 4, tier(3));
        }

        if (gpuModel.contains("Rogue Hood")) {
            return estimateTierByCores(numCores, 4, tier(3));
        }

        if (gpuModel.contains("6250")) {
            return estimateTierByCores(numCores, 4, tier(4));
        }

        if (gpuModel.contains("G6200")) {
            return estimateTierByCores(numCores, 4, tier(3), 8, tier(5));
        }

        // Only a short side above 1080 and at most 1200, e.g. 1200x1920, caps 4 cores at tier 3. A
        // 1080x1920 screen has minDim 1080, fails the first test and gets tier 5.
        if (gpuModel.contains("G6430")) {
            return minDim(screenSize) > 1080 && minDim(screenSize) <= 1200
                   ? estimateTierByCores(numCores, 4, tier(3))
                   : estimateTierByCores(numCores, 4, tier(5));
        }

        if (gpuModel.contains("GM9446") || gpuModel.contains("GXA6850")) {
            return estimateTierByCores(numCores, 8, tier(6));
        }

        return calculateBestFallback(gpuModel, numCores, screenSize, highestEsVersion);
    }

    /**
     * Checks run top to bottom with contains, so a renderer string holding several listed numbers
     * gets the tier of the first rule it matches.
     */
    private static DeviceTier detectAdrenoQualitySetting(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {

        if (numCores == 1) {
            return tier(1);
        }

        if (gpuModel.contains("225") || gpuModel.contains("220") || gpuModel.contains("305")) {
            // Both pairs carry tier 2, so 3 cores falls between them and returns tier 2 itself
            // rather than a fallback.
            return estimateTierByCores(numCores, 2, tier(2), 4, tier(2));
        }

        if (gpuModel.contains("320")) {
            return estimateTierByCores(numCores, 2, tier(2), 4, tier(4));
        }

        if (gpuModel.contains("308")
                || gpuModel.contains("330")
                || gpuModel.contains("405")
                || gpuModel.contains("418")
                || gpuModel.contains("420")
                || gpuModel.contains("430")
                || gpuModel.contains("505")
                || gpuModel.contains("510")
                || gpuModel.contains("610")) {
            return estimateTierByCores(numCores, 4, tier(5), 6, tier(5),
                    8, tier(5));
        }

        if (gpuModel.contains("506") || gpuModel.contains("530") || gpuModel.contains("616") ||
            gpuModel.contains("618") || gpuModel.contains("630")) {
            return estimateTierByCores(numCores, 4, tier(6), 8, tier(6));
        }

        if (gpuModel.contains("306")) {
            return estimateTierByCores(numCores, 4, tier(3));
        }

        if (gpuModel.contains("304")) {
            return estimateTierByCores(numCores, 4, tier(3));
        }

        if (gpuModel.contains("203")) {
            return estimateTierByCores(numCores, 4, tier(1));
        }

        if (gpuModel.contains("540")) {
            return estimateTierByCores(numCores, 8, tier(6));
        }

        if (gpuModel.contains("640") || gpuModel.contains("642") || gpuModel.contains("650")
                || gpuModel.contains("660")) {
            return estimateTierByCores(numCores, 8, tier(7));
        }

        return calculateBestFallback(gpuModel, numCores, screenSize, highestEsVersion);
    }

    /**
     * Mali has no single-core case. For example, 1 core with "604" lies below the only pair and
     * yields fallback(max(1, 4 - 1)) = fallback(3).
     */
    private static DeviceTier detectMaliQualitySetting(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {

        if (gpuModel.contains("400")) {
            return estimateTierByCores(numCores, 2, tier(2), 4, tier(4));
        }

        if (gpuModel.contains("604")) {
            return estimateTierByCores(numCores, 2, tier(4));
        }

        if (gpuModel.contains("628")) {
            return estimateTierByCores(numCores, 4, tier(4), 8, tier(5));
        }

        if (gpuModel.contains("760") || gpuModel.contains("860")) {
            return estimateTierByCores(numCores, 8, tier(5));
        }

        if (gpuModel.contains("880")) {
            return estimateTierByCores(numCores, 4, tier(5), 8, tier(6));
        }

        if (gpuModel.contains("624")) {
            return estimateTierByCores(numCores, 6, tier(4));
        }

        if (gpuModel.contains("450")) {
            return estimateTierByCores(numCores, 4, tier(3), 8, tier(3));
        }

        if (gpuModel.contains("720")) {
            return estimateTierByCores(numCores, 4, tier(2), 8, tier(4));
        }

        if (gpuModel.contains("830")) {
            return estimateTierByCores(numCores, 8, tier(4));
        }

        if (gpuModel.contains("G71") || gpuModel.contains("G72") || gpuModel.contains("G76") || gpuModel.contains("G77")) {
            return estimateTierByCores(numCores, 8, tier(6));
        }

        if (gpuModel.contains("G78")) {
            return estimateTierByCores(numCores, 8, tier(7));
        }

        return calculateBestFallback(gpuModel, numCores, screenSize, highestEsVersion);
    }

    private static DeviceTier detectNvidiaQualitySetting(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {

        // "K1-64" is tested before the plain "K1" rule because its name also contains "K1" and
        // would otherwise get the lower two-core tier.
        if (gpuModel.contains("K1-64") || gpuModel.contains("X1")) {
            return estimateTierByCores(numCores, 2, tier(6));
        }

        // Any Tegra or GeForce renderer reporting ES 3 or higher is ranked like a K1.
        if (gpuModel.contains("K1") || highestEsVersion >= 3) {
            return estimateTierByCores(numCores, 2, tier(5), 4, tier(6));
        }

        // A single-core chip that is neither K1 nor ES 3 skips the table and uses the generic
        // GLES/core formula.
        if (numCores < 2) {
            return calculateBestFallback(gpuModel, numCores, screenSize, highestEsVersion);
        }

        // Larger screens get the lower two-core tier. At 1280x800 with 2 cores, maxDim 1280 > 1024
        // gives tier 1. With 3 cores the result is fallback(min(1, 4)) = fallback(1).
        return estimateTierByCores(numCores,
                2,
                maxDim(screenSize) > 1024 ? tier(1) : tier(2),
                4, tier(4));
    }

    /**
     * Unmatched Vivante and VideoCore models return fallback(1) directly instead of going through
     * calculateBestFallback.
     */
    private static DeviceTier detectVivanteQualitySettings(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {
        if (gpuModel.contains("GC1000") || gpuModel.contains("GC2000")) {
            return estimateTierByCores(numCores, 2, tier(1), 4, tier(1));
        }

        if (gpuModel.contains("GC7000UL")) {
            return estimateTierByCores(numCores, 4, tier(2));
        }

        return fallback(1);
    }

    private static DeviceTier detectVideoCoreQualitySettings(
            String gpuModel, int numCores, Point screenSize, int highestEsVersion) {
        return gpuModel.contains("IV HW")
                ? estimateTierByCores(numCores, 2, tier(2))
                : fallback(1);
    }

    private static DeviceTier tier(int tier) {
        return new DeviceTier(tier);
    }

    /**
     * Calculates a fallback tier based on the combination of GLES version and CPU cores.
     * The better the hardware (either version of GLES or CPU cores), the higher the tier.
     */
    private static DeviceTier calculateBestFallback(
            String modelName, int numCores, Point screenSize, int highestEsVersion) {

        // The result is highestEsVersion - 2, plus 2 below four cores, 3 at exactly four, or 4
        // above. ES 3 with 8 cores gives 5, and ES 2 with 4 cores gives 3. ES 0, when no config
        // had an ES bit, with 2 cores gives 0. The sum is not clamped.
        int tier = highestEsVersion - 2;

        if (numCores >= 4) {
            if (numCores > 4) {
                tier += 4;
            } else {
                tier += 3;
            }
        } else {
            tier += 2;
        }

        return fallback(tier);
    }

    /**
     * Passes true as the second constructor argument. Every estimated result goes through here:
     * unmatched GPUs, the generic formula, and core counts that fall between, below or above the
     * listed pairs.
     */
    private static DeviceTier fallback(int tier) {
        return new DeviceTier(tier, true);
    }

    private static int maxDim(Point screenSize) {
        return Math.max(screenSize.x, screenSize.y);
    }

    private static int minDim(Point screenSize) {
        return Math.min(screenSize.x, screenSize.y);
    }

    /**
     * Null or empty strings are skipped, so a match needs only one of vendor or renderer to
     * contain the value.
     */
    private static boolean isGpuModel(String value, String gpuVendor, String gpuModel) {
        return (!TextUtils.isEmpty(gpuVendor) && gpuVendor.contains(value))
                || (!TextUtils.isEmpty(gpuModel) && gpuModel.contains(value));
    }

    /**
     * Picks a tier from (core count, tier) pairs ordered by ascending core count.
     */
    private static DeviceTier estimateTierByCores(int numCores, Object... data) {
        // data alternates an Integer core count and a DeviceTier, and the casts below assume that
        // layout with an even length. lastTier holds the tier of the last pair whose core count is
        // below numCores.
        DeviceTier lastTier = null;

        for (int i = 0; i < data.length; i += 2) {
            int max = (Integer)data[i];
            DeviceTier tier = (DeviceTier)data[i + 1];

            if (numCores > max) {
                lastTier = tier;
                continue;
            }

            // An exact core-count match returns that pair's tier unflagged.
            if (numCores == max) {
                return tier;
            } else {
                // Number of cores lies between the previous and this core count
                if (lastTier == null) {
                    // Below the first pair the result is one tier lower but never under 1. For
                    // example, 2 cores with (4, tier 3) gives fallback(2).
                    return fallback(Math.max(1, tier.tier - 1));
                } else if (lastTier.tier == tier.tier) {
                    return tier;
                }
                // Between two pairs with different tiers, the lower tier wins. For example, 6
                // cores with (4, tier 3, 8, tier 5) gives fallback(3).
                return fallback(Math.min(lastTier.tier, tier.tier));
            }
        }

        // Above every pair, the last pair's tier is returned as a fallback. For example, 10 cores
        // with (4, tier 3, 8, tier 5) gives fallback(5). Empty data gives fallback(1).
        return fallback(lastTier != null ? lastTier.tier : 1);
    }
}
