/*
 * Base of a video QoS test: it holds the test's settings, timing fields and counters and a stall
 * detector, and the static create method returns the ExoPlayer-based subclass. Result fields start
 * at the error code (-1) or the not-measured code (-2), so a figure that is never set reads as one
 * of those. initializeStallDetector marks playback as running and posts the given runnable 500 ms
 * later on a handler bound to the constructing thread's looper. incrementVideoStallCount counts a
 * stall when a poll finds the position unchanged while running, and shutdownStallDetector clears
 * the flag and removes the runnable.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video QoS tests (TTQoSExoPlayer): the test's settings, its timings and counters, and
 * the stall detector that polls the playback position while playback runs.
 */
public abstract class TTQoSVideoPlayer {
    protected final Context context;
    protected final TTQoSExoplayerConfig adaptiveVideoConfig;
    protected final OnVideoMeasurementFinishedListener listener;
    /** A further listener the caller adds to the player (the video test's event listener), or null. */
    public AnalyticsListener eventListener;
    /**
     * Starts as COMPLETED (0), so a test that sets no other status reports success.
     */
    protected int status = TTQoSTestStatusEnum.COMPLETED.getValue();
    protected long bytesCountBefore = T_StaticDefaultValues.getDefaultErrorCode();
    protected long bytesCountAfter = T_StaticDefaultValues.getDefaultErrorCode();
    protected long byteTransferred = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * True only when the platform keeps per-UID receive byte counts; otherwise TrafficStats
     * returns UNSUPPORTED and no byte count can come from it.
     */
    protected boolean useStat = TrafficStats.getUidRxBytes(Process.myUid()) != TrafficStats.UNSUPPORTED;
    protected int uid = Process.myUid();
    protected String videoTestLink;
    protected String videoTestCookie;
    protected int resourceDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoTestType;
    protected int videoPlaybackLength;
    protected int initBufferInterval = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoPlaybackDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected int videoTestDuration = T_StaticDefaultValues.getDefaultErrorCode();
    protected long videoPlaybackStartElapsedTime = 0;
    protected long videoTestStartTime = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    protected long videoStartBuffering = 0;
    protected long bufferingEventPlaybackPostion = T_StaticDefaultValues.getDefaultErrorCode();
    protected long startBufferingTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    protected long playbackStartTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * incrementVideoStallCount only reads this, so the position each poll sees must be stored here
     * after the call, or every later poll compares against 0.
     */
    protected long oldPlaybackPosition = 0;
    protected boolean isPlaybackRunning = false;
    protected int videoStallCount = 0;
    protected final Handler stallHandler;
    protected final List<TTQoSExoPlayer.BufferUnderrunEvents> bufferUnderrunEvents = new ArrayList<>();

    /** Made on the thread the player will run on (its looper, else the main one). */
    public TTQoSVideoPlayer(Context context, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {
        this.context = context;
        this.adaptiveVideoConfig = config.getAdaptiveConfig();
        this.listener = listener;
        this.videoTestLink = config.getLink();
        this.videoPlaybackLength = config.getPlaybackLengthMs();
        // Handler needs a looper; on a thread without one, myLooper is null and the stall polls
        // run on the main thread instead.
        Looper looper = Looper.myLooper();
        this.stallHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** A poll that finds the position where the last poll left it, while playing, is a stall. */
    protected void incrementVideoStallCount(long position) {
        // Example: while running, a poll sees 1200 ms and the stored position is also 1200 ms, so
        // the count goes up by 1; after shutdownStallDetector clears the flag, an unchanged
        // position is not counted.
        if (isPlaybackRunning && position == oldPlaybackPosition) {
            videoStallCount++;
        }
    }

    protected void initializeStallDetector(Runnable detector) {
        // The flag is set before the first post so that the first poll already counts; a null
        // detector only sets the flag.
        isPlaybackRunning = true;
        if (detector != null) {
            stallHandler.postDelayed(detector, 500L);
        }
    }

    protected void shutdownStallDetector(Runnable detector) {
        isPlaybackRunning = false;
        if (detector != null) {
            // removeCallbacks matches by instance, so this must be the same runnable given to
            // initializeStallDetector, or its pending poll still runs.
            stallHandler.removeCallbacks(detector);
        }
    }

    public int getStatus() { return status; }
    public long getByteTransferred() { return byteTransferred; }
    public int getResourceDuration() { return resourceDuration; }
    public int getInitBufferInterval() { return initBufferInterval; }
    public int getVideoPlaybackDuration() { return videoPlaybackDuration; }
    public int getVideoTestDuration() { return videoTestDuration; }
    public int getVideoStallCount() { return videoStallCount; }
    /**
     * Joins the events' string forms into one bracketed list; with no recorded underrun the result
     * is "[]".
     */
    public String getBufferUnderrunEvents() { return TUUtilityFunctions.getArrayOfArraysAsString(bufferUnderrunEvents); }

    public abstract String getVideoConfig();

    public abstract void startVideoTest();

    public abstract boolean stopPlaybackIfVideoLengthExceeded(long currentPosition);

    public abstract void stopVideoTestAbruptly();

    /** Makes the ExoPlayer test (its class is package-private). */
    public static TTQoSVideoPlayer create(Context context, String manifest, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {
        return new TTQoSExoPlayer(context, manifest, config, listener);
    }
}
