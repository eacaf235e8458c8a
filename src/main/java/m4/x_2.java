package m4;

import android.content.Context;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The bandwidth meter builder (DefaultBandwidthMeter.Builder's role): initial estimate (c), per
 * network type (b), sliding window weight (field c), build (a).
 */
public final class x_2 {
    private final DefaultBandwidthMeter.Builder builder;
    /** Sliding window maximum weight; 0 keeps the default. */
    public int c;

    public x_2(Context context) {
        builder = new DefaultBandwidthMeter.Builder(context);
    }

    public x_2 c(long initialBitrateEstimate) {
        builder.setInitialBitrateEstimate(initialBitrateEstimate);
        return this;
    }

    public x_2 b(int networkType, long initialBitrateEstimate) {
        builder.setInitialBitrateEstimate(networkType, initialBitrateEstimate);
        return this;
    }

    public BandwidthMeter a() {
        if (c > 0) {
            builder.setSlidingWindowMaxWeight(c);
        }
        return builder.build();
    }
}
