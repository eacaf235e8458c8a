/*
 * Turns player analytics callbacks into named events on one VideoTest, which the constructor
 * stores and every reporting handler then uses. Handlers that report fill an ArrayList of Event
 * entries from their arguments and from the VideoTest static helpers (getFormatData,
 * getEventTimeData, getLoadEventData), then pass it to mVideoTest.reportEvent under a fixed
 * upper-case name. Player errors go to reportPlayerError and video size changes go to
 * setVideoSize. Several callbacks build no event and leave mVideoTest untouched. The final
 * overrides only defer to the interface's default implementations. onIsPlayingChanged also sends a
 * Bundle message and requires the VideoTest to be an ExoPlayerTest.
 */
package com.raltatia.sdk.common.measurements.videotest;

import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.analytics.AnalyticsListener.Events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;

import app.events.Event;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.videoplayer.ExoPlayerTest;
import app.videoplayer.VideoTest;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.text.CueGroup;

import a2.SharedHelpers;

import com.google.android.exoplayer2.video.VideoSize;

/**
 * Forwards selected player analytics callbacks to a VideoTest as named events. Most reporting
 * handlers build the event list the same way: start from SharedHelpers.createEventList(mVideoTest),
 * add the callback's own fields, and then append VideoTest.getEventTimeData(eventTime) last.
 */
public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {

    private static final String TAG = "ExoPlayerAnalyticsListener";
    /**
     * Sole destination for every reported event, error and size change. It is assigned only in the
     * constructor and read by each reporting handler, so all callbacks on one listener feed the
     * same test.
     */
    private VideoTest mVideoTest;
    /**
     * Fixed identifier for Java serialization of this Serializable listener; changing it makes
     * previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 387481748713984153L;


    /**
     * Keeps the given reference without a null check. A null videoTest is noticed only once a
     * reporting handler calls into mVideoTest.
     */
    public ExoPlayerAnalyticsListener(VideoTest videoTest) {
        mVideoTest = videoTest;
    }



    /**
     * Reading eventTime.realtimeMs dereferences eventTime, so a null eventTime throws here before
     * anything is reported.
     */
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        long timeMs = eventTime.realtimeMs;
        Objects.toString(surface);
        // The event-time list is passed straight to reportEvent and is not built through
        // SharedHelpers.createEventList, so this event carries only the event-time fields.
        mVideoTest.reportEvent("RENDERED_FIRST_FRAME",
                                    VideoTest.
                                            getEventTimeData(eventTime));
    }

    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections) {
        new StringBuilder("onTracksChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], trackGroups = [").append(trackGroups)
                .append("], trackSelections = [").append(trackSelections).append("]");
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName,
            long initializationDurationMs) {
        Objects.toString(eventTime);
        // Starting from SharedHelpers.createEventList puts the entries that helper builds from
        // mVideoTest at the front. onIsPlayingChanged starts from an empty list instead and
        // reports without them.
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // Each Event pairs a value, given first, with its key name, given second;
        // initializationDurationMs goes in as a long. onDecoderInitialized sends these same fields
        // under the separate name DECODER_INITIALIZED when its track type is 2.
        list.add(new Event(decoderName, "DECODER_NAME"));
        list.add(new Event(initializationDurationMs, "INITIALIZATION_DURATION_MS"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("VIDEO_DECODER_INITIALIZED", list);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        Objects.toString(eventTime);
        Objects.toString(format);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // Format fields from getFormatData come before the event-time fields, the same layout
        // DECODER_INPUT_FORMAT_CHANGED uses.
        list.addAll(VideoTest.getFormatData(format));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("VIDEO_INPUT_FORMAT_CHANGED", list);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height,
           int unappliedRotationDegrees,  float pixelWidthHeightRatio) {
        new StringBuilder("onVideoSizeChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], width = [").append(width)
                .append("], height = [").append(height)
                .append("], unappliedRotationDegrees = [").append(unappliedRotationDegrees)
                .append("], pixelWidthHeightRatio = [").append(pixelWidthHeightRatio).append("]");
        // Only width and height are forwarded; unappliedRotationDegrees and pixelWidthHeightRatio
        // are not passed on. A 1920 by 1080 frame with a 90 degree unapplied rotation is therefore
        // stored as 1920 by 1080, not rotated.
        mVideoTest.setVideoSize(width, height);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime,
            MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(mediaLoadData);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // mediaLoadData is dereferenced here, so a null value throws before anything is reported.
        // trackFormat is handed to getFormatData as it is.
        list.addAll(VideoTest.getFormatData(mediaLoadData.trackFormat));
        // trackType, mediaStartTimeMs and mediaEndTimeMs are added as raw numbers, in that order,
        // after the format fields and before the event-time fields.
        list.add(new Event(mediaLoadData.trackType, "TRACK_TYPE"));
        list.add(new Event(mediaLoadData.mediaStartTimeMs, "MEDIA_START_TIME_MS"));
        list.add(new Event(mediaLoadData.mediaEndTimeMs, "MEDIA_END_TIME_MS"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("DOWNSTREAM_FORMAT_CHANGED", list);
    }

    public void onPlayerError(EventTime eventTime, ExoPlaybackException exoPlaybackException) {
        new StringBuilder("onPlayerError() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], error = [").append(exoPlaybackException).append("]");
        // Passes 1 as the error code on every call, whatever the exception holds. The
        // PlaybackException overload further down passes error.errorCode instead.
        mVideoTest.reportPlayerError(eventTime, 1);
    }

    /**
     * The cancel, complete and start handlers differ only in the event name. All three take their
     * fields from VideoTest.getLoadEventData.
     */
    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        list.addAll(VideoTest.getLoadEventData(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.reportEvent("LOAD_CANCELED", list);
    }
    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        list.addAll(VideoTest.getLoadEventData(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.reportEvent("LOAD_COMPLETED", list);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        list.addAll(VideoTest.getLoadEventData(eventTime, loadEventInfo, mediaLoadData));
        this.mVideoTest.reportEvent("LOAD_STARTED", list);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException exception, boolean wasCanceled) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        Objects.toString(exception);
        // eventTime goes only to getLoadEventData here; unlike most handlers, no separate
        // getEventTimeData call is made.
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        list.addAll(VideoTest.getLoadEventData(eventTime, loadEventInfo, mediaLoadData));
        // EXCEPTION holds the IOException object itself rather than its message, so how it is
        // rendered is left to Event and reportEvent. CANCELED carries wasCanceled as a boolean.
        list.add(new Event(exception, "EXCEPTION"));
        list.add(new Event(wasCanceled, "CANCELED"));
        mVideoTest.reportEvent("LOAD_ERROR", list);
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        new StringBuilder("onTimelineChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], reason = [").append(reason).append("]");
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // eventTime.realtimeMs is read before the list is built, so a null eventTime throws before
        // any report. This pattern repeats in most handlers below.
        final long timeMs = eventTime.realtimeMs;
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // REASON is the player's raw int reason, reported unmapped. The four-argument overload
        // with old and new positions is final and only defers to the interface default.
        list.add(new Event(reason, "REASON"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("POSITION_DISCONTINUITY", list);
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        new StringBuilder("onSeekStarted() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    public void onSeekProcessed(EventTime eventTime) {
        new StringBuilder("onSeekProcessed() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }


    @Override
    public void onPlaybackParametersChanged(EventTime eventTime,
            PlaybackParameters playbackParameters) {
        long timeMs = eventTime.realtimeMs;
        Objects.toString(playbackParameters);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // speed and pitch are floats read straight from playbackParameters, so a null argument
        // throws here. For example, speed 1.5 and pitch 1.0 become two entries holding 1.5 and
        // 1.0.
        list.add(new Event(playbackParameters.speed, "PLAYBACK_SPEED"));
        list.add(new Event(playbackParameters.pitch, "PLAYBACK_PITCH"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("PLAYBACK_PARAMETERS_CHANGED", list);
    }

    public void onReadingStarted(EventTime eventTime) {
        new StringBuilder("onReadingStarted() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBandwidthEstimate(EventTime eventTime,
            int totalLoadTimeMs, long totalBytesLoaded,
            long bitrateEstimate) {
        long timeMs = eventTime.realtimeMs;
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // All three figures are reported as given, with nothing derived from them. For example,
        // 2000 ms and 1,000,000 bytes give entries 2000 and 1000000, each keeping its int or long
        // type.
        list.add(new Event(totalLoadTimeMs, "TOTAL_LOAD_TIME_MS"));
        list.add(new Event(totalBytesLoaded, "TOTAL_BYTES_LOADED"));
        list.add(new Event(bitrateEstimate, "BITRATE_ESTIMATE"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("BANDWIDTH_ESTIMATE", list);

    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onSurfaceSizeChanged(EventTime eventTime, int width,
            int height) {
        new StringBuilder("onSurfaceSizeChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], width = [").append(width)
                .append("], height = [").append(height).append("]");
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // metadata.toString() is called on the argument itself, so a null metadata throws
        // NullPointerException here.
        new StringBuilder("onMetadata() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], metadata = [").append(metadata.toString()).append("]");
    }

    public void onDecoderEnabled(EventTime eventTime, int trackType,
            DecoderCounters decoderCounters) {
        new StringBuilder("onDecoderEnabled() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], trackType = [")
                .append(trackType)
                .append("], decoderCounters = [").append(decoderCounters).append("]");
    }

    public void onDecoderInitialized(EventTime eventTime, int trackType,
            String decoderName, long initializationDurationMs) {
        // eventTime is dereferenced before the track-type check, so a null eventTime throws even
        // for track types that report nothing. Any trackType other than 2 returns without an
        // event.
        long timeMs = eventTime.realtimeMs;
        // 2 is the video track type
        if (trackType == 2) {
            ArrayList list = SharedHelpers.createEventList(mVideoTest);
            list.add(new Event(decoderName, "DECODER_NAME"));
            list.add(new Event(initializationDurationMs, "INITIALIZATION_DURATION_MS"));
            list.addAll(VideoTest.getEventTimeData(eventTime));
            mVideoTest.reportEvent("DECODER_INITIALIZED", list);
        }
    }

    public void onDecoderInputFormatChanged(EventTime eventTime,
            int trackType, Format format) {
        long timeMs = eventTime.realtimeMs;
        Objects.toString(format);
        // 2 is the video track type
        if (trackType == 2) {
            // Reached only for track type 2. The list holds the base entries, the
            // getFormatData(format) fields and the event-time fields: the same fields as
            // VIDEO_INPUT_FORMAT_CHANGED under a different name.
            ArrayList list = SharedHelpers.createEventList(mVideoTest);
            list.addAll(VideoTest.getFormatData(format));
            list.addAll(VideoTest.getEventTimeData(eventTime));
            mVideoTest.reportEvent("DECODER_INPUT_FORMAT_CHANGED", list);
        }
    }

    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        new StringBuilder("onDecoderDisabled() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], trackType = [").append(trackType).append("], decoderCounters = [")
                .append(decoderCounters).append("]");
    }

    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        new StringBuilder("onAudioSessionId() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], audioSessionId = [").append(audioSessionId).append("]");
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        new StringBuilder("onAudioUnderrun() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], bufferSize = [").append(bufferSize).append("], bufferSizeMs = [")
                .append(bufferSizeMs).append("], elapsedSinceLastFeedMs = [")
                .append(elapsedSinceLastFeedMs).append("]");
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        long timeMs = eventTime.realtimeMs;
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // elapsedMs is not added, so the count arrives without the interval it covers. For
        // example, 5 frames dropped over 1000 ms reports only 5.
        list.add(new Event(droppedFrames, "DROPPED_FRAMES"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("DROPPED_VIDEO_FRAMES", list);
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onAudioEnabled() called with: eventTime = [").append(eventTime)
                .append("], counters = [").append(decoderCounters).append("]");
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName,
            long initializationDurationMs) {
        new StringBuilder("onAudioDecoderInitialized() called with: eventTime = [")
                .append(eventTime)
                .append("], decoderName = [").append(decoderName)
                .append("], initializationDurationMs = [").append(initializationDurationMs)
                .append("]");
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        new StringBuilder("onAudioInputFormatChanged() called with: eventTime = [")
                .append(eventTime).append("], format = [").append(format).append("]");
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        new StringBuilder("onAudioPositionAdvancing() called with: eventTime = [").append(eventTime).append("], playoutStartSystemTimeMs = [").append(playoutStartSystemTimeMs).append("]");
    }

    @Override

    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs,
            int frameCount) {
        Objects.toString(eventTime);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // Sum and count are sent as separate entries, not as an average. For example, 50,000 µs
        // over 10 frames gives entries 50000 and 10, and the mean of 5,000 µs per frame is left to
        // the consumer.
        list.add(new Event(totalProcessingOffsetUs, "TOTAL_PROCESSING_OFFSET_US"));
        list.add(new Event(frameCount, "FRAME_COUNT"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("VIDEO_FRAME_PROCESSING_OFFSET", list);
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        new StringBuilder("onDrmKeysLoaded() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");

    }

    public void onMediaPeriodCreated(EventTime eventTime) {
        new StringBuilder("onMediaPeriodCreated() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    public void onMediaPeriodReleased(EventTime eventTime) {
        new StringBuilder("onMediaPeriodReleased() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }


    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        new StringBuilder("onDrmKeysRestored() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");

    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        new StringBuilder("onDrmKeysRemoved() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        new StringBuilder("onDrmSessionManagerError() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], error = [").append(error).append("]");
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        new StringBuilder("onDrmSessionAcquired() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        new StringBuilder("onDrmSessionReleased() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("]");
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady,
            int playbackState) {
        long timeMs = eventTime.realtimeMs;
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // playWhenReady is dropped and only playbackState is sent. It uses the same STATE key that
        // onPlaybackStateChanged uses, but under a different event name.
        list.add(new Event(playbackState, "STATE"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("PLAYER_STATE_CHANGED", list);
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        long timeMs = eventTime.realtimeMs;
        // The cast throws ClassCastException when the VideoTest given to the constructor is not an
        // ExoPlayerTest. That happens before any event is reported or message sent.
        ExoPlayerTest videoTest = (ExoPlayerTest) this.mVideoTest;

        // This list is created directly and not through SharedHelpers.createEventList, so it holds
        // only IS_PLAYING and the event-time fields added below.
        ArrayList list = new ArrayList<>();
        list.add(new Event(isPlaying, "IS_PLAYING"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        // The event is reported before the message is sent, so IS_PLAYING_CHANGED reaches the test
        // first on each change.
        videoTest.reportEvent("IS_PLAYING_CHANGED", list);

        // A new Bundle is built on every call and carries only the boolean under "is_playing".
        // sendMessage receives it with 12 for true and false alike.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_playing", isPlaying);
        videoTest.sendMessage(12, bundle);
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        new StringBuilder("onPlayWhenReadyChanged() called with: eventTime = [")
                .append(eventTime).append("], playWhenReady = [").append(playWhenReady)
                .append("], reason = [").append(reason).append("]");
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime,
            int playbackSuppressionReason) {
        new StringBuilder("onPlaybackSuppressionReasonChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], playbackSuppressionReason = [").append(playbackSuppressionReason)
                .append("]");
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        new StringBuilder("onPlayerError() called with: eventTime = [")
                .append(eventTime.realtimeMs)
                .append("], error = [").append(error).append("]");
        // error.errorCode is read directly, so a null error throws, and the code is passed on
        // unchanged.
        mVideoTest.reportPlayerError(eventTime, error.errorCode);

    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        long timeMs = eventTime.realtimeMs;
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // IS_LOADING carries the boolean as given. The final onIsLoadingChanged further down only
        // defers to the interface default.
        list.add(new Event(isLoading, "IS_LOADING"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("LOADING_CHANGED", list);
    }

    @Override
    public final void onSeekBackIncrementChanged(EventTime eventTime, long seekBackIncrementMs) {
        // This and the other final overrides that only call AnalyticsListener.super hand the
        // callback to the interface's default implementation. Being final, they cannot be
        // overridden, so a subclass wanting any of these callbacks requires changing this class.
        AnalyticsListener.super.onSeekBackIncrementChanged(eventTime, seekBackIncrementMs);
    }

    @Override
    public final void onSeekForwardIncrementChanged(EventTime eventTime, long seekForwardIncrementMs) {
        AnalyticsListener.super.onSeekForwardIncrementChanged(eventTime, seekForwardIncrementMs);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(EventTime eventTime,
            long maxSeekToPreviousPositionMs) {
        AnalyticsListener.super.onMaxSeekToPreviousPositionChanged(eventTime, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Objects.toString(eventTime);
        ArrayList list = SharedHelpers.createEventList(mVideoTest);
        // state is the player's raw int playback state, reported with no mapping.
        list.add(new Event(state, "STATE"));
        list.addAll(VideoTest.getEventTimeData(eventTime));
        mVideoTest.reportEvent("PLAYBACK_STATE_CHANGED", list);
    }

    @Override
    public final void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onPlaylistMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onEvents(Player player, Events events) {
        // Final, so no subclass can observe the batched Events.
        AnalyticsListener.super.onEvents(player, events);
    }

    @Override
    public final void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
        AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, reason);
    }

    @Override
    public final void onPlayerReleased(EventTime eventTime) {
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition, int reason) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, oldPosition, newPosition, reason);
    }

    /**
     * The overload the player calls: reports RENDERED_FIRST_FRAME through the Surface overload.
     */
    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // Any output that is not a Surface, including null, becomes null. The Surface overload
        // passes its surface only to Objects.toString, which accepts null, so the event is still
        // reported. renderTimeMs is not passed on.
        onRenderedFirstFrame(eventTime, output instanceof Surface ? (Surface) output : null);
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        new StringBuilder("onRepeatModeChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs).append("], repeatMode = [").append(repeatMode)
                .append("]");
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        new StringBuilder("onShuffleModeChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs).append("], shuffleModeEnabled = [")
                .append(shuffleModeEnabled).append("]");
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        new StringBuilder("onSkipSilenceEnabledChanged() called with: eventTime = [")
                .append(eventTime).append("], skipSilenceEnabled = [")
                .append(skipSilenceEnabled).append("]");
    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        new StringBuilder("onVolumeChanged() called with: eventTime = [").append(eventTime.realtimeMs)
                .append("], volume = [").append(volume).append("]");
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime,
                                                 String decoderName,
                                                 long initializedTimestampMs,
                                                 long initializationDurationMs
    ) {
        // VIDEO_DECODER_INITIALIZED is reported only from the three-argument handler further up.
        // This form, which adds initializedTimestampMs, only defers to the interface default.
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName,
                initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public final void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {
        AnalyticsListener.super.onVideoCodecError(eventTime, videoCodecError);
    }

    @Override
    public final void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        AnalyticsListener.super.onAudioSessionIdChanged(eventTime, audioSessionId);
    }

    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int state) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime, state);
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onVideoDisabled() called with: eventTime = [")
                .append(eventTime).append("], counters = [").append(decoderCounters)
                .append("]");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onVideoEnabled() called with: eventTime = [")
                .append(eventTime).append("], counters = [").append(decoderCounters)
                .append("]");
    }

    @Override
    public final void onAvailableCommandsChanged(EventTime eventTime, Player.Commands availableCommands) {
        AnalyticsListener.super.onAvailableCommandsChanged(eventTime, availableCommands);
    }

    @Override
    public final void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {
        AnalyticsListener.super.onDeviceInfoChanged(eventTime, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(EventTime eventTime, int volume, boolean muted) {
        AnalyticsListener.super.onDeviceVolumeChanged(eventTime, volume, muted);
    }

    @Override
    public final void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onVideoDecoderReleased(eventTime, decoderName);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format,
            DecoderReuseEvaluation decoderReuseEvaluation) {
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public final void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onAudioDecoderReleased(eventTime, decoderName);
    }

    @Override
    public final void onCues(EventTime eventTime, List list) {
        AnalyticsListener.super.onCues(eventTime, list);
    }

    @Override
    public final void onCues(EventTime eventTime, CueGroup cueGroup) {
        AnalyticsListener.super.onCues(eventTime, cueGroup);
    }

    @Override
    public final void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);
    }

    @Override
    public final void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {
        AnalyticsListener.super.onAudioCodecError(eventTime, audioCodecError);
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        // setVideoSize is called only from the five-argument handler further up. This VideoSize
        // form is final and only defers to the interface default.
        AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        new StringBuilder("onAudioDisabled() called with: eventTime = [")
                .append(eventTime).append("], counters = [").append(decoderCounters)
                .append("]");
    }

    @Override
    public final void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String decoderName,
            long initializedTimestampMs, long initializationDurationMs) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName,
                initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public final void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        AnalyticsListener.super.onIsLoadingChanged(eventTime, isLoading);
    }

    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format,
            DecoderReuseEvaluation decoderReuseEvaluation) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        new StringBuilder("onAudioAttributesChanged() called with: eventTime = [")
                .append(eventTime.realtimeMs).append("], audioAttributes = [").append(audioAttributes)
                .append("]");
    }

    @Override
    public final void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
        AnalyticsListener.super.onAudioSinkError(eventTime, audioSinkError);
    }

    @Override
    public final void onPlayerErrorChanged(EventTime eventTime, PlaybackException error) {
        // reportPlayerError is called only from the two onPlayerError forms. This final method
        // defers to the interface default without touching mVideoTest.
        AnalyticsListener.super.onPlayerErrorChanged(eventTime, error);
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        // The Tracks form only defers to the interface default, and the TrackGroupArray form
        // further up sends nothing to mVideoTest. Track changes therefore produce no event from
        // this listener.
        AnalyticsListener.super.onTracksChanged(eventTime, tracks);
    }
}
