package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** The player builder (SimpleExoPlayer.Builder's role): track selector (c), bandwidth meter (b), build (a). */
@SuppressWarnings("deprecation")
public final class b3_2 {
    private final SimpleExoPlayer.Builder builder;

    public b3_2(Context context) {
        builder = new SimpleExoPlayer.Builder(context);
    }

    public b3_2 c(TrackSelector trackSelector) {
        builder.setTrackSelector(trackSelector);
        return this;
    }

    public b3_2 b(BandwidthMeter bandwidthMeter) {
        builder.setBandwidthMeter(bandwidthMeter);
        return this;
    }

    public SimpleExoPlayer a() {
        return builder.build();
    }
}
