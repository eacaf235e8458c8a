package m4;

import android.content.Context;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The bandwidth meter builder: wraps DefaultBandwidthMeter.Builder and applies the sliding window
 * weight only when it is set.
 */
public final class BandwidthMeterBuilder {
    private final DefaultBandwidthMeter.Builder builder;
    /** Sliding window maximum weight; 0 keeps the default. */
    public int slidingWindowMaxWeight;

    public BandwidthMeterBuilder(Context context) {
        builder = new DefaultBandwidthMeter.Builder(context);
    }

    public BandwidthMeterBuilder setInitialBitrateEstimate(long initialBitrateEstimate) {
        builder.setInitialBitrateEstimate(initialBitrateEstimate);
        return this;
    }

    public BandwidthMeterBuilder setInitialBitrateEstimate(int networkType, long initialBitrateEstimate) {
        builder.setInitialBitrateEstimate(networkType, initialBitrateEstimate);
        return this;
    }

    public BandwidthMeter build() {
        if (slidingWindowMaxWeight > 0) {
            builder.setSlidingWindowMaxWeight(slidingWindowMaxWeight);
        }
        return builder.build();
    }
}
