/*
 * Runs one video playback measurement on an ExoPlayerTest and reports what it produced. execute
 * picks one configured video item by weight, derives the platform from the item's routine text,
 * and builds the matching stream source and optional remote resolver. It then resolves the
 * playback URL, checks library availability and connectivity, starts the progress, traffic and
 * player threads, and sends a start message with a Bundle of settings. After that it blocks on
 * startLatch, then calls finishJob and reportResults. Both execute and cancel call reportResults,
 * and the reported flag lets only the first call through, so a null lastResult becomes a failure
 * carrying fallbackName.
 */
package app.throughput

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.SystemClock
import androidx.activity.RefreshRunnable
import androidx.fragment.app.PlatformUtils
import app.clip.ClipDetector
import app.config.AdaptiveConfiguration
import app.config.ApiSecret
import app.config.VideoConfig
import app.config.VideoConfigItem
import app.connection.Downloader
import app.connectivity.ConnectionRepository
import app.core2.SharedJobDataRepository
import app.dependency.PlayerType
import app.device.DeviceSdk
import app.video.SourceDependencies
import app.telemetry.DispatchHelper
import app.events.Event
import app.events.EventRecorder
import app.facebook.FacebookStreamSource
import app.hub.ComponentHub
import app.jobs.JobIdFactory
import app.livevideo.LiveVideoChecker
import app.livevideo.LiveVideoDetector
import app.location.request.VideoMeasurementResultMapper
import app.measure.MeasurementHelper
import app.mediasource.HttpDataSourceFactoryProvider
import app.mediasource.MediaSourceType
import app.network.ContinuousNetworkDetector
import app.network.ServiceStateDetector
import app.platform.Platform
import app.receivers.TrafficStatsSampler
import app.remoteurl.RemoteUrlResolver
import app.remoteurl.TestIdentity
import app.results.TestResultEvent
import ads.AdvertisingIds
import app.tasks.VideoInfoLoaderTask
import app.testconfig.VideoTestConfig
import app.connection.ConnectionDetailsFetcher
import app.traffic.TrafficStatsMonitor
import media.EmptyStreamResult as EmptyUrlResolver
import app.videoplayer.ExoPlayerAppsLoaderListener
import app.videoplayer.ExoPlayerHandler
import app.videoplayer.ExoPlayerMessage
import app.videoplayer.ExoPlayerReceiver
import app.videoplayer.ExoPlayerTest
import app.videoplayer.ExoPlayerTrafficListener
import app.videoplayer.SignalMonitor
import media.StreamResult as UrlResolver
import media.BaseStreamSource as VideoStreamSource
import app.videoplayer.VideoTest as VideoTestPlayer
import app.videoplayer.VideoTestResult
import app.videotest.VideoTestComponents
import app.stream.FormPostStreamSource
import app.stream.InnerTubeStreamSource
import app.stream.PlayerResponseSource
import app.stream.RegexStreamMapParser
import com.google.android.exoplayer2.JobDependencies
import org.json.JSONException
import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadFactory

/**
 * Passes six of its constructor arguments on to BaseJob. Implements JobCallback so the
 * ExoPlayerTest, which gets this object as its jobCallback in execute, can push errors, events and
 * the first-frame signal back into the job.
 */
class VideoTestJob(
            dependencies: JobDependencies,
            videoMeasurementResultMapper: VideoMeasurementResultMapper,
            dateTimeRepository: MeasurementHelper,
            sharedJobDataRepository: SharedJobDataRepository,
            jobIdFactory: JobIdFactory,
            deviceSdk: DeviceSdk,
            componentHub: ComponentHub?,
            exoPlayerVersionChecker: PlatformUtils,
            exoPlayerVideoListenerFactory: ConnectionDetailsFetcher,
            exoPlayerEventListenerFactory: DispatchHelper,
            defaultHttpDataSourceFactoryProvider: HttpDataSourceFactoryProvider, remoteUrlResponseMapper: JobIdFactory,
            liveVideoCheckerFactory: MeasurementHelper, apiSecret: ApiSecret?, dependenciesChecker: DispatchHelper,
            dependencyVersion: MeasurementHelper, networkDetector: MeasurementHelper,
            serviceStateDetector: ServiceStateDetector, eventRecorder: EventRecorder,
            continuousNetworkDetector: ContinuousNetworkDetector, connectionRepository: ConnectionRepository
) : BaseJob(
      jobIdFactory,
      eventRecorder,
      dateTimeRepository,
      continuousNetworkDetector,
      serviceStateDetector,
      connectionRepository
), JobCallback {
    /**
     * execute reads several untyped members of this object and casts them to Context,
     * SourceDependencies, MeasurementHelper or ThreadFactory, so any member of another type throws
     * ClassCastException at start.
     */
    val dependencies: JobDependencies = dependencies
    val sharedJobDataRepository: SharedJobDataRepository = sharedJobDataRepository
    val videoMeasurementResultMapper: VideoMeasurementResultMapper = videoMeasurementResultMapper
    val dateTimeRepository: MeasurementHelper = dateTimeRepository
    /**
     * reportResults reads this, and a null value makes it report a failure with fallbackName
     * instead of building a TestResultEvent.
     */
    var lastResult: VideoTestResult? = null
    val deviceSdk: DeviceSdk = deviceSdk
    val componentHub: ComponentHub? = componentHub
    /**
     * Set in execute once a config item is chosen. cancel and reportResults read it, so while it
     * is still null, cancel sends no stop message and nothing is detached from the player.
     */
    var videoTestComponents: VideoTestComponents? = null
    /**
     * Built with this job as owner and handed to the ExoPlayerTest as jobListener in execute;
     * reportResults later clears that link.
     */
    val listener: VideoJobListener = VideoJobListener(this)
    val exoPlayerVersionChecker: PlatformUtils = exoPlayerVersionChecker
    val exoPlayerVideoListenerFactory: ConnectionDetailsFetcher = exoPlayerVideoListenerFactory
    val exoPlayerEventListenerFactory: DispatchHelper = exoPlayerEventListenerFactory
    val httpDataSourceFactoryProvider: HttpDataSourceFactoryProvider = defaultHttpDataSourceFactoryProvider
    val remoteUrlResponseMapper: JobIdFactory = remoteUrlResponseMapper
    val liveVideoCheckerFactory: MeasurementHelper = liveVideoCheckerFactory
    val apiSecret: ApiSecret? = apiSecret
    val dependenciesChecker: DispatchHelper = dependenciesChecker
    val dependencyVersion: MeasurementHelper = dependencyVersion
    val networkDetector: MeasurementHelper = networkDetector
    /**
     * Holds one count: execute waits on it and cancel counts it down, so a second countDown has no
     * further effect.
     */
    val startLatch: CountDownLatch = CountDownLatch(1)
    /** Set by the first reportResults, so the result is reported once. */
    val reported = java.util.concurrent.atomic.AtomicBoolean(false)
    /**
     * Failure reason passed to resultReporter.onFailure when lastResult is null; it stays
     * "unknown" unless execute finds no config item to pick and sets it to NO_VIDEO_CONFIG.
     */
    var fallbackName: String =
        "unknown"

    /**
     * Always the VIDEO_TYPE constant, the same value reportResults uses as the job type in both
     * the failure and the result report.
     */
    override val jobType: String get() {
        return VIDEO_TYPE
    }


    /**
     * Forwards the player's exception to BaseJob's reportError; the toString result is discarded.
     */
    override fun onError(exception: Exception) {
        exception.toString()
        reportError(exception)
    }

    /**
     * Passes the player's named event batch straight to BaseJob's sendEvents, including a null
     * array.
     */
    override fun onEvents(eventName: String, events: Array<Event>?) {
        sendEvents(eventName, events)
    }

    /**
     * Called by the player when it renders its first frame, and hands that moment to BaseJob's
     * markFirstFrame.
     */
    override fun onFirstFrame() {
        markFirstFrame()
    }


    /**
     * Always the VIDEO_JOB constant, separate from jobType.
     */
    override val jobName: String
        get() {
            return VIDEO_JOB
        }


    /**
     * Calls the base execute before anything else. It returns only after startLatch opens, except
     * when no config item can be picked, where it reports at once and returns without waiting or
     * calling finishJob.
     */
    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution)

        // Every timeout, buffer size, source type and item list below comes from this one
        // VideoConfig.
        val videoConfig: VideoConfig = getTaskConfig().mVideoTest.mVideoConfig
        // The test object is built before the config pick, so it exists even when no item is
        // chosen and execute returns early.
        val exoPlayerTest = ExoPlayerTest(
                dependencies.a as Context,
                networkDetector,
                deviceSdk,
                componentHub,
                exoPlayerVersionChecker,
                exoPlayerVideoListenerFactory,
                exoPlayerEventListenerFactory,
                httpDataSourceFactoryProvider,
                dateTimeRepository,
                dependencies.i as MeasurementHelper,
                dependencies.k as ThreadFactory,
                dependencies.m as MeasurementHelper
        )
        val videoConfigs: List<VideoConfigItem> = videoConfig.configItems
        // randomly pick one of the list based on probability percentage (int)
        var chosenVideoConfigItem: VideoConfigItem

        // Weighted pick: the roll is 1..sum of weights and each item owns the range (low, low + probability].
        // With weights 30 and 70, rolls 1..30 pick the first item and 31..100 pick the second.
        // Weights summing under 100 keep their proportions.
        val totalProbability = videoConfigs.sumOf { it.probability }
        // Random.nextInt(n) gives 0..n-1, so adding 1 makes the roll 1..n. A total of 0 or less
        // yields 0, which matches no item because every range needs a roll above its lower bound,
        // and that lower bound starts at 0.
        val toBeChoosen = if (totalProbability > 0) Random().nextInt(totalProbability) + 1 else 0
        var probabilityLowBound = 0
        var probabilityHighBound = 0
        var chosenIndex: Int = -1
        for (item in videoConfigs) {
            val tmpProbability = item.probability
            probabilityHighBound = probabilityLowBound + tmpProbability
            if (toBeChoosen > probabilityLowBound && toBeChoosen <= probabilityHighBound) {
                // indexOf finds the first element equal to item, so this is the position used at
                // the videoConfigs lookup below.
                chosenIndex = videoConfigs.indexOf(item)
                break
            }
            // The lower bound only advances past items that did not match, so each item's range
            // starts where the previous one ended.
            probabilityLowBound += tmpProbability
        }

        // An empty list or no positive weight picks nothing: the job fails instead of reading index -1.
        if (chosenIndex == -1) {
            // This is the only place that changes fallbackName.
            fallbackName = "NO_VIDEO_CONFIG"
            // lastResult is still null here, so reportResults sends onFailure(VIDEO,
            // NO_VIDEO_CONFIG) and fails the job. It also sets reported, so a later cancel reports
            // nothing more.
            reportResults()
            return
        }
        chosenVideoConfigItem = videoConfigs[chosenIndex]
        // Combines the chosen item's own fields with the timeouts and source settings shared by
        // all items. The test later reads sourceType, quality and every timeout back from this
        // object.
        val videoTestConfigItem = VideoTestConfig(
                chosenVideoConfigItem.probability,
                chosenVideoConfigItem.routine,
                chosenVideoConfigItem.resource,
                chosenVideoConfigItem.quality,
                videoConfig.timeoutMs,
                videoConfig.initialTimeoutMs,
                videoConfig.bufferingTimeoutMs,
                videoConfig.seekingTimeoutMs,
                videoConfig.videoInfoTimeoutMs,
                videoConfig.globalTimeoutMs,
                videoConfig.isRemote,
                videoConfig.sourceType,
                chosenVideoConfigItem.manifest,
                chosenVideoConfigItem.ignoreDeviceScreenResolutionProbability)

        val url = chosenVideoConfigItem.resource
        val quality = chosenVideoConfigItem.quality
        val manifest = chosenVideoConfigItem.manifest
        // Locale.US keeps the uppercasing independent of the device language, so the substring
        // checks below compare against the same letters on every device.
        val upperRoutine = chosenVideoConfigItem.routine.uppercase(Locale.US)
        var platform: Platform = Platform.YOUTUBE
        // The checks use contains in this fixed order, so a routine naming two platforms gets the
        // earlier one; for example, text containing both the YouTube and Twitch names becomes
        // YOUTUBE. A routine matching none becomes UNKNOWN.
        if (upperRoutine.contains(platform.getPlatformName())) {
            platform = Platform.YOUTUBE
        } else if (upperRoutine.contains(Platform.FACEBOOK.getPlatformName())) {
            platform = Platform.FACEBOOK
        } else if (upperRoutine.contains(Platform.NETFLIX.getPlatformName())) {
            platform = Platform.NETFLIX
        } else if (upperRoutine.contains(Platform.CLOUDFRONT.getPlatformName())) {
            platform = Platform.CLOUDFRONT
        } else if (upperRoutine.contains(Platform.CLOUDFLARE.getPlatformName())) {
            platform = Platform.CLOUDFLARE
        } else if (upperRoutine.contains(Platform.GOOGLECLOUD.getPlatformName())) {
            platform = Platform.GOOGLECLOUD
        } else if (upperRoutine.contains(Platform.AKAMAI.getPlatformName())) {
            platform = Platform.AKAMAI
        } else if (upperRoutine.contains(Platform.TWITCH.getPlatformName())) {
            platform = Platform.TWITCH
        } else {
            platform = Platform.UNKNOWN
        }
        // Only YouTube, Facebook and Twitch get a format. For YouTube it comes from the config;
        // for Facebook it is a fixed page pattern with one %s; for Twitch the bare "%s" keeps the
        // value as given. Any other platform stays null and is turned into an empty string further
        // down, which sends it to the direct-URL path.
        var resourceFormat: String? = null
        if (platform == Platform.YOUTUBE) {
            resourceFormat = videoConfig.youtubeUrlFormat
        } else if (platform == Platform.FACEBOOK) {
            resourceFormat = "https://www.facebook.com/facebook/videos/%s"
        } else if (platform == Platform.TWITCH) {
            resourceFormat = "%s"
        }
        val sourceDependencies = dependencies.d as SourceDependencies
        // sourceType selects the YouTube stream source: 4 uses FormPostStreamSource, 5 uses
        // InnerTubeStreamSource, and any other value uses PlayerResponseSource.
        var sourceType: Int = videoConfig.sourceType
        val streamSource: VideoStreamSource?
        when (platform) {
            Platform.YOUTUBE -> {
                // This local shadows the constructor-supplied mapper, so each YouTube source gets
                // a newly built mapper, a regex-based one when sourceType is 4.
                val videoMeasurementResultMapper: VideoMeasurementResultMapper
                if (sourceType == 4) {
                    val streamMap = videoConfig.streamUrl
                    videoMeasurementResultMapper = RegexStreamMapParser(streamMap)
                } else {
                    videoMeasurementResultMapper = VideoMeasurementResultMapper()
                }
                val newMap = videoConfig.extra
                val extraData = videoConfig.extraValue
                when (sourceType) {

                    4 -> {
                        val redirectUrl = videoConfig.redirectUrl
                        // Pattern.compile throws PatternSyntaxException if redirectUrl is not a
                        // valid regular expression, which aborts execute before any player setup.
                        val formPostUrl = MeasurementHelper(java.util.regex.Pattern.compile(redirectUrl))
                        streamSource = FormPostStreamSource(
                                sourceDependencies.measurementHelper as MeasurementHelper,
                                sourceDependencies.dependencies as SourceDependencies,
                                quality,
                                manifest,
                                videoMeasurementResultMapper,
                                formPostUrl,
                                extraData,
                                sourceDependencies.advertisingIds as AdvertisingIds
                        )
                    }

                    5 -> {
                        streamSource = InnerTubeStreamSource(
                                sourceDependencies.measurementHelper as MeasurementHelper,
                                sourceDependencies.dependencies as SourceDependencies,
                                quality,
                                manifest,
                                videoMeasurementResultMapper,
                                newMap,
                                sourceDependencies.advertisingIds as AdvertisingIds
                        )
                    }

                    else -> {
                        streamSource = PlayerResponseSource(
                                sourceDependencies.measurementHelper as MeasurementHelper,
                                sourceDependencies.dependencies as SourceDependencies,
                                quality,
                                manifest,
                                videoMeasurementResultMapper,
                                sourceDependencies.advertisingIds as AdvertisingIds
                        )
                    }
                }
            }

            // Facebook needs no source type or mapper: it takes only the shared dependencies, the
            // quality and the advertising ids.
            Platform.FACEBOOK -> {
                streamSource = FacebookStreamSource(
                        sourceDependencies.measurementHelper as MeasurementHelper,
                        sourceDependencies.dependencies as SourceDependencies,
                        quality,
                        sourceDependencies.advertisingIds as AdvertisingIds
                )
            }

            else -> streamSource = null
        }
        // Carries the platform, quality and raw resource to RemoteUrlResolver, which is built only
        // for adaptive or live qualities below.
        val testIdentity = TestIdentity(
                platform,
                quality,
                url
        )
        var streamInfo = videoConfig.streamInfo
        var liveVideoProcessor: LiveVideoDetector? = null
        // Picks a live detector per platform: a downloader-based checker for Facebook, and
        // ClipDetector instances with different arguments for YouTube and Twitch. All other
        // platforms keep null.
        if (!(liveVideoCheckerFactory == null)) {
            if (platform == Platform.FACEBOOK) {
                liveVideoProcessor = LiveVideoChecker(
                        liveVideoCheckerFactory.downloader as Downloader,
                        liveVideoCheckerFactory.connectionDetails as ConnectionDetailsFetcher
                )
            } else if (platform == Platform.YOUTUBE) {
                liveVideoProcessor = ClipDetector(1)
            } else if (platform == Platform.TWITCH) {
                liveVideoProcessor = ClipDetector(0)
            }
        }
        // A resolver exists only for YouTube, Facebook or Twitch, and only when the quality text
        // contains ADAPTIVE or LIVE, case-sensitively. For example, ADAPTIVE_720 gets a resolver,
        // while HD or adaptive in lower case gets null.
        val processor: RemoteUrlResolver? = when (platform) {
            Platform.YOUTUBE,
            Platform.FACEBOOK,
            Platform.TWITCH ->
                if (!quality.contains("ADAPTIVE") && !quality.contains("LIVE")) null
                else RemoteUrlResolver(
                        sourceDependencies.measurementHelper as MeasurementHelper,
                        sourceDependencies.dependencies as SourceDependencies,
                        remoteUrlResponseMapper,
                        testIdentity,
                        streamInfo,
                        liveVideoProcessor,
                        apiSecret,
                        sourceDependencies.advertisingIds as AdvertisingIds
                )

            else -> null
        }

        chosenVideoConfigItem.toString()
        videoTestConfigItem.toString()
        platform.toString()
        exoPlayerTest.configTimeMs = videoConfig.timeoutMs
        exoPlayerTest.videoTestConfig = videoTestConfigItem
        // Order is min buffer, max buffer, buffer for playback, buffer for playback after
        // rebuffer. The array travels unchanged under the buffer_array key of the start Bundle, so
        // the reader depends on this order.
        exoPlayerTest.bufferArray = intArrayOf(
                videoConfig.minBufferMs,
                videoConfig.maxBufferMs,
                videoConfig.bufferForPlaybackMs,
                videoConfig.bufferForPlaybackAfterRebufferMs
        )
        var adaptiveConfiguration = videoConfig.adaptiveConfiguration
        val probeEnabled = adaptiveConfiguration.ignoreDeviceScreenResolution
        var adaptiveConfigurationClone = adaptiveConfiguration
        val ignoreDeviceScreenResolutionProbability =
                chosenVideoConfigItem.ignoreDeviceScreenResolutionProbability
        // Valid probabilities are 0 to 100, and the roll is 1..100, so p=0 never sets useProbe,
        // p=100 always does, and p=30 sets it on rolls 1..30, about 30 percent of runs. Any value
        // outside that range keeps the configured AdaptiveConfiguration object as it is.
        if (ignoreDeviceScreenResolutionProbability >= 0 &&
                        ignoreDeviceScreenResolutionProbability < 101
        ) {
            val random = Random()
            val roll = random.nextInt(100) + 1
            val useProbe = roll <= ignoreDeviceScreenResolutionProbability
            // Builds a new AdaptiveConfiguration from the original's values plus the rolled
            // useProbe, leaving the shared config object untouched between runs.
            adaptiveConfigurationClone = AdaptiveConfiguration(
                    adaptiveConfiguration.minDurationForQualityIncrease,
                    adaptiveConfiguration.maxDurationForQualityDecrease,
                    adaptiveConfiguration.minDurationToRetainAfterDiscard,
                    adaptiveConfiguration.bandwidthFraction,
                    adaptiveConfiguration.initialBitrateEstimate,
                    adaptiveConfiguration.slidingWindowMaxWeight,
                    adaptiveConfiguration.bandwidthOverride,
                    adaptiveConfiguration.initialBitrateEstimateWifi,
                    adaptiveConfiguration.initialBitrateEstimate2g,
                    adaptiveConfiguration.initialBitrateEstimate3g,
                    adaptiveConfiguration.initialBitrateEstimateLte,
                    adaptiveConfiguration.initialBitrateEstimate5g,
                    adaptiveConfiguration.initialBitrateEstimate5gNsa,
                    adaptiveConfiguration.initialBitrateEstimate5gSa,
                    adaptiveConfiguration.initialBitrateEstimate5gMmwave,
                    adaptiveConfiguration.liveTargetOffsetMs,
                    adaptiveConfiguration.liveMinOffsetMs,
                    adaptiveConfiguration.liveMaxOffsetMs,
                    useProbe,
                    adaptiveConfiguration.liveMinPlaybackSpeed,
                    adaptiveConfiguration.liveMaxPlaybackSpeed
            )
        }
        // set adaptive configuration
        exoPlayerTest.adaptiveConfiguration = adaptiveConfigurationClone
        exoPlayerTest.platform = platform

        // The Bundle below never includes this name; it is stored only on the test object.
        exoPlayerTest.playerApiName = "EXO-PLAYER-API"
        // Bundles the test, platform, URL, format, stream source, timeout and resolver. cancel and
        // reportResults later reach the player only through this object.
        videoTestComponents = VideoTestComponents(
                exoPlayerTest,
                platform,
                url,
                resourceFormat,
                streamSource,
                videoConfig.timeoutMs,
                processor
        )
        exoPlayerTest.toString()
        val videoPlayer: VideoTestPlayer? = videoTestComponents?.videoTest
        var exoPlayer = videoPlayer as? ExoPlayerTest
        // Only an ExoPlayerTest gets this job as owner; for any other VideoTest type the safe cast
        // yields null and the assignment is skipped.
        exoPlayer?.owner = this
        // From here on resourceFormat is non-null, and an empty format makes both resolver
        // branches below fail their isNotBlank check.
        if (resourceFormat == null) {
            resourceFormat = ""
        }

        sourceType = videoConfig.sourceType
        var resolvedUrl: UrlResolver?
        if (processor != null &&
                        resourceFormat.isNotBlank() && (
                        sourceType == 6 && platform == Platform.YOUTUBE ||
                                platform == Platform.FACEBOOK || platform == Platform.TWITCH)
        ) {
            resolvedUrl = processor.resolve(url, resourceFormat)
            if (resolvedUrl == null) {
                // A null from either resolver becomes an empty result, so the isValid check below
                // reports the failure instead of a null dereference.
                resolvedUrl = EmptyUrlResolver()
            }
        } else if (streamSource != null && resourceFormat.isNotBlank()) {
            resolvedUrl = streamSource.resolve(url, resourceFormat)
            if (resolvedUrl == null) {
                resolvedUrl = EmptyUrlResolver()
            }
        } else {
            // Used when there is neither a suitable resolver nor a source with a format. A Twitch
            // item with non-adaptive quality, or any UNKNOWN platform, plays the configured
            // resource as given.
            resolvedUrl = UrlResolver(url)
        }

        // Connects the test back to this job before any thread starts. reportResults clears both
        // links again, so callbacks that arrive after reporting no longer reach the job.
        exoPlayerTest.jobListener = listener
        exoPlayerTest.jobCallback = this
        // Resets the flag before setup, so a cancellation recorded on this test object earlier
        // does not stop this run at the check before messaging starts.
        exoPlayerTest.cancelled.set(false)
        val mediaType: MediaSourceType? = exoPlayerTest.selectMediaSource(resolvedUrl)
        exoPlayerTest.exoPlayerVersionChecker.javaClass
        var available = true
        // Only DASH and HLS depend on separate ExoPlayer extension classes, so only they are
        // checked by class name. Every other type, null included, counts as available.
        when (mediaType) {
            MediaSourceType.DASH -> {
                available = PlatformUtils.isClassPresent("com.google.android.exoplayer2.source.dash.DashMediaSource")
            }

            MediaSourceType.HLS -> {
                available = PlatformUtils.isClassPresent(
                        "com.google.android.exoplayer2.source.hls.HlsMediaSource"
                )
            }

            else -> {
            }
        }
        if (!available) {
            // mediaType is non-null here because available only turns false in the DASH and HLS
            // branches; the reason reads, for example, DASH_LIBRARY_UNAVAILABLE.
            exoPlayerTest.fail(mediaType!!.name + "_LIBRARY_UNAVAILABLE")
            exoPlayerTest.release()
        } else if (!resolvedUrl.isValid()) {
            val testPlatform = exoPlayerTest.platform
            // Uses the same platform and sourceType test as the remote-resolution branch, so these
            // platforms report that the empty URL came from remote resolution and all others
            // report EMPTY_URL.
            if ((exoPlayerTest.videoTestConfig.sourceType == 6 &&
                            testPlatform == Platform.YOUTUBE) || (
                            testPlatform == Platform.FACEBOOK ||
                                    testPlatform == Platform.TWITCH)
            ) {
                exoPlayerTest.fail("EMPTY_URL_RESOLVED_REMOTELY")
                exoPlayerTest.release()
            } else {
                exoPlayerTest.fail("EMPTY_URL")
                exoPlayerTest.release()
            }
        } else if (!exoPlayerTest.connectivityObserver.isConnected()) {
            // Each of the three failure branches calls fail and then release, and then falls
            // through to the latch wait after the if chain.
            exoPlayerTest.fail("NO_CONNECTION")
            exoPlayerTest.release()
        } else {
            val resourceUrl = resolvedUrl.url
            val currentThread = Thread.currentThread()
            val threadId = currentThread.id
            Looper.myLooper()
            Looper.getMainLooper()
            exoPlayerTest.resourceUrl = resourceUrl
            // Uses uptimeMillis, so the start time is measured from boot and is not affected by
            // wall-clock changes.
            exoPlayerTest.startedAt = SystemClock.uptimeMillis()
            val jobListener = exoPlayerTest.jobListener
            if (jobListener != null) {
                jobListener.owner.javaClass
            }

            val progressThread = exoPlayerTest.progressThread
            // A new progress thread is created only when none exists or the existing one was
            // interrupted, so a live updater is reused instead of doubled.
            val createProgressThread =
                    progressThread == null || progressThread.isInterrupted
            val threadFactory = exoPlayerTest.threadFactory

            if (createProgressThread) {
                val newProgressThread = threadFactory.newThread(exoPlayerTest.progressRunnable)
                exoPlayerTest.progressThread = newProgressThread
                // NORM_PRIORITY is 5, so this sets priority 10, the same value as
                // Thread.MAX_PRIORITY.
                newProgressThread.priority = Thread.NORM_PRIORITY + 5
                newProgressThread.setName("PROGRESS-UPDATER-THREAD")
                newProgressThread.start()
            }

            val loaderListener = ExoPlayerAppsLoaderListener(exoPlayerTest)

            val tmpLoader = VideoInfoLoaderTask(loaderListener)
            // Runs the video info request on the shared AsyncTask thread pool, concurrently with
            // the player setup that follows, and reports back through the listener wrapping the
            // test.
            tmpLoader.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    *arrayOf(resourceUrl)
            )
            exoPlayerTest.addEvent(
                    "START_INITIALISATION",
                    null
            )
            // initStartedAt is taken after the info request and the START_INITIALISATION event,
            // just before setupPlayer.
            exoPlayerTest.initStartedAt = SystemClock.uptimeMillis()

            exoPlayerTest.setupPlayer()

            val globalTimeout: Long = exoPlayerTest.videoTestConfig.globalTimeoutMs
            // The global timeout is armed only when positive, while the initialisation, buffering,
            // seeking and video-info timeouts are always scheduled. Each value is narrowed with
            // toInt, so it must fit in an Int of milliseconds.
            if (globalTimeout > 0L) {
                exoPlayerTest.globalTimeoutMs = globalTimeout
                val handler = Handler(exoPlayerTest.mainHandlerThread.looper)
                handler.post(ExoPlayerMessage(exoPlayerTest, 3))
                exoPlayerTest.scheduleTimeout(globalTimeout.toInt(), "GLOBAL_TIMEOUT")
            }
            val initTimeout = exoPlayerTest.videoTestConfig.initialTimeoutMs
            exoPlayerTest.initTimeoutMs = initTimeout
            exoPlayerTest.scheduleTimeout(initTimeout.toInt(), "INITIALISATION_TIMEOUT")
            val bufferingTimeout =
                    exoPlayerTest.videoTestConfig.bufferingTimeoutMs
            exoPlayerTest.bufferingTimeoutMs = bufferingTimeout
            exoPlayerTest.scheduleTimeout(bufferingTimeout.toInt(), "BUFFERING_TIMEOUT")
            val seekingTimeout = exoPlayerTest.videoTestConfig.seekingTimeoutMs
            exoPlayerTest.scheduleTimeout(seekingTimeout.toInt(), "SEEKING_TIMEOUT")
            val videoInfoTimeout = exoPlayerTest.videoTestConfig.videoInfoTimeoutMs
            exoPlayerTest.videoInfoTimeoutMs = videoInfoTimeout
            exoPlayerTest.scheduleTimeout(videoInfoTimeout.toInt(), "VIDEO_INFO_REQUEST_TIMEOUT")

            val mainHandler = Handler(exoPlayerTest.mainHandlerThread.looper)
            // Posts to the test's main handler thread rather than running inline, so this message
            // runs on that thread's looper after anything already queued there.
            mainHandler.post(ExoPlayerMessage(exoPlayerTest, 1))

            val trafficStatsSampler: TrafficStatsSampler =
                    TrafficStatsSampler(7)
            val trafficListener = ExoPlayerTrafficListener(exoPlayerTest)

            val trafficMonitor = TrafficStatsMonitor(
                    trafficStatsSampler,
                    trafficListener,
                    threadFactory
            )
            exoPlayerTest.trafficMonitor = trafficMonitor
            // As with the progress thread, a traffic thread is started only when the monitor has
            // none or its thread was interrupted.
            val trafficThread = trafficMonitor.trafficThread as Thread?
            if (trafficThread == null || trafficThread.isInterrupted) {
                val thread = threadFactory.newThread(
                        RefreshRunnable(
                                trafficMonitor,
                                23
                        )
                )
                trafficMonitor.trafficThread = thread
                thread.setName("TRAFFIC-STATS-THREAD")
                (trafficMonitor.trafficThread as Thread).start()
            }

            // check whether the job wasn't cancelled in the meantime
            if (!exoPlayerTest.cancelled.get()) {

                // initialize messaging
                synchronized(exoPlayerTest.lock) {
                    // The player listener, the PLAYER-THREAD handler thread, its handler and the
                    // messenger wrapping that handler are all assigned while holding
                    // exoPlayerTest.lock.
                    exoPlayerTest.playerListener = ExoPlayerReceiver(
                            exoPlayerTest.context,
                            Looper.getMainLooper(),
                            exoPlayerTest.componentHub,
                            exoPlayerTest.exoPlayerVersionChecker,
                            exoPlayerTest.measurementHelper
                    )
                    val handlerThread =
                            exoPlayerTest.threadHelper.createHandlerThread("PLAYER-THREAD")
                    // The handler thread must be started before its looper is read, because a
                    // HandlerThread creates its looper when it runs.
                    handlerThread.start()
                    exoPlayerTest.playerEventHandler =
                            ExoPlayerHandler(exoPlayerTest, handlerThread.looper)
                    exoPlayerTest.playerMessenger =
                            Messenger(exoPlayerTest.playerEventHandler)
                }

                val bufferArray = exoPlayerTest.bufferArray
                val adaptiveConfig = exoPlayerTest.adaptiveConfiguration
                val bundle = Bundle()
                // buffer_array is always sent. The adaptive configuration is added only for
                // qualities containing ADAPTIVE, and the network type observer only when
                // bandwidthOverride is also 3.
                bundle.putIntArray("buffer_array", bufferArray)

                if (exoPlayerTest.videoTestConfig.quality.contains("ADAPTIVE")) {
                    bundle.putSerializable("adaptive_configuration", adaptiveConfig)
                    if (exoPlayerTest.adaptiveConfiguration.bandwidthOverride == 3) {
                        val networkTypeObserver = SignalMonitor.getInstance(
                                exoPlayerTest.context,
                                exoPlayerTest.serviceStateDetector
                        )
                        networkTypeObserver.componentHub = exoPlayerTest.componentHub
                        bundle.putSerializable("network_type_observer", networkTypeObserver)
                    }
                }

                // The resolved URL object travels in the Bundle as well as its string already
                // being stored in resourceUrl.
                bundle.putSerializable("video_resource", resolvedUrl)
                // This start message is skipped when the test was cancelled during setup; execute
                // still waits on the latch either way.
                exoPlayerTest.sendMessage(0, bundle)
            }
        }
        // execute blocks here until startLatch is counted down: by the listener when the test ends
        // (with its result or a failure, the failure paths above included) or by cancel.
        startLatch.await()
        // finishJob runs before reportResults, and only on the path that waited on the latch.
        super.finishJob(taskId, taskName)
        reportResults()
    }

    /**
     * Stops the player directly, reports, then counts the latch down. Because reported is already
     * set by that point, the reportResults that execute runs afterwards does nothing.
     */
    override fun cancel(
            taskId: Long,
            taskName: String
    ) {
        val components = videoTestComponents
        if (!(components == null)) {
            val videoTest = components.videoTest
            if (!(videoTest == null)) {
                // The hard cast assumes the components hold an ExoPlayerTest, and any other
                // VideoTest type throws ClassCastException here.
                val videoTestExo: ExoPlayerTest = videoTest as ExoPlayerTest
                videoTestExo.sendMessage(10, null)
                videoTestExo.stopped = java.lang.Boolean.FALSE
                // The INTENTIONAL_INTERRUPT event is added before release, so it is recorded on
                // the test while it is still active.
                videoTestExo.addEvent("INTENTIONAL_INTERRUPT", null)
                videoTestExo.release()
            }
        }
        run({
            // If the player has not produced a result by now, lastResult is null and the cancel
            // becomes a failure report with fallbackName.
            reportResults()
        })
        super.cancel(taskId, taskName)
        // This is what frees execute from startLatch.await. After that, execute runs finishJob;
        // its reportResults reports nothing, since this one did.
        startLatch.countDown()
    }

    /**
     * Builds and sends one report per job run, the first caller winning. On the success path it
     * also stores the host and IP in the shared job data under this job's start time.
     */
    fun reportResults() {
        // Cancel and execute both call this: only the first call reports.
        if (!reported.compareAndSet(false, true)) return
        val components = videoTestComponents
        if (components != null) {
            // Detaching the listener and callback first means no player callback arriving after
            // this point reaches the job.
            components.videoTest?.jobListener = null
        }
        if (components != null) {
            components.videoTest?.jobCallback = null
        }
        val videoResult = lastResult
        if (videoResult == null) {
            val startTime = this.startTime
            val taskName = this.taskName
            resultReporter?.onFailure(VIDEO_TYPE, fallbackName)
            // The early return skips the result mapping, so a failed run stores no host or IP in
            // the shared job data.
            super.failJob(startTime, taskName)
            return
        }


        val elapsedTime = this.elapsedTime
        val startTime = this.startTime
        val taskName = this.taskName
        val taskId = this.taskId
        dateTimeRepository.javaClass
        val timeInMillis = System.currentTimeMillis()
        val jobType = VIDEO_TYPE
        val startOfMeasurement = videoResult.startTimeMs
        val endOfMeasurement = videoResult.endTimeMs
        val startOfRequest = videoResult.requestTimeMs
        val endOfRequest = videoResult.responseTimeMs
        val amountOfTransferredBytes = videoResult.bytes
        val sizeOfTransferredBytes = videoResult.sizeBytes
        val countryCode = this.countryCode
        val trafficDatasTotal: String =
                videoResult.trafficEvents

        val platform =
                videoResult.platform
        val pInterface =
                videoResult.interfaceName
        val pResource =
                videoResult.resource
        val pDuration =
                videoResult.durationMs
        val pFromHttpCache = videoResult.fromCache
        val pRequestedQuality =
                videoResult.requestedQuality
        val pLiveStream = videoResult.livestream
        val pHost =
                videoResult.host
        val pIp =
                videoResult.ip
        val pTimeToFirstByteMs = videoResult.firstByteMs
        val pTimeByteMs = videoResult.lastByteMs
        val pMime =
                videoResult.mime
        val pVideoWidth = videoResult.width
        val pVideoHeight = videoResult.height
        val pVideoCodec =
                videoResult.codec
        val pFrameRate = videoResult.frameRate
        val pFrames = videoResult.frameCount
        // Multiplies by 1000.0 and yields a Double, so a bufferingMs of 1.5 becomes 1500.0;
        // stallMs is scaled the same way below.
        val pBufferingMs = videoResult.bufferingMs * 1000.0
        val pBufferingRatio = videoResult.bufferingRatio
        val pStallMs = videoResult.stallMs * 1000.0
        val pStalls = videoResult.stalls
        val pSeeks = videoResult.seeks
        val pErrors = videoResult.errors
        val pSkipped = videoResult.bufferingUpdatesEvents
        val pRequestedWidth = videoResult.screenWidth
        val pDroppedFrames = videoResult.dropFrames
        val pExtras =
                videoResult.screenInfo
        // The player version, DASH and HLS presence, and their versions come from the installed
        // libraries, not from the test result.
        val pPlayerVersion =
                dependencyVersion.getDependencyVersion(PlayerType.EXOPLAYER)
        dependenciesChecker.javaClass
        val pDashExists =
                DispatchHelper.isDependencyAvailable(PlayerType.EXOPLAYER_DASH)
        exoPlayerVersionChecker.javaClass
        val pDashVersion = PlatformUtils.dashVersion()
        val pHlsExists =
                DispatchHelper.isDependencyAvailable(PlayerType.EXOPLAYER_HLS)
        val pHlsVersion = PlatformUtils.hlsVersion()
        val pLive = videoResult.isLive

        // All 47 arguments are positional, so their order must match the TestResultEvent
        // constructor exactly; swapping two fields of the same type would compile silently.
        val result = TestResultEvent(
                elapsedTime,
                startTime,
                taskName,
                jobType,
                taskId,
                timeInMillis,
                startOfMeasurement,
                endOfMeasurement,
                startOfRequest,
                endOfRequest,
                amountOfTransferredBytes,
                sizeOfTransferredBytes,
                countryCode,
                trafficDatasTotal,
                platform,
                pInterface,
                pResource,
                pDuration,
                pFromHttpCache,
                pRequestedQuality,
                pLiveStream,
                pHost,
                pIp,
                pTimeToFirstByteMs,
                pTimeByteMs,
                pMime,
                pVideoWidth,
                pVideoHeight,
                pVideoCodec,
                pFrameRate,
                pFrames,
                pBufferingMs,
                pBufferingRatio,
                pStallMs,
                pStalls,
                pSeeks,
                pErrors,
                pSkipped,
                pRequestedWidth,
                pDroppedFrames,
                pExtras,
                pPlayerVersion,
                pDashExists,
                pDashVersion,
                pHlsExists,
                pHlsVersion,
                pLive
        )
        // Both entries are keyed by this job's startTime, linking the result's host and IP to this
        // run.
        sharedJobDataRepository.setHash(this.startTime, videoResult.host)
        sharedJobDataRepository.setToken(this.startTime, videoResult.ip)
        resultReporter?.onResult(jobType, result)
    }

    /**
     * Both names are private to this class and are exposed only through the jobName and jobType
     * getters above.
     */
    companion object {
        private const val VIDEO_JOB = "VideoJob"
        private const val VIDEO_TYPE = "VIDEO"
    }
}
