/*
 * Wraps SimpleExoPlayer.Builder so callers can set a track selector and a bandwidth meter through
 * chained calls and then build the player. Each setter forwards to the inner builder and returns
 * this wrapper.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** The player builder (SimpleExoPlayer.Builder's role): track selector, bandwidth meter, build. */
@SuppressWarnings("deprecation")
public final class PlayerBuilder {
    private final SimpleExoPlayer.Builder builder;

    public PlayerBuilder(Context context) {
        builder = new SimpleExoPlayer.Builder(context);
    }

    public PlayerBuilder setTrackSelector(TrackSelector trackSelector) {
        builder.setTrackSelector(trackSelector);
        return this;
    }

    public PlayerBuilder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        builder.setBandwidthMeter(bandwidthMeter);
        return this;
    }

    /**
     * The player is made from whatever the inner builder holds at this call, so setters called
     * later do not change the player already returned.
     */
    public SimpleExoPlayer build() {
        return builder.build();
    }
}
