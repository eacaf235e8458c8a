package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

import java.util.List;

/** Small helpers of the video QoS test. */
final class TUUtilityFunctions {
    private TUUtilityFunctions() {
    }

    /** The items (each prints as "[...]") in one bracketed list: "[[1,a],[2,b]]". */
    static String getArrayOfArraysAsString(List<?> items) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) out.append(',');
            out.append(items.get(i));
        }
        return out.append(']').toString();
    }

    /** The ExoPlayer library version, e.g. "2.19.1". */
    static String getExoPlayerVersion() {
        return ExoPlayerLibraryInfo.VERSION;
    }

    /** Milliseconds since the epoch to whole seconds, rounded. */
    static long getCurrentTimeSecondsRounded(long timeMs) {
        return Math.round(timeMs / 1000.0);
    }
}
