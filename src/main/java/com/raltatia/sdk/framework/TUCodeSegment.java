package com.raltatia.sdk.framework;

import java.util.List;
import java.util.Locale;

/**
 * A stretch of playback in one video format (from one downstream format change to the next): the
 * position it began at, the time watched, and the segments of that format.
 */
class TUCodeSegment {
    private final long timestamp;
    private final long startPosition;
    private final int manifestBitrate;
    private final int peakBitrate;
    private final int frameRate;
    private final int width;
    private final int height;
    private int durationPlayed = T_StaticDefaultValues.getDefaultErrorCode();
    private int segmentsDownloaded;
    private long bytesDownloaded;
    private long averageBitrateEstimate = T_StaticDefaultValues.getDefaultErrorCode();

    TUCodeSegment(long timestamp, long startPosition, int manifestBitrate, int peakBitrate, int frameRate, int width, int height) {
        this.timestamp = timestamp;
        this.startPosition = startPosition;
        this.manifestBitrate = manifestBitrate;
        this.peakBitrate = peakBitrate;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }

    /** Watched up to position (ms): the time since the segment began. */
    void updateRoughWatchedDuration(long position) {
        durationPlayed = (int) (position - startPosition);
    }

    /** Takes the downloads and bandwidth estimates of the media segments of this format. */
    void processMediaSegments(List<TUMediaSegments> mediaSegments, boolean last, long playbackStartTimestamp) {
        long estimates = 0;
        int count = 0;
        for (TUMediaSegments segment : mediaSegments) {
            if (segment.isSameTrackFormat(peakBitrate, frameRate, width, height, manifestBitrate)) {
                segmentsDownloaded += segment.mediaSegmentsDownloaded;
                bytesDownloaded += segment.bytesDownloaded;
                for (long estimate : segment.bitrateEstimates) {
                    estimates += estimate;
                    count++;
                }
            }
        }
        if (count > 0) {
            averageBitrateEstimate = estimates / count;
        }
    }

    int getDurationPlayed() { return durationPlayed; }

    void setDurationPlayed(int durationPlayed) { this.durationPlayed = durationPlayed; }

    /** Watched a negative time: the position went back, so the segment's figures are wrong. */
    boolean hasError() { return durationPlayed < 0 && durationPlayed != T_StaticDefaultValues.getDefaultErrorCode(); }

    int getManifestBitrate() { return manifestBitrate; }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d,%d,%d,%d,%d]", timestamp, manifestBitrate, width, height, frameRate,
                durationPlayed, segmentsDownloaded, bytesDownloaded, averageBitrateEstimate);
    }
}
