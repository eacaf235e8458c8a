/*
 * Holds a video test's adaptive-bitrate settings as immutable fields read through getters. The
 * per-network initial bitrate estimates arrive as a varargs array in a fixed order. Each network
 * getter reads one slot of that array and returns the not-performed code when the caller supplied
 * fewer values.
 */
package com.raltatia.sdk.framework;

/**
 * ExoPlayer adaptive-bitrate settings of a video QoS test. A value equal to
 * T_StaticDefaultValues.getDefaultTestNotPerformedCode() is unset and keeps the library default.
 */
public class TTQoSExoplayerConfig {
    private final int minDurationForQualityIncreaseMs;
    private final int maxDurationForQualityDecreaseMs;
    private final int minDurationToRetainAfterDiscardMs;
    private final float bandwidthFraction;
    private final long initialBitrateEstimate;
    private final int slidingWindowMaxWeight;
    private final int bandwidthOverride;
    /**
     * The array is held as passed, not copied, so later changes to the caller's array show through
     * the getters.
     */
    private final long[] initialBitrateEstimates;

    /** initialBitrateEstimates: Wi-Fi, 2G, 3G, LTE, 5G, 5G NSA, 5G SA, 5G mmWave. */
    public TTQoSExoplayerConfig(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs,
                                float bandwidthFraction, long initialBitrateEstimate, int slidingWindowMaxWeight, int bandwidthOverride,
                                long... initialBitrateEstimates) {
        this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
        this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
        this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
        this.bandwidthFraction = bandwidthFraction;
        this.initialBitrateEstimate = initialBitrateEstimate;
        this.slidingWindowMaxWeight = slidingWindowMaxWeight;
        this.bandwidthOverride = bandwidthOverride;
        // If a null array is passed explicitly, every per-network estimate getter throws
        // NullPointerException.
        this.initialBitrateEstimates = initialBitrateEstimates;
    }

    public int getMinDurationForQualityIncreaseMs() { return minDurationForQualityIncreaseMs; }
    public int getMaxDurationForQualityDecreaseMs() { return maxDurationForQualityDecreaseMs; }
    public int getMinDurationToRetainAfterDiscardMs() { return minDurationToRetainAfterDiscardMs; }
    public float getBandwidthFraction() { return bandwidthFraction; }
    public long getInitialBitrateEstimate() { return initialBitrateEstimate; }
    public int getSlidingWindowMaxWeight() { return slidingWindowMaxWeight; }
    public int getBandwidthOverride() { return bandwidthOverride; }

    /**
     * Falls back to the not-performed code when the array is too short. For example, with three
     * values, estimate(3) for LTE returns that code, while estimate(2) returns the third value.
     */
    private long estimate(int index) {
        return index < initialBitrateEstimates.length ? initialBitrateEstimates[index] : T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    }

    /**
     * Indexes 0 to 7 follow the constructor's documented order, Wi-Fi first and 5G mmWave last, so
     * reordering them breaks callers that pass values by position.
     */
    public long getInitialBitrateEstimateWifi() { return estimate(0); }
    public long getInitialBitrateEstimate2G() { return estimate(1); }
    public long getInitialBitrateEstimate3G() { return estimate(2); }
    public long getInitialBitrateEstimateLte() { return estimate(3); }
    public long getInitialBitrateEstimate5G() { return estimate(4); }
    public long getInitialBitrateEstimate5GNsa() { return estimate(5); }
    public long getInitialBitrateEstimate5GSa() { return estimate(6); }
    public long getInitialBitrateEstimate5GMmWave() { return estimate(7); }
}
