/*
 * Subclasses AdaptiveTrackSelection.Factory to take the bandwidth fraction as the first argument.
 */
package com.google.android.exoplayer2.trackselection;

/** The adaptive track selection factory, taking the bandwidth fraction first. */
public class AdaptiveTrackSelectionFactory extends AdaptiveTrackSelection.Factory {
    public AdaptiveTrackSelectionFactory() {
        super();
    }

    /**
     * The fraction passes last to the superclass, so (0.7f, 10000, 25000, 25000) reaches it as
     * (10000, 25000, 25000, 0.7f).
     */
    public AdaptiveTrackSelectionFactory(float bandwidthFraction, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs) {
        super(minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, bandwidthFraction);
    }
}
