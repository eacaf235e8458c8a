/*
 * Runs one video playback test on a TTQoSVideoPlayer and turns its counters and the recorded
 * events into a VideoTestResult. The secondary constructor starts VIDEO-TEST-THREAD, whose looper
 * runs the timeouts. selectMediaSource and setupPlayer must run before message 0 reaches
 * startPlayer on the player thread. Completion, failure and the timeouts race to end the test. The
 * finished flag lets only the first of them report to jobListener, and released makes the teardown
 * in release run once.
 */
package app.videoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import androidx.fragment.app.PlatformUtils
import app.config.AdaptiveConfiguration
import app.connection.ConnectionDetailsFetcher
import app.device.DeviceSdk
import app.events.Event
import app.hub.ComponentHub
import app.measure.MeasurementHelper
import app.mediasource.HttpDataSourceFactoryProvider
import app.mediasource.MediaSourceType
import app.network.ServiceStateDetector
import app.platform.Platform
import app.telemetry.DispatchHelper
import app.testconfig.VideoTestConfig
import app.traffic.TrafficStatsMonitor
import app.video.ManifestType
import com.raltatia.sdk.common.measurements.videotest.ExoPlayerAnalyticsListener
import com.raltatia.sdk.framework.OnVideoMeasurementFinishedListener
import com.raltatia.sdk.framework.TTQoSExoplayerConfig
import com.raltatia.sdk.framework.TTQoSTestStatusEnum
import com.raltatia.sdk.framework.TTQoSVideoConfig
import com.raltatia.sdk.framework.TTQoSVideoPlayer
import media.StreamResult
import org.json.JSONArray
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ExoPlayer video test (also measurement.ExoPlayerTest). VideoTestJob sets it up; message 0 to
 * the player thread starts the TTQoSExoPlayer on the resolved resource, with an
 * ExoPlayerAnalyticsListener reporting the player's events here; message 10 stops it. When the
 * player ends (or a timeout stops it) the result goes to the job's listener, once.
 */
open class ExoPlayerTest() : VideoTest(), OnVideoMeasurementFinishedListener {
    @Transient
    var playerMessenger: Messenger? = null
    @Transient lateinit var context: Context
    @Transient lateinit var connectivityObserver: MeasurementHelper
    @Transient var componentHub: ComponentHub? = null
    @Transient lateinit var exoPlayerVersionChecker: PlatformUtils
    /**
     * Set from dateTimeRepository in the secondary constructor.
     */
    @Transient lateinit var measurementHelper: MeasurementHelper
    @Transient lateinit var threadFactory: ThreadFactory
    @Transient lateinit var threadHelper: MeasurementHelper
    @Transient lateinit var mainHandlerThread: HandlerThread
    @Transient var serviceStateDetector = ServiceStateDetector()

    /**
     * setupPlayer narrows this with toInt() when it hands it to TTQoSVideoConfig.
     */
    var configTimeMs = 0L
    lateinit var videoTestConfig: VideoTestConfig
    var bufferArray = IntArray(4)
    lateinit var adaptiveConfiguration: AdaptiveConfiguration
    var platform = Platform.UNKNOWN
    var playerApiName = ""
    var resourceUrl = ""
    @Transient var owner: Any? = null
    /**
     * Checked by startPlayer; once it is true, no player is created.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * Used as the result's request time, and with initBufferInterval added as its response time.
     */
    var initStartedAt = 0L
    @Transient var progressThread: Thread? = null
    var stopped: Boolean? = null
    var globalTimeoutMs = 0L
    var initTimeoutMs = 0L
    var bufferingTimeoutMs = 0L
    var videoInfoTimeoutMs = 0L
    @Transient var trafficMonitor: TrafficStatsMonitor? = null
    @Transient var playerListener: ExoPlayerReceiver? = null
    @Transient var playerEventHandler: ExoPlayerHandler? = null
    @Transient val lock = Any()

    /**
     * Set by whichever of onVideoMeasurementCompleted or fail comes first. It lets only one report
     * reach jobListener and makes later timeouts do nothing.
     */
    private val finished = AtomicBoolean(false)
    /**
     * Set once by release; it ends the progress loop and makes startPlayer return early.
     */
    private val released = AtomicBoolean(false)
    /**
     * Written by selectMediaSource and read by setupPlayer for the HLS flag.
     */
    private var mediaSourceType: MediaSourceType? = null
    @Transient private var qosConfig: TTQoSVideoConfig? = null
    @Transient private var qosPlayer: TTQoSVideoPlayer? = null
    /**
     * The uptime of the first report that playback is running; 0 means playback has not started,
     * which keeps the initialisation timeout armed. It is volatile because it is written and read
     * from different handler threads.
     */
    @Volatile private var playingSince = 0L
    /** Byte counter samples of the traffic monitor: [uptime ms, rx, tx]. */
    val trafficSamples: MutableList<String> = CopyOnWriteArrayList()

    /** Reports the elapsed time each second while the test runs. */
    @Transient val progressRunnable = Runnable {
        // The loop ends when released is set, and the interrupt from release cuts the sleep short
        // instead of waiting up to a second.
        try {
            while (!released.get()) {
                Thread.sleep(1000)
                addEvent("PROGRESS", listOf(Event(elapsedMs(), "TEST_TIME_MS")))
            }
        } catch (e: InterruptedException) {
            // released
        }
    }

    constructor(
        context: Context,
        networkDetector: MeasurementHelper,
        deviceSdk: DeviceSdk,
        componentHub: ComponentHub?,
        exoPlayerVersionChecker: PlatformUtils,
        videoListenerFactory: ConnectionDetailsFetcher,
        eventListenerFactory: DispatchHelper,
        httpDataSourceFactoryProvider: HttpDataSourceFactoryProvider,
        dateTimeRepository: MeasurementHelper,
        trafficStatTagger: MeasurementHelper,
        threadFactory: ThreadFactory,
        threadHelper: MeasurementHelper
    ) : this() {
        this.context = context
        this.connectivityObserver = networkDetector
        this.componentHub = componentHub
        this.exoPlayerVersionChecker = exoPlayerVersionChecker
        this.measurementHelper = dateTimeRepository
        this.threadFactory = threadFactory
        this.threadHelper = threadHelper
        // Started here so that scheduleTimeout always posts to a running looper; release quits it.
        mainHandlerThread = threadHelper.createHandlerThread("VIDEO-TEST-THREAD").apply { start() }
    }

    /** Sends message [what] with [data] to the player thread; dropped while no player thread runs. */
    fun sendMessage(what: Int, data: Bundle?) {
        // A message with no target is fine here, because the messenger delivers it to its own
        // handler.
        val message = Message.obtain(null, what)
        message.data = data
        playerMessenger?.send(message)
    }

    /** Each event also goes to the job; the first rendered frame is marked there. */
    override fun addEvent(name: String, fields: List<Event>?) {
        super.addEvent(name, fields)
        // The fields go to jobCallback as an array, and a null list stays null.
        jobCallback?.onEvents(name, fields?.toTypedArray())
        if (name == "RENDERED_FIRST_FRAME") jobCallback?.onFirstFrame()
    }

    /** The media source the resolved stream needs; null when there is no URL. */
    fun selectMediaSource(resolved: StreamResult): MediaSourceType? {
        val url = resolved.url
        // The configured manifest wins over the URL. A ".mpd" URL with manifest HLS gives HLS,
        // with UNKNOWN it gives DASH, and a URL with neither extension under UNKNOWN gives
        // PROGRESSIVE.
        mediaSourceType = when {
            url.isNullOrEmpty() -> null
            videoTestConfig.manifest == ManifestType.HLS || url.contains(".m3u8") -> MediaSourceType.HLS
            videoTestConfig.manifest == ManifestType.DASH || url.contains(".mpd") -> MediaSourceType.DASH
            else -> MediaSourceType.PROGRESSIVE
        }
        return mediaSourceType
    }

    /** The player's settings: live, HLS, the adaptive settings for an ADAPTIVE quality. */
    fun setupPlayer() {
        val quality = videoTestConfig.quality
        val config = adaptiveConfiguration
        // Only a quality string containing ADAPTIVE gets the adaptive tuning; any other quality
        // passes null.
        val adaptive = if (!quality.contains("ADAPTIVE")) null else TTQoSExoplayerConfig(config.minDurationForQualityIncrease,
            config.maxDurationForQualityDecrease, config.minDurationToRetainAfterDiscard, config.bandwidthFraction,
            config.initialBitrateEstimate, config.slidingWindowMaxWeight, config.bandwidthOverride,
            config.initialBitrateEstimateWifi, config.initialBitrateEstimate2g, config.initialBitrateEstimate3g,
            config.initialBitrateEstimateLte, config.initialBitrateEstimate5g, config.initialBitrateEstimate5gNsa,
            config.initialBitrateEstimate5gSa, config.initialBitrateEstimate5gMmwave)
        // The live flag comes from LIVE in the quality string and the HLS flag from
        // mediaSourceType, so selectMediaSource must run first or HLS reads false.
        qosConfig = TTQoSVideoConfig(resourceUrl, quality.contains("LIVE"), mediaSourceType == MediaSourceType.HLS,
            STREAM_ERROR_LIMIT, configTimeMs.toInt(), adaptive)
    }

    /** After [delayMs], the global timeout stops the test, and so does the initialisation one before playing. */
    fun scheduleTimeout(delayMs: Int, name: String) {
        // Pending timeouts are dropped once release quits this looper with quitSafely, because
        // only messages already due are still delivered.
        Handler(mainHandlerThread.looper).postDelayed({
            // The global timeout acts whenever the test has not finished. The initialisation
            // timeout acts only while playingSince is still 0: playback starting at 3 s makes a 5
            // s initialisation timeout do nothing.
            if (!finished.get() && (name == "GLOBAL_TIMEOUT" || (name == "INITIALISATION_TIMEOUT" && playingSince == 0L))) {
                addEvent(name, null)
                // With no player there is nothing to stop, so the test fails and is released at
                // once. Otherwise the player is stopped on its own thread and ends through its
                // completion callback.
                if (qosPlayer == null) {
                    fail(name)
                    release()
                } else {
                    playerEventHandler?.post { stopPlayer() }
                }
            }
        }, delayMs.toLong())
    }

    /** Posted to the test's thread: 1 the test starts, 3 the global timeout is set. */
    fun onMessage(kind: Int) {
        when (kind) {
            // Records the resource, platform and requested quality as the test's first descriptive
            // event.
            1 -> addEvent("VIDEO_TEST_STARTED", listOf(Event(resourceUrl, "RESOURCE"), Event(platform.name, "PLATFORM"),
                Event(videoTestConfig.quality, "QUALITY")))
            3 -> addEvent("GLOBAL_TIMEOUT_SET", listOf(Event(globalTimeoutMs, "TIMEOUT_MS")))
        }
    }

    /** Message 0, on the player thread: plays the resource. */
    fun startPlayer(data: Bundle?) {
        val config = qosConfig
        // Nothing starts after a cancel or a release, or before setupPlayer has made qosConfig.
        if (cancelled.get() || released.get() || config == null) return
        // A StreamResult in the bundle under "video_resource" overrides resourceUrl; if it is
        // missing or its url is null, resourceUrl is used.
        val resource = (data?.getSerializable("video_resource") as StreamResult?)?.url ?: resourceUrl
        val player = TTQoSVideoPlayer.create(context, resource, config, this)
        // Attached before startVideoTest so that events from the very start reach addEvent.
        player.eventListener = ExoPlayerAnalyticsListener(this)
        // Stored before starting so a timeout finds a player and stops it rather than failing the
        // test.
        qosPlayer = player
        player.startVideoTest()
    }

    /** Message 10, on the player thread: stops playback; the player reports how far it got. */
    fun stopPlayer() {
        qosPlayer?.stopVideoTestAbruptly()
    }

    /** Message 12: playback started or paused. */
    fun onPlayingChanged(playing: Boolean) {
        // Only the first start counts; a later pause or resume leaves the timestamp alone.
        if (playing && playingSince == 0L) playingSince = SystemClock.uptimeMillis()
    }

    fun onTrafficSample(timeMs: Long, rxBytes: Long, txBytes: Long) {
        // Each sample is a JSON array string such as [1200,5000,300]; result joins them into one
        // JSON array of arrays.
        trafficSamples.add(JSONArray().put(timeMs).put(rxBytes).put(txBytes).toString())
    }

    /** The player ended with [status] (a TTQoSTestStatusEnum value): the result goes to the job once. */
    override fun onVideoMeasurementCompleted(status: Int) {
        // A completion without a player is ignored, and compareAndSet lets only the first
        // completion or failure report.
        val player = qosPlayer ?: return
        if (!finished.compareAndSet(false, true)) return
        addEvent("VIDEO_TEST_COMPLETED", listOf(Event(status, "STATUS")))
        // The result is built before release, while the player's counters can still be read.
        jobListener?.onTestFinished(result(player, status))
        release()
    }

    /** The test ends without a result; the job reports [reason]. */
    fun fail(reason: String) {
        addEvent("VIDEO_TEST_FAILED", listOf(Event(reason, "REASON")))
        // The failure event is recorded even after the test has finished, but the listener is told
        // only if nothing has reported before.
        if (finished.compareAndSet(false, true)) jobListener?.onTestFailed(reason)
    }

    /** Stops the test's threads and player; once. */
    fun release() {
        // Repeat calls from completion, failure and timeouts do nothing after the first.
        if (!released.compareAndSet(false, true)) return
        progressThread?.interrupt()
        trafficMonitor?.stop()
        val handler = playerEventHandler
        // Stopping the player and quitting its looper are posted to the player thread, and
        // quitSafely still runs the messages already due.
        handler?.post {
            qosPlayer?.stopVideoTestAbruptly()
            handler.looper.quitSafely()
        }
        // Guarded because the no-argument constructor leaves mainHandlerThread unset.
        if (this::mainHandlerThread.isInitialized) mainHandlerThread.quitSafely()
    }

    /**
     * Walks the events newest first and returns the value of the first field named name that is
     * not null, or null if there is none.
     */
    private fun lastField(name: String): Any? =
        events.asReversed().firstNotNullOfOrNull { event -> event.second.firstOrNull { it.name == name && it.value != null }?.value }

    /**
     * Sums the field over every event named eventName; a missing or non-numeric field counts as 0.
     */
    private fun sumOf(eventName: String, field: String): Long =
        events.filter { it.first == eventName }.sumOf { e -> (e.second.firstOrNull { it.name == field }?.value as? Number)?.toLong() ?: 0L }

    private fun result(player: TTQoSVideoPlayer, status: Int): VideoTestResult {
        val host = Uri.parse(resourceUrl).host ?: ""
        // A blocking DNS lookup on the caller's thread; any failure leaves ip empty.
        val ip = try { InetAddress.getByName(host).hostAddress ?: "" } catch (e: Exception) { "" }
        // Negative player counters are clamped to 0 before they are used.
        val initBuffer = player.initBufferInterval.coerceAtLeast(0)
        val played = player.videoPlaybackDuration.coerceAtLeast(0)
        val display = context.resources.displayMetrics
        // bufferingRatio is initBuffer over initBuffer plus played: 500 and 4500 give 0.1, and two
        // zeros give 0.0. errors is 1 unless the status is COMPLETED. width and height take the
        // inherited values when positive, and otherwise the last WIDTH and HEIGHT events.
        return VideoTestResult(
            startTimeMs = startedAt, endTimeMs = SystemClock.uptimeMillis(), requestTimeMs = initStartedAt,
            responseTimeMs = initStartedAt + initBuffer, bytes = player.byteTransferred, sizeBytes = sumOf("LOAD_COMPLETED", "BYTES_LOADED"),
            trafficEvents = trafficSamples.joinToString(",", "[", "]"), platform = platform.name, interfaceName = playerApiName,
            resource = resourceUrl, durationMs = player.resourceDuration.toLong(), fromCache = false,
            requestedQuality = videoTestConfig.quality, livestream = qosConfig?.isLiveStream == true, host = host, ip = ip,
            firstByteMs = initBuffer.toLong(), lastByteMs = player.videoTestDuration.toLong(),
            mime = lastField("MIME_TYPE")?.toString() ?: "", width = if (width > 0) width else (lastField("WIDTH") as? Int ?: 0),
            height = if (height > 0) height else (lastField("HEIGHT") as? Int ?: 0), codec = lastField("CODECS")?.toString() ?: "",
            frameRate = (lastField("FRAME_RATE") as? Number)?.toFloat() ?: 0f, frameCount = events.count { it.first == "RENDERED_FIRST_FRAME" },
            bufferingMs = initBuffer / 1000.0, bufferingRatio = if (initBuffer + played > 0) initBuffer.toDouble() / (initBuffer + played) else 0.0,
            stallMs = 0.0, stalls = player.videoStallCount, seeks = 0, errors = if (status == TTQoSTestStatusEnum.COMPLETED.value) 0 else 1,
            bufferingUpdatesEvents = events.count { it.first == "LOADING_CHANGED" }, screenWidth = display.widthPixels,
            dropFrames = sumOf("DROPPED_VIDEO_FRAMES", "DROPPED_FRAMES").toInt(), screenInfo = "${display.widthPixels}x${display.heightPixels}"
        )
    }

    /**
     * STREAM_ERROR_LIMIT is passed to TTQoSVideoConfig by setupPlayer.
     */
    companion object {
        /** Stream load errors the player records at most (plus one). */
        const val STREAM_ERROR_LIMIT = 10
    }
}
