package com.google.android.exoplayer2.trackselection;

/** The adaptive track selection factory, taking the bandwidth fraction first. */
public class b_2 extends AdaptiveTrackSelection.Factory {
    public b_2() {
        super();
    }

    public b_2(float bandwidthFraction, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs) {
        super(minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, bandwidthFraction);
    }
}
