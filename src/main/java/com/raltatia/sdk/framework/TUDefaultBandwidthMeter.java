/*
 * Wraps ExoPlayer's DefaultBandwidthMeter.Builder behind package-private setters. The inner
 * Builder forwards each call to the wrapped builder, and build returns the meter that builder
 * makes. The outer and inner classes have private constructors and only hold the Builder.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** The test's own bandwidth meter (override 3): ExoPlayer's default meter with every setting applied. */
final class TUDefaultBandwidthMeter {
    private TUDefaultBandwidthMeter() {
    }

    static final class TUDefaultInnerBandwidthMeter {
        private TUDefaultInnerBandwidthMeter() {
        }

        static final class Builder {
            private final DefaultBandwidthMeter.Builder builder;

            Builder(Context context) {
                builder = new DefaultBandwidthMeter.Builder(context);
            }

            void setInitialBitrateEstimate(long estimate) {
                builder.setInitialBitrateEstimate(estimate);
            }

            /**
             * networkType is one of ExoPlayer's C.NETWORK_TYPE_* values; ExoPlayer's single-value
             * setter sets every network type, so calling it after this replaces this estimate.
             */
            void setInitialBitrateEstimate(int networkType, long estimate) {
                builder.setInitialBitrateEstimate(networkType, estimate);
            }

            void setSlidingWindowMaxWeight(int weight) {
                builder.setSlidingWindowMaxWeight(weight);
            }

            BandwidthMeter build() {
                return builder.build();
            }
        }
    }
}
