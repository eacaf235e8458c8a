/*
 * Holds the settings of one video QoS test, fixed at construction and read through getters. The
 * player base constructor reads the link, the playback length in milliseconds and the ABR settings
 * from it.
 */
package com.raltatia.sdk.framework;

/** What one video QoS test plays: the link, live or not, HLS or DASH, limits and the ABR settings. */
public class TTQoSVideoConfig {
    private final String link;
    private final boolean liveStream;
    private final boolean hls;
    private final int streamErrorLimit;
    private final int playbackLengthMs;
    /**
     * Stored as given, with no null check; the player base copies it into adaptiveVideoConfig.
     */
    private final TTQoSExoplayerConfig adaptiveConfig;

    public TTQoSVideoConfig(String link, boolean liveStream, boolean hls, int streamErrorLimit, int playbackLengthMs, TTQoSExoplayerConfig adaptiveConfig) {
        this.link = link;
        this.liveStream = liveStream;
        this.hls = hls;
        this.streamErrorLimit = streamErrorLimit;
        this.playbackLengthMs = playbackLengthMs;
        this.adaptiveConfig = adaptiveConfig;
    }

    public String getLink() { return link; }
    public boolean isLiveStream() { return liveStream; }
    public boolean isHLS() { return hls; }
    public int getStreamErrorLimit() { return streamErrorLimit; }
    public int getPlaybackLengthMs() { return playbackLengthMs; }
    public TTQoSExoplayerConfig getAdaptiveConfig() { return adaptiveConfig; }
}
