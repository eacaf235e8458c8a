/*
 * Runs a timed adaptive-streaming playback test on ExoPlayer and turns the player's analytics
 * callbacks into bracketed text reports. The constructor probes the runtime library to pick an
 * ordered version level. startVideoTest uses that level to build the player, an optional custom
 * track selection and bandwidth meter, a DASH or HLS media source, and a listener whose error
 * callback sets the status. Load, format, bandwidth and state callbacks then fill shared lists of
 * media segments, format segments, stream errors and server addresses, while a stall detector
 * polls the position every 500 ms. The ended or idle state folds those lists into final counts and
 * durations, and releasePlayer passes the status to the listener when one is set.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.PlayerBuilder;
import com.google.android.exoplayer2.JobDependencies;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItemSpec;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelectionFactory;
import com.google.android.exoplayer2.Format;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import m4.BandwidthMeterBuilder;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;

/**
 * Adaptive Video Test
 */
class TTQoSExoPlayer extends TTQoSVideoPlayer {
    public int getCodeSegmentCount() {
        return codeSegmentList.size();
    }

    /**
     * Each stored error comes from a load error or a load cancel, and both share one counter, so
     * for a non-negative limit at most streamErrorLimit + 1 entries are kept.
     */
    public int getStreamErrorCount() {
        return streamErrors.size();
    }

    public String getStreamErrors() {
        return TUUtilityFunctions.getArrayOfArraysAsString(streamErrors);
    }

    /**
     * Video Code Segments
     *
     * @return String
     */
    public String getVideoCodeSegments(){
        return TUUtilityFunctions.getArrayOfArraysAsString(codeSegmentList);
    }

    /**
     * Video Test Config
     *
     * @return String
     */
    @Override
    public String getVideoConfig(){
        String videoTestLinkStr;
        String videoTestCookieStr;

        // A value containing a bracket or comma would break the bracketed, comma-separated record,
        // so it is replaced by the error code string; a null link is replaced the same way.
        if(videoTestLink == null || videoTestLink.matches(".*[\\[,\\]].*")){
            videoTestLinkStr = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        else{
            videoTestLinkStr = videoTestLink;
        }

        // A missing cookie is reported as not performed rather than as an error, unlike a missing
        // link.
        if(videoTestCookie == null){
            videoTestCookieStr = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        else if(videoTestCookie.matches(".*[\\[,\\]].*")){
            videoTestCookieStr = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        else{
            videoTestCookieStr = videoTestCookie;
        }

        // Example: resourceDuration 30000, a link L, test type 1 and cookie C give [30000,L,1,C].
        return String.format(Locale.ENGLISH,"[%d,%s,%d,%s]",resourceDuration,videoTestLinkStr,videoTestType,videoTestCookieStr);
    }

    /**
     * Video Servers
     *
     * @return String
     */
    public String getVideoServers(){
        // Locked because the address lookup threads started in processOnLoadCompleted append to
        // videoServers while holding the same lock.
        synchronized (videoServers) {
            return TUUtilityFunctions.getArrayOfArraysAsString(videoServers);
        }
    }

   /**
     * Construct a new Adaptive Video Test instance
     *
     * @param context application context
     * @param manifest DASH manifest XML document or manifest URI
     * @param config video test configuration
     * @param listener returns video test status when test is completed
     */
    public TTQoSExoPlayer(Context context, String manifest, TTQoSVideoConfig config, OnVideoMeasurementFinishedListener listener) {
        super(context, config, listener);
        this.manifest = manifest;
        isLive = config.isLiveStream();
        isHLS = config.isHLS();
        streamErrorLimit = config.getStreamErrorLimit();
        // The detector is created once per test here; stopVideoTestAbruptly later shuts it down
        // and clears it.
        stallDetector = new StallDetector();
        exoplayerVersionNumber = TUUtilityFunctions.getExoPlayerVersion();

        // Detect the ExoPlayer version from the classes and fields available at runtime
        try{
            long loadTaskIdSource = LoadEventInfo.getNewId();
            // The levels are ordered ints, so later code compares them with >= and <; for example
            // exoV214 (3) passes every >= exoV212 (2) check.
            exoplayerVersion = ExoPlayerVersionEnum.exoV212.getValue();
        } catch(Exception e){
            exoplayerVersion = ExoPlayerVersionEnum.exoV211.getValue();
        }

        // No ExoPlayerFactory class at runtime, or the 2.13.3 version string, both move detection
        // up to exoV214. The PlaybackException.r probe after them upgrades to exoV215 and overrides both.
        try {
            Class.forName("com.google.android.exoplayer2.ExoPlayerFactory");
        } catch (Exception e) {
            exoplayerVersion = ExoPlayerVersionEnum.exoV214.getValue();
        }

        if("2.13.3".equals(exoplayerVersionNumber)){
            exoplayerVersion = ExoPlayerVersionEnum.exoV214.getValue();
        }

        try{
            String name = PlaybackException.class.getName();
            exoplayerVersion = ExoPlayerVersionEnum.exoV215.getValue();
        } catch (Exception e){
            // Not 2.15 or later, keep the version detected above
        }

    }

    private final String manifest;
    private final boolean isLive;
    private final boolean isHLS;
    private final int streamErrorLimit;
    /**
     * Null before startVideoTest and again after releasePlayer; StallDetector and
     * stopPlaybackIfVideoLengthExceeded check it before use.
     */
    private SimpleExoPlayer player;
    /**
     * Media start time of the first video load, passed unchanged to every TUMediaSegments group
     * created afterwards.
     */
    private long initialPlaybackPosition =0;
    /**
     * Holds the error code until the first bandwidth estimate that follows the first completed
     * video load, then that estimate divided by 1000.
     */
    private double initialEstimatedLinkSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Error code until the first completed video segment load, then a running count of completed
     * video loads.
     */
    private int mediaSegmentCount = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Error code until the ended or idle pass recomputes it from codeSegmentList.
     */
    private int qualityDowngradeCount = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Set by processOnLoadCompleted while no estimate is held and cleared by the next
     * processOnBandwidthEstimate, so only one estimate is ever taken.
     */
    private boolean collectInitialEstimatedLinkSpeed = false;
    /**
     * Set only when a live stream is stopped for length; the final pass uses it as the watched
     * position of the last format segment.
     */
    private long lastPlaybackPosition = 0;
    /**
     * For live streams, the window-relative position at the first ready state; later live
     * positions are reported relative to it.
     */
    private long relativePlaybackPositionForLiveStream = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Counts stored stream errors only, and is compared with streamErrorLimit before each store.
     */
    private int streamErrorCounter = 0;
    /**
     * Written from address lookup threads, so every access synchronises on the list itself.
     */
    private List<MediaSegmentAddress> videoServers = new ArrayList<>();
    private List<StreamError> streamErrors = new ArrayList<>();
    /**
     * Closed media segment groups; the group still in progress sits in mediaSegment until its
     * format changes or playback ends.
     */
    private List<TUMediaSegments> mediaSegmentList = new ArrayList<>();
    /**
     * One entry per video format switch; the last entry is the format currently playing.
     */
    private List<TUCodeSegment> codeSegmentList = new ArrayList<>();
    private TUMediaSegments mediaSegment = null;
    private StallDetector stallDetector = null;
    /**
     * Scratch object that getCurrentPlaybackPosition passes to getPeriod, so each call fills the
     * same instance.
     */
    Timeline.Period period = new Timeline.Period();
    private static final String CANCELLED = "CANCELLED";
    private static final String IO_ERROR = "IO_ERROR";
    private AnalyticsListener analyticsListener = null;
    private String exoplayerVersionNumber = null;
    /**
     * Ordered level from ExoPlayerVersionEnum, chosen in the constructor and read by every
     * version-dependent branch.
     */
    private int exoplayerVersion;
    private static final String EXOPLAYER_DEFAULT_TRACK_SELECTOR_CLASS_NAME = "com.google.android.exoplayer2.trackselection.DefaultTrackSelector";
    private static final String EXOPLAYER_POST_2_13_X_TRACK_SELECTION_FACTORY = "com.google.android.exoplayer2.trackselection.ExoTrackSelection$Factory";

    private MediaSource buildMediaSourceWithManifest(Context context, String manifestXml) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
        DashManifestParser parser = new DashManifestParser();
        // The inline XML is parsed with an empty Uri as its base; an IOException from the parser
        // yields null, which startVideoTest reports as MEDIA_INVALID_STATE.
        ByteArrayInputStream stream = new ByteArrayInputStream(manifestXml.getBytes());
        Uri uri = Uri.parse("");
        try {
            return factory.createMediaSource(parser.parse(uri, stream));
        } catch (IOException e) {
            return null;
        }
    }

    private MediaSource buildMediaSourceWithUri(Context context, Uri uri, boolean useMediaItem) {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
        // Without useMediaItem the source comes from MediaItem.fromUri; startVideoTest passes true
        // for exoV212 and later.
        if (!useMediaItem) {
            return factory.createMediaSource(MediaItem.fromUri(uri));
        }
        MediaItemSpec mediaItemClassInit = MediaItemSpec.EMPTY;
        JobDependencies mediaItemBuilder = new JobDependencies();
        mediaItemBuilder.d = uri;
        return factory.createMediaSource(mediaItemBuilder.buildMediaItem().toMediaItem());
    }

    /**
     * Playback position in ms; for live streams relative to the position where playback started
     */
    private long getCurrentPlaybackPosition(boolean isInitialPosition, long relativePosition, long currentPosition, EventTime eventTime) {
        // Non-live streams return currentPosition unchanged. For live streams the period's offset
        // within the window is subtracted first, then, except on the initial call, the saved start
        // position; example: 65000 ms with a 5000000 us offset and a 40000 ms start gives 65000 -
        // 5000 - 40000 = 20000.
        if (isLive) {
            MediaPeriodId mediaPeriodId;
            Timeline timeline;
            int periodIndex;
            // The event's own timeline and period are used when the event carries a period id, so
            // the position matches the timeline the event was raised against; the stall detector
            // passes null and so reads the player.
            if (eventTime != null && (mediaPeriodId = eventTime.mediaPeriodId) != null) {
                timeline = eventTime.timeline;
                periodIndex = timeline.getIndexOfPeriod(mediaPeriodId.periodUid);
            } else {
                timeline = player.getCurrentTimeline();
                periodIndex = player.getCurrentPeriodIndex();
            }
            // An empty timeline has no period to read, so the raw position is kept.
            if (!timeline.isEmpty()) {
                currentPosition -= Util.usToMs(timeline.getPeriod(periodIndex, period, false).positionInWindowUs);
            }
            if (isInitialPosition) {
                return currentPosition;
            }
            // A negative start means the first ready state has not been recorded yet, so 0 is
            // reported.
            if (relativePosition < 0) {
                return 0;
            }
            // Clamped at 0 so positions before the saved start never come out negative.
            return Math.max(currentPosition - relativePosition, 0);
        }
        return currentPosition;
    }

    /**
     * Start video test
     */
    @Override
    public void startVideoTest() {
        try {
            // Traffic is read before the player is built, so the difference taken in the final
            // pass covers the whole test.
            bytesCountBefore = TTQoSFileIO.getTrafficStats(true, useStat, uid);

            // Only exoV214 and later can get a custom track selector and bandwidth meter; earlier
            // levels always use the builder's defaults.
            if(exoplayerVersion >= ExoPlayerVersionEnum.exoV214.getValue()) {
                if(adaptiveVideoConfig == null) {
                    player = new PlayerBuilder(context).build();
                } else{
                    // Reflection or builder failures here throw to the catch blocks below, which
                    // set UNKNOWN_STATUS and release.
                    AdaptiveTrackSelectionFactory factory = getFactory(this.adaptiveVideoConfig);
                    DefaultTrackSelector trackSelector = getDefaultTrackSelector(context, factory);
                    BandwidthMeter meter = getBandwidthMeter();

                    // A custom track selector and bandwidth meter are used only together. Without
                    // a meter, the player falls back to library defaults and trackSelector is unused.
                    if(meter != null) {
                        PlayerBuilder playerBuilder = new PlayerBuilder(context);
                        playerBuilder.setTrackSelector(trackSelector);
                        playerBuilder.setBandwidthMeter(meter);

                        player = playerBuilder.build();
                    } else{
                        player = new PlayerBuilder(context).build();
                    }
                }
            } else {
                player = new PlayerBuilder(context).build();
            }

            player.setVolume(0F);

            MediaSource mediaSource;

            // A manifest string holding an XML declaration is treated as inline DASH XML; anything
            // else is parsed as a URI, built as DASH unless the config marks the stream as HLS.
            if(manifest.contains("xml version=\"")){
                mediaSource = buildMediaSourceWithManifest(this.context, manifest);
            }
            else if(!isHLS) {
                mediaSource = buildMediaSourceWithUri(this.context, Uri.parse(manifest), exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue());
            }
            else {
                mediaSource = TTQoSHLSExoPlayerUtil.buildHLSMediaSourceWithUri(this.context, Uri.parse(manifest), exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue());
            }

            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer","MANIFEST: " + manifest, null);

            // The unused player is released and cleared first, so releasePlayer skips player
            // teardown and only reports MEDIA_INVALID_STATE to the listener.
            if(mediaSource == null){
                player.release();
                player = null;
                status = TTQoSTestStatusEnum.MEDIA_INVALID_STATE.getValue();
                releasePlayer();
            } else {
                // For every level below exoV215, any player error maps to RENDERER_ERROR.
                if(exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()){
                    analyticsListener = new TTExoAnalyticsListener() {
                        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
                            status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                        }
                    };
                }
                else if((exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()) && (exoplayerVersion < ExoPlayerVersionEnum.exoV215.getValue())){
                    analyticsListener = new TTExoAnalyticsListener() {
                        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
                            status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                        }
                    };
                }
                else if(exoplayerVersion >= ExoPlayerVersionEnum.exoV215.getValue()){
                    // From exoV215 on, the error's numeric code picks the status, grouped by the
                    // case labels below; any code not listed becomes ERROR.
                    analyticsListener = new TTExoAnalyticsListener() {
                        @Override
                        public void onPlayerError(EventTime eventTime, PlaybackException error) {
                            switch (error.errorCode) {
                                case 2001:
                                case 2002:
                                    status = TTQoSTestStatusEnum.REMOTE_CONNECTION_FAILURE.getValue();
                                    break;
                                case 2000:
                                case 2003:
                                case 2004:
                                case 2005:
                                case 2007:
                                case 2008:
                                    status = TTQoSTestStatusEnum.READ_EXCEPTION.getValue();
                                    break;
                                // Audio errors
                                case 5001:
                                case 5002:
                                    status = TTQoSTestStatusEnum.EXOPLAYER_AUDIO_ERROR.getValue();
                                    break;
                                // DRM errors
                                case 6000:
                                case 6001:
                                case 6002:
                                case 6003:
                                case 6004:
                                case 6005:
                                case 6006:
                                case 6007:
                                case 6008:
                                    status = TTQoSTestStatusEnum.EXOPLAYER_DRM_ERROR.getValue();
                                    break;
                                case 3001:
                                case 3002:
                                case 3003:
                                case 3004:
                                case 4001:
                                case 4003:
                                case 4004:
                                case 4005:
                                    status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                                    break;
                                // Timeout errors
                                case 1003:
                                    status = TTQoSTestStatusEnum.EXOPLAYER_TIMEOUT.getValue();
                                    break;
                                // Buffer error
                                case 1002:
                                    status = TTQoSTestStatusEnum.EXOPLAYER_BEHIND_WINDOW.getValue();
                                    break;
                                //Other API errors
                                case 1004:
                                    status = TTQoSTestStatusEnum.API_RUNTIME_ERROR.getValue();
                                    break;
                                default:
                                    status = TTQoSTestStatusEnum.ERROR.getValue();
                                    break;
                            }
                        }
                    };
                }
                // Listeners are attached before prepare, so the first buffering state, which sets
                // videoTestStartTime, reaches them.
                player.setPlayWhenReady(true);
                player.addAnalyticsListener(analyticsListener);
                // When set, eventListener receives the same analytics events alongside the
                // internal listener, but releasePlayer removes only the internal one.
                if (eventListener != null) player.addAnalyticsListener(eventListener);
                player.prepare(mediaSource);
            }
        }
        catch (Exception e) {
            // Both Exception and Error are caught, so a class or method absent from the runtime
            // library during setup still ends in releasePlayer with a reported status.
            TNAT_SDK_Logger.e("TTQoSVideoPlayer","Video ABR Test Init Error - " + e.getLocalizedMessage(), e);
            status = TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue();
            releasePlayer();
        }
        catch(Error e){
            TNAT_SDK_Logger.e("TTQoSVideoPlayer","Video ABR Test Init Error - " + e.getLocalizedMessage(), e);
            status = TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue();
            releasePlayer();
        }
    }

    /**
     * Stop video playback when playback duration specified in test configuration is exceeded
     *
     * @param currentPosition time into stream in ms
     * @return boolean
     */
    @Override
    public boolean stopPlaybackIfVideoLengthExceeded(long currentPosition){
        // Only live streams are stopped here; on-demand streams run until the player ends.
        // Example: with videoPlaybackLength 30000, position 30500 stops playback, unless on
        // exoV212 and later less than 30000 ms of real time has passed since the first ready
        // state.
        if (isLive && currentPosition > 0 && currentPosition > (long) videoPlaybackLength) {
            if (player != null) {
                if(exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()){
                    if((SystemClock.elapsedRealtime()-this.videoPlaybackStartElapsedTime) < videoPlaybackLength){
                        return false;
                    }
                }
                // Clearing isPlaybackRunning and returning true keeps the stall detector from
                // reposting; lastPlaybackPosition keeps the stop position for the final format
                // segment.
                isPlaybackRunning = false;
                this.lastPlaybackPosition =  currentPosition;
                // Stopping moves the player to idle, which runs the final pass in
                // processOnPlayerStateChanged.
                player.stop();
                return true;
            }
        }
        return false;
    }

    /**
     * Stop video test before test stop conditions have been met
     */
    @Override
    public void stopVideoTestAbruptly(){
        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer","stopVideoTestAbruptly", null);
        shutdownStallDetector(stallDetector);
        stallDetector = null;
        // releasePlayer still notifies the listener with the current status, even when playback
        // never started.
        releasePlayer();
    }

    private AdaptiveTrackSelectionFactory getFactory(TTQoSExoplayerConfig adaptiveVideoConfig){
        AdaptiveTrackSelectionFactory factory;

        // If any one of the four tuning values is left at the not-performed code, all four are
        // ignored and the default adaptive factory is used.
        if(adaptiveVideoConfig.getMinDurationForQualityIncreaseMs() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                || adaptiveVideoConfig.getMaxDurationForQualityDecreaseMs() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                || adaptiveVideoConfig.getMinDurationToRetainAfterDiscardMs() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                || adaptiveVideoConfig.getBandwidthFraction() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()){
            factory = new AdaptiveTrackSelectionFactory();
        } else {
            int minDurationForQualityIncreaseMs = adaptiveVideoConfig.getMinDurationForQualityIncreaseMs();
            int maxDurationForQualityDecreaseMs = adaptiveVideoConfig.getMaxDurationForQualityDecreaseMs();
            int minDurationToRetainAfterDiscardMs = adaptiveVideoConfig.getMinDurationToRetainAfterDiscardMs();
            float bandwidthFraction = adaptiveVideoConfig.getBandwidthFraction();
            // The argument order differs from the getters above: bandwidth fraction first, then
            // the three durations.
            factory = new AdaptiveTrackSelectionFactory(bandwidthFraction, minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs);
        }
        return factory;
    }

    private DefaultTrackSelector getDefaultTrackSelector(Context c, AdaptiveTrackSelectionFactory factory)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        DefaultTrackSelector trackSelector;

        // Forces initialisation of the DefaultTrackSelector class
        Object trackSelectorClassInit = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;

        // The selector is built by reflection on the (Context, ExoTrackSelection.Factory)
        // constructor; if the runtime lacks it, NoSuchMethodException reaches startVideoTest's
        // catch and the test reports UNKNOWN_STATUS.
        Constructor<DefaultTrackSelector> constructor = DefaultTrackSelector.class.getConstructor(
                Context.class, ExoTrackSelection.Factory.class);

        trackSelector = constructor.newInstance(c, factory);
        return trackSelector;
    }


    private BandwidthMeter getBandwidthMeter() {
        BandwidthMeter bandwidthMeter = null;

        // Override 1 sets only the global initial estimate and window weight, 2 also sets
        // per-network estimates, and 3 uses the TUDefaultBandwidthMeter builder with all settings;
        // any other value returns null, so startVideoTest builds a default player.
        if (adaptiveVideoConfig.getBandwidthOverride() == 1) {
            BandwidthMeterBuilder builder = new BandwidthMeterBuilder(context);
            setInitialBitrateBasedOnNetwork(builder, adaptiveVideoConfig.getBandwidthOverride());
            bandwidthMeter = builder.build();
        } else if (adaptiveVideoConfig.getBandwidthOverride() == 2) {
            BandwidthMeterBuilder builder = new BandwidthMeterBuilder(context);
            setInitialBitrateBasedOnNetwork(builder, adaptiveVideoConfig.getBandwidthOverride());
            bandwidthMeter = builder.build();
        } else if (adaptiveVideoConfig.getBandwidthOverride() == 3) {
            TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder builder = new TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder(context);
            setInitialBitrateBasedOnNetwork(builder);
            bandwidthMeter = builder.build();
        }

        return bandwidthMeter;
    }

    private void setInitialBitrateBasedOnNetwork(BandwidthMeterBuilder meterBuilder, int preference){
        // Each setting is applied only when it differs from the not-performed code, so unset
        // values keep the builder's defaults.
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate()) {
            meterBuilder.setInitialBitrateEstimate(adaptiveVideoConfig.getInitialBitrateEstimate());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getSlidingWindowMaxWeight()) {
            meterBuilder.slidingWindowMaxWeight = adaptiveVideoConfig.getSlidingWindowMaxWeight();
        }

        // Only preference 2 applies the per-network estimates; preference 1 stops after the global
        // estimate and window weight.
        if(preference == 2) {
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimateWifi()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_WIFI.getValue(), adaptiveVideoConfig.getInitialBitrateEstimateWifi());
            }
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate2G()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_2G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate2G());
            }
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate3G()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_3G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate3G());
            }
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimateLte()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_4G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimateLte());
            }
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5G()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5G());
            }
            if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GNsa()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_NSA.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GNsa());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GSa()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_SA.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GSa());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave()) {
                meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_MMWAVE.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave());
            }
        }
    }

    /**
     * Applies every setting, the per-network ones included, to the TUDefaultBandwidthMeter
     * builder; values left at the not-performed code keep that builder's defaults.
     */
    private void setInitialBitrateBasedOnNetwork(TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder meterBuilder){
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate()) {
            meterBuilder.setInitialBitrateEstimate(adaptiveVideoConfig.getInitialBitrateEstimate());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getSlidingWindowMaxWeight()) {
            meterBuilder.setSlidingWindowMaxWeight(adaptiveVideoConfig.getSlidingWindowMaxWeight());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimateWifi()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_WIFI.getValue(), adaptiveVideoConfig.getInitialBitrateEstimateWifi());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate2G()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_2G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate2G());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate3G()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_3G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate3G());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimateLte()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_4G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimateLte());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5G()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5G());
        }
        if (T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GNsa()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_NSA.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GNsa());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GSa()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_SA.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GSa());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode() != adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave()) {
            meterBuilder.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_MMWAVE.getValue(), adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave());
        }
    }

    /**
     * Casts data to MediaLoadData and reads its track type, returning -1 only when
     * exoplayerVersion matches neither branch.
     */
    private int getTrackType(Object data) {
        int trackType = -1;
        if(exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()){
            trackType = ((MediaLoadData)data).trackType;
        } else if(exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()){
            trackType = ((MediaLoadData)data).trackType;
        }
        return trackType;
    }

    /**
     *  The initial estimated link speed
     * @return The initial estimated link speed
     */
    public double getInitialEstimatedLinkSpeed() {
        return initialEstimatedLinkSpeed;
    }

    /**
     * The number of media segments downloaded during the playback duration
     * @return The number of media segments downloaded during the playback duration
     */
    public int getMediaSegmentCount() {
        return mediaSegmentCount;
    }

    /**
     * The amount of times the video quality was lowered during the playback duration.
     * This does not count the number of rows where the quality was worse than initial quality.
     * @return The amount of times the video quality was lowered during the playback duration
     */
    public int getQualityDowngradeCount() {
        return qualityDowngradeCount;
    }

    public enum ExoPlayerVersionEnum {
        exoV211(1),
        exoV212(2),
        exoV214(3),
        exoV215(4);

        private int value;

        ExoPlayerVersionEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One resolved media server: lookup time in rounded seconds, host name and IP address.
     */
    public class MediaSegmentAddress{
        private final String hostName;
        private final String ipAddress;
        private final long timestamp;

        public MediaSegmentAddress(long timestamp, String hostName, String ipAddress) {
            this.timestamp = timestamp;
            this.hostName = hostName;
            this.ipAddress = ipAddress;
        }

        @Override
        public String toString() {
            String tempHostName = T_StaticDefaultValues.getDefaultErrorCodeString();
            // A null value, or one with a bracket or comma, becomes the error code string so the
            // [time,host,ip] record stays parseable.
            if(hostName != null && !hostName.matches(".*[\\[,\\]].*")){
                tempHostName = hostName;
            }

            String tempIpAddress = T_StaticDefaultValues.getDefaultErrorCodeString();
            if(ipAddress != null && !ipAddress.matches(".*[\\[,\\]].*")){
                tempIpAddress = ipAddress;
            }

            return String.format(Locale.ENGLISH,"[%d,%s,%s]", timestamp, tempHostName, tempIpAddress);
        }
    }

    /**
     * Reposts itself every 500 ms on stallHandler while playback runs; it stops reposting when the
     * player is null, playback has stopped, the length limit is reached or a poll throws.
     */
    public class StallDetector implements Runnable {
        private StallDetector(){

        }

        /**
         * Poll current position
         */
        @Override
        public void run() {
            if(player!=null) {
                if (isPlaybackRunning) {
                    try {
                        long currentPosition = player.getCurrentPosition();
                        // Live positions are made relative to the saved start, so the stall and
                        // length checks work on time watched.
                        long position = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, currentPosition, null);

                        incrementVideoStallCount(position);

                        // Assigned after incrementVideoStallCount, so during that call
                        // oldPlaybackPosition still holds the previous poll's value.
                        oldPlaybackPosition = position;

                        if (!stopPlaybackIfVideoLengthExceeded(position)) {
                            stallHandler.postDelayed(this, 500L);
                        }
                    } catch(Exception e){
                        // On any failure polling ends: the pending callback is removed and nothing
                        // is reposted.
                        stallHandler.removeCallbacks(this);
                        TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "Ex in stall detector.", e);
                    }
                }
            }
        }
    }

    /**
     * One rebuffering event: start time in rounded seconds, duration in ms and playback position
     * in ms, written as [time,duration,position].
     */
    public static class BufferUnderrunEvents {

        private final long timestamp;
        private final int duration;
        private final long playbackPosition;

        public BufferUnderrunEvents(long StartBufferingUnixTimestamp, int BufferDurationInMs, long PlaybackPositionInMs) {
            this.timestamp = StartBufferingUnixTimestamp;
            this.duration = BufferDurationInMs;
            this.playbackPosition = PlaybackPositionInMs;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,"[%d,%d,%d]", timestamp, duration, playbackPosition);
        }
    }

    /**
     * One stream error written as [time,type]; this class stores only CANCELLED or IO_ERROR as the
     * type.
     */
    public class StreamError{
        private final String type;
        private final long timestamp;

        public StreamError(long timestamp, String type) {
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        public String toString() {
            String tempType = T_StaticDefaultValues.getDefaultErrorCodeString();
            if(type != null && !type.matches(".*[\\[,\\]].*")){
                tempType = type;
            }
            return String.format(Locale.ENGLISH,"[%d,%s]",timestamp, tempType);
        }
    }

    /**
     * Forwards each library callback to the process methods of the enclosing class; the anonymous
     * subclasses in startVideoTest add only onPlayerError.
     */
    public class TTExoAnalyticsListener implements AnalyticsListener {
        private TTExoAnalyticsListener() {
        }

        /**
         * Track player state changes
         */
        @Override
        public void onPlaybackStateChanged(EventTime eventTime, int state) {
            // Both state callbacks feed processOnPlayerStateChanged with the state alone;
            // playWhenReady is dropped.
            processOnPlayerStateChanged(eventTime, state);
        }

        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int state) {
            processOnPlayerStateChanged(eventTime, state);
        }

        /**
         * Track video segment duration
         */
        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            processOnDownstreamFormatChanged(eventTime, mediaLoadData);
        }


        /**
         * Get current bitrate
         */
        @Override
        public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate){
            processOnBandwidthEstimate(bitrateEstimate);
        }

        /**
         * Track media segment requests
         */
        @Override
        public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData){
            processOnLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }

        /**
         * Handle load cancel errors
         */
        @Override
        public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            processOnLoadCancelled(eventTime, loadEventInfo, mediaLoadData);
        }

        /**
         * Update complete Load as required
         */
        @Override
        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            processOnLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }

        /**
         * Manage stream errors as required
         */
        @Override
        public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            processOnLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);

        }

    }

    private void processOnPlayerStateChanged(EventTime eventTime, int state) {
        switch (state) {
            // Buffering
            case 2:

                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "Buffering start", null);
                // The first buffering state marks the test start; each later one opens a
                // rebuffering event, which the next ready state closes.
                if (videoTestStartTime == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                    videoTestStartTime = eventTime.realtimeMs;
                } else {
                    long position = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, eventTime.eventPlaybackPositionMs, eventTime);
                    // don't include buffering at end of video in metrics
                    if(position > (resourceDuration - 1000)) {
                        break;
                    } else {
                        videoStartBuffering = eventTime.realtimeMs;
                        bufferingEventPlaybackPostion = position;
                        startBufferingTimestamp = System.currentTimeMillis();
                    }
                }
                break;
            // Ready
            case 3:
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "PLAYER Ready", null);
                // A negative playbackStartTimestamp means this is the first ready state, so the
                // playback-start values are captured only once.
                if (playbackStartTimestamp < 0) {
                    playbackStartTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
                    // Live streams take the configured playback length as duration, on-demand ones
                    // the player's reported duration.
                    resourceDuration = isLive ? videoPlaybackLength : (int) player.getDuration();

                    initializeStallDetector(stallDetector);

                    // Initial buffering time in ms, from the first buffering state to the first
                    // ready state.
                    initBufferInterval = (int) ( eventTime.realtimeMs - videoTestStartTime);

                    videoPlaybackStartElapsedTime = eventTime.realtimeMs;

                    if(isLive){
                        // We need to know the relative position of the playback media data when the stream is live so start the timer for playback at the position retrieved
                        relativePlaybackPositionForLiveStream = getCurrentPlaybackPosition(true, relativePlaybackPositionForLiveStream, eventTime.eventPlaybackPositionMs, eventTime);
                    }
                }

                // Buffering completed
                if (videoStartBuffering > 0) {
                    int duration = (int) (eventTime.realtimeMs - videoStartBuffering);

                    BufferUnderrunEvents events = new BufferUnderrunEvents(TUUtilityFunctions.getCurrentTimeSecondsRounded(startBufferingTimestamp),duration,bufferingEventPlaybackPostion);

                    bufferUnderrunEvents.add(events);

                    // Reset so a later ready state without new buffering records nothing.
                    videoStartBuffering = 0;
                    bufferingEventPlaybackPostion = T_StaticDefaultValues.getDefaultErrorCode();
                    startBufferingTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                }
                break;
            // Ended or idle
            case 4:
            case 1:
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "PLAYER IDLE", null);
                shutdownStallDetector(stallDetector);

                // Measured from the first ready state, so the duration is set only if playback
                // actually started.
                if(videoPlaybackStartElapsedTime > 0){
                    videoPlaybackDuration = (int) (eventTime.realtimeMs - videoPlaybackStartElapsedTime);
                }

                // The in-progress media segment group is closed into the list before the format
                // segments read it.
                if(mediaSegment != null){
                    mediaSegmentList.add(mediaSegment);
                }

                if(codeSegmentList.size() > 0) {
                    // Closes the last format segment's watched position; live streams use the
                    // position saved when playback was stopped for length.
                    codeSegmentList.get(codeSegmentList.size() - 1).updateRoughWatchedDuration(isLive ? lastPlaybackPosition : eventTime.eventPlaybackPositionMs);
                }

                int ijk = 0;

                int prevManifestBitrate = 0;

                // Recomputed from scratch: each drop in manifest bitrate against the previous
                // segment counts once, e.g. 3000, 1500, 2000, 1000 gives 2, and the first segment
                // never counts because prevManifestBitrate starts at 0.
                qualityDowngradeCount = 0;

                int durationPlayed = resourceDuration;
                boolean hasError = false;

                for(TUCodeSegment code: codeSegmentList){
                    ijk++;
                    // The second argument is true only for the last segment in the list.
                    code.processMediaSegments(mediaSegmentList, ijk == codeSegmentList.size(), playbackStartTimestamp);

                    // For live streams, played time is shared out from resourceDuration: earlier
                    // segments subtract theirs and the last gets at most what is left, e.g. 30000
                    // with 10000, 12000 and 15000 leaves 8000 for the last.
                    if(isLive) {
                        if(code.getDurationPlayed() > 0) {
                            if (ijk != codeSegmentList.size()) {
                                durationPlayed -= code.getDurationPlayed();
                            }
                            else {
                                durationPlayed = Math.min(code.getDurationPlayed(), durationPlayed);
                                code.setDurationPlayed(durationPlayed);
                            }
                        }
                    }

                    if(code.hasError()){
                        hasError = true;
                    }

                    // hasError is never reset inside the loop, so once one segment reports an
                    // error, it and every later segment get the error code as duration.
                    if(hasError){
                        code.setDurationPlayed(T_StaticDefaultValues.getDefaultErrorCode());
                    }

                    if (prevManifestBitrate>code.getManifestBitrate()){
                        qualityDowngradeCount++;
                    }

                    prevManifestBitrate = code.getManifestBitrate();

                }
                // Spans from the first buffering state to this final state.
                videoTestDuration = (int) (eventTime.realtimeMs - videoTestStartTime);
                // Bytes are recorded only when the first reading was positive and the counter has
                // not gone backwards.
                if(bytesCountBefore>0) {
                    bytesCountAfter = TTQoSFileIO.getTrafficStats(true, useStat, uid);
                    if(bytesCountAfter >= bytesCountBefore) {
                        byteTransferred = bytesCountAfter - bytesCountBefore;
                    }
                }

                // Removes the internal listener, frees the player and reports the final status.
                releasePlayer();

                break;
        }
    }

    private void processOnBandwidthEstimate(long bitrateEstimate) {
        // Only the first estimate after the flag is set is stored; example: 2500000 becomes
        // 2500.0.
        if(collectInitialEstimatedLinkSpeed){
            collectInitialEstimatedLinkSpeed = false;
            initialEstimatedLinkSpeed = bitrateEstimate / 1000.0;
        }

        // Every estimate also goes to the in-progress media segment group.
        if(mediaSegment != null) {
            mediaSegment.updateBitrateEstimates(bitrateEstimate);
        }
    }


    /**
     * Each video format switch closes the previous format segment at the current position and
     * opens a new one with the new format's bitrates, frame rate and size.
     */
    private void processOnDownstreamFormatChanged(EventTime eventTime,Object mediaLoadData) {
        Format trackFormat = null;
        int trackType = 0;
        long mediaStartTimeMs = -1;
        if(exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
        } else if(exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
        }

        if(trackFormat != null) {
            // Track type 2 is video
            if (trackType == 2 || (isHLS && trackFormat.width > 0) && mediaStartTimeMs >= 0) {
                TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "onDownstreamFormatChanged: " + trackFormat.toString(), null);
                long position = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, eventTime.eventPlaybackPositionMs, eventTime);
                if (codeSegmentList.size() > 0) {
                    codeSegmentList.get(codeSegmentList.size() - 1).updateRoughWatchedDuration(position);
                }

                // The new segment starts at the live-relative position; its watched duration is
                // set by the next switch or by the final pass.
                codeSegmentList.add(new TUCodeSegment(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                        position, trackFormat.bitrate, trackFormat.peakBitrate, (int) trackFormat.frameRate, trackFormat.width, trackFormat.height));
            }
        }
    }


    /**
     * Consecutive video loads with the same format share one TUMediaSegments group; a format
     * change moves the group to mediaSegmentList and starts a new one.
     */
    private void processOnLoadStarted(EventTime eventTime,Object loadEventInfo,Object mediaLoadData) {
        Format trackFormat = null;
        int trackType = 0;
        int dataType = 0;
        long mediaStartTimeMs = -1;

        if(exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaLoadData)mediaLoadData).dataType;
        }  else if(exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaLoadData)mediaLoadData).dataType;
        }

        if(trackFormat != null && mediaStartTimeMs >= 0) {
            // Video track (2) media data (1), or HLS media
            if ((trackType == 2 && dataType == 1) || (isHLS && trackFormat.width > 0)) {
                if (mediaSegment == null) {
                    // Set only for the first group; every later group reuses this first media
                    // start time.
                    initialPlaybackPosition = mediaStartTimeMs;
                    mediaSegment = new TUMediaSegments(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), trackFormat, mediaStartTimeMs,initialPlaybackPosition);
                } else if(!mediaSegment.isSameTrackFormat(trackFormat.peakBitrate,(int) trackFormat.frameRate, trackFormat.width, trackFormat.height, trackFormat.bitrate)){
                    mediaSegmentList.add(mediaSegment);
                    mediaSegment = new TUMediaSegments(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), trackFormat, mediaStartTimeMs,initialPlaybackPosition);
                }
                // Each qualifying load start is counted against the current group, whether new or
                // reused.
                mediaSegment.updateNumberOfMediaRequests(trackFormat);
            }
        }
    }

    private void processOnLoadError(EventTime eventTime,Object loadEventInfo, Object mediaLoadData, IOException error, boolean wasCanceled) {
        int trackType = getTrackType(mediaLoadData);
        // The check runs before the increment, so for a limit of 2 errors are stored at counts 0,
        // 1 and 2 and all later ones are dropped.
        if(streamErrorCounter <= streamErrorLimit) {
            // For HLS every load error counts, whatever its track type.
            if (trackType == 2 || (isHLS)) {
                streamErrorCounter++;
                streamErrors.add(new StreamError(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), IO_ERROR));
            }
        }
    }

    private void processOnLoadCancelled(EventTime eventTime,Object loadEventInfo,Object mediaLoadData) {
        int trackType = getTrackType(mediaLoadData);
        // Shares the counter and limit with load errors, so cancellations and errors draw on one
        // budget.
        if(streamErrorCounter <= streamErrorLimit) {
            if (trackType == 2 || (isHLS)) {
                streamErrorCounter++;
                streamErrors.add(new StreamError(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), CANCELLED));
            }
        }
    }

    /**
     * Counts completed video segment loads and feeds the current group with bytes and media
     * duration, e.g. start 10000 and end 14000 add a 4000 ms segment.
     */
    private void processOnLoadCompleted(EventTime eventTime,Object loadEventInfo,Object mediaLoadData) {
        Format trackFormat = null;
        int trackType = 0;
        long mediaStartTimeMs = -1;
        int dataType = 0;
        long bytesLoaded = 0;
        long mediaEndTimeMs = 0;
        DataSpec dataSpec = null;

        if(exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaLoadData)mediaLoadData).dataType;
            bytesLoaded = ((LoadEventInfo)loadEventInfo).bytesLoaded;
            dataSpec = ((LoadEventInfo)loadEventInfo).dataSpec;
            mediaEndTimeMs = ((MediaLoadData)mediaLoadData).mediaEndTimeMs;
        }
        else if(exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()){
            trackFormat = ((MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaLoadData)mediaLoadData).dataType;
            bytesLoaded = ((LoadEventInfo)loadEventInfo).bytesLoaded;
            dataSpec = ((LoadEventInfo)loadEventInfo).dataSpec;
            mediaEndTimeMs = ((MediaLoadData)mediaLoadData).mediaEndTimeMs;
        }

        if(trackFormat != null && mediaStartTimeMs >= 0) {
            if ((trackType == 2 && dataType == 1) || (isHLS && trackFormat.width > 0)) {
                // A negative value means no estimate has been stored yet, so the next bandwidth
                // estimate is captured.
                if(initialEstimatedLinkSpeed < 0){
                    collectInitialEstimatedLinkSpeed = true;
                }

                // A negative count is replaced by 0, so the first completed load counts as 1.
                if(mediaSegmentCount < 0){
                    mediaSegmentCount = 0;
                }

                mediaSegmentCount++;

                if(mediaSegment != null) {
                    mediaSegment.updateSegmentsDownloaded(trackFormat, bytesLoaded, (mediaEndTimeMs - mediaStartTimeMs));
                    mediaSegment.updateMediaLoadStartTime(mediaStartTimeMs,trackFormat);

                    // The server is looked up only for the first request of each group, so each
                    // format group triggers at most one lookup.
                    if(mediaSegment.getMediaSegmentsRequested() == 1) {

                        final DataSpec finalDataSpec = dataSpec;

                        // Resolve the media server address off the player thread
                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run(){
                                try {
                                    // Any exception from the lookup is swallowed below, so a
                                    // failed lookup adds no entry.
                                    MediaSegmentAddress mediaSegmentAddress = new MediaSegmentAddress(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                                            finalDataSpec.uri.getHost(), InetAddress.getByName(finalDataSpec.uri.getHost()).getHostAddress());

                                    synchronized (videoServers) {
                                        // An address is appended only when its IP differs from the
                                        // last entry, so repeats collapse: lookups A, A, B, A
                                        // yield A, B, A.
                                        if(videoServers.size() == 0 || !videoServers.get(videoServers.size() - 1).ipAddress.equals(mediaSegmentAddress.ipAddress)) {
                                            videoServers.add(mediaSegmentAddress);
                                        }
                                    }
                                }
                                catch(Exception e){
                                }
                            }
                        });

                        thread.start();
                    }
                }
            }
        }
    }

    /**
     * Release player and clean up configuration
     */
    private void releasePlayer() {
        // Teardown runs only when a player exists; the listener is notified with status in every
        // case, including after a teardown exception.
        try {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer","Video test shut down - " + status , null);

            if (player != null) {
                shutdownStallDetector(stallDetector);
                // The internal listener is removed before stop, so the idle state from stopping
                // does not rerun the final pass and call releasePlayer again.
                player.removeAnalyticsListener(analyticsListener);
                player.stop();
                player.release();
                player = null;
            }

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "TTQoSVideoPlayer","Error shutting down player: " + status, null);
        }

        if(listener != null) {
            this.listener.onVideoMeasurementCompleted(status);
        }
    }
}
