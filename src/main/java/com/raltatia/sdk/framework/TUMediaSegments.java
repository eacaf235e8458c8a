/*
 * Accumulates counters for the media segments of one track format. The format's bitrate, peak
 * bitrate, frame rate and size are copied at construction, and the update methods add requests,
 * downloads, bytes, media duration and bandwidth samples. TUCodeSegment.processMediaSegments picks
 * entries through isSameTrackFormat on those five fields and sums their downloads, bytes and
 * estimates.
 */
package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

/** The media segments of one track format: requests, downloads, bytes, media time, bandwidth estimates. */
class TUMediaSegments {
    final long timestamp;
    final int bitrate;
    final int peakBitrate;
    final int frameRate;
    final int width;
    final int height;
    final long initialPlaybackPosition;
    long firstMediaStartTimeMs;
    long lastMediaStartTimeMs;
    int mediaSegmentsRequested;
    int mediaSegmentsDownloaded;
    long bytesDownloaded;
    long mediaDurationMs;
    /**
     * Gets one sample per updateBitrateEstimates call; TUCodeSegment averages them with long
     * integer division.
     */
    final List<Long> bitrateEstimates = new ArrayList<>();

    TUMediaSegments(long timestamp, Format format, long mediaStartTimeMs, long initialPlaybackPosition) {
        this.timestamp = timestamp;
        this.bitrate = format.bitrate;
        this.peakBitrate = format.peakBitrate;
        // Format.frameRate is a float and the cast drops the fraction (29.97 becomes 29), so
        // matching compares the truncated value.
        this.frameRate = (int) format.frameRate;
        this.width = format.width;
        this.height = format.height;
        this.firstMediaStartTimeMs = mediaStartTimeMs;
        this.lastMediaStartTimeMs = mediaStartTimeMs;
        this.initialPlaybackPosition = initialPlaybackPosition;
    }

    /**
     * The arguments come in a different order from the fields, with bitrate last, as TUCodeSegment
     * passes manifestBitrate last.
     */
    boolean isSameTrackFormat(int peakBitrate, int frameRate, int width, int height, int bitrate) {
        return this.peakBitrate == peakBitrate && this.frameRate == frameRate && this.width == width
                && this.height == height && this.bitrate == bitrate;
    }

    void updateNumberOfMediaRequests(Format format) {
        mediaSegmentsRequested++;
    }

    void updateSegmentsDownloaded(Format format, long bytes, long durationMs) {
        mediaSegmentsDownloaded++;
        bytesDownloaded += bytes;
        mediaDurationMs += durationMs;
    }

    void updateMediaLoadStartTime(long mediaStartTimeMs, Format format) {
        // Keeps the latest start time even if loads report out of order; firstMediaStartTimeMs
        // keeps the constructor's value.
        lastMediaStartTimeMs = Math.max(lastMediaStartTimeMs, mediaStartTimeMs);
    }

    int getMediaSegmentsRequested() {
        return mediaSegmentsRequested;
    }

    void updateBitrateEstimates(long bitrateEstimate) {
        bitrateEstimates.add(bitrateEstimate);
    }
}
