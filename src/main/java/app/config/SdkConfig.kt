/*
 * Holds the typed sections of the SDK measurement config as plain data classes gathered into
 * SdkConfig. No section checks or derives a value, so every range and meaning is up to the code
 * that builds and reads them. Alongside the sections sit shared constant instances (report types,
 * per-metric quality levels, two video items and the default event list) and typealiases that let
 * one class serve under a second name.
 */
package app.config

import network.NetworkTestConfig
import org.json.JSONObject
import speedtest.TestSize

/** The SDK's whole measurement config, section by section, as ConfigHelper.defaultConfig builds it. */
data class SdkConfig(
    val general: GeneralConfig,
    val schedule: ScheduleConfig,
    val report: ReportConfig,
    val speedTest: SpeedTestConfig,
    val video: VideoConfig,
    val extra: ExtraConfig,
    val probe: ProbeConfig,
    val cellScan: CellScanConfig,
    val throughputServers: ThroughputServersConfig,
    val udp: UdpConfig,
    val icmp: IcmpConfig,
    val location: LocationConfig,
    val networkTest: NetworkTestConfig,
    val background: BackgroundConfig,
    val features: FeatureConfig,
    val overrides: OverrideConfig,
    val logging: LoggingConfig,
    val events: EventConfig
)

/**
 * None of the sixteen parameters has a default, so Java callers, which cannot name arguments, must
 * pass every value in exactly this order. Two swapped Booleans or Longs would still compile.
 */
data class GeneralConfig(
    val nrStateRegex: String,
    val nrStateEnabled: Boolean,
    val publicIpUrl: String,
    val connectTimeoutMs: Int,
    val readTimeoutMs: Int,
    val retryCount: Int,
    val configRefreshIntervalMs: Long,
    val dataRetentionMs: Long,
    val collectCellInfo: Boolean,
    val collectWifiInfo: Boolean,
    val collectLocation: Boolean,
    val appStatusMode: Int,
    val loggingThreadFactoryEnabled: Boolean,
    val debugLogging: Boolean,
    val useFixedConfig: Boolean,
    val wakeLockEnabled: Boolean
)

/**
 * GeneralConfig's rule applies here too: thirteen required positional values, several of them
 * adjacent Longs that the compiler cannot tell apart if reordered.
 */
data class ScheduleConfig(
    val defaultIntervalMs: Long,
    val maxRetries: Long,
    val initialDelayMs: Long,
    val minDelayMs: Long,
    val networkDelayMs: Long,
    val retryDelayMs: Long,
    val repeatCount: Int,
    val crossTaskDelayMs: Long,
    val useExactAlarms: Boolean,
    val taskTimeoutMs: Long,
    val maxConcurrentTasks: Long,
    val priority: Int,
    val jobId: Int
)

/** A kind of result report. */
data class ReportType(val name: String)

object ReportTypes {
    // @JvmField makes each instance a public static field, so Java reads ReportTypes.DEFAULT
    // directly instead of through INSTANCE and a getter.
    @JvmField
    val DEFAULT = ReportType("default")

    @JvmField
    val EXTENDED = ReportType("extended")
}

data class ReportConfig(val reportVersion: Int, val reportTypes: List<ReportType>, val compress: Boolean)

/** Latency, jitter and throughput thresholds are the speed test's server-selection settings. */
typealias QualityThresholdConfig = TestConfig

/** A level of the quality thresholds: a server-list entry of the speed-test settings. */
typealias ThresholdLevel = TestServer

/**
 * Each level pairs a metric name, shared by every level in its object, with a level name. Latency
 * has three levels, jitter two and throughput five.
 */
object LatencyLevels {
    @JvmField val GOOD = ThresholdLevel("latency", "GOOD")
    @JvmField val FAIR = ThresholdLevel("latency", "FAIR")
    @JvmField val POOR = ThresholdLevel("latency", "POOR")
}

object JitterLevels {
    @JvmField val GOOD = ThresholdLevel("jitter", "GOOD")
    @JvmField val POOR = ThresholdLevel("jitter", "POOR")
}

object ThroughputLevels {
    @JvmField val EXCELLENT = ThresholdLevel("throughput", "EXCELLENT")
    @JvmField val GOOD = ThresholdLevel("throughput", "GOOD")
    @JvmField val FAIR = ThresholdLevel("throughput", "FAIR")
    @JvmField val POOR = ThresholdLevel("throughput", "POOR")
    @JvmField val BAD = ThresholdLevel("throughput", "BAD")
}

/**
 * The two items differ only in their second argument, "sd" or "hd"; all other arguments are equal,
 * including the empty strings and the UNKNOWN manifest type.
 */
object VideoConfigItems {
    @JvmField
    val STANDARD = VideoConfigItem(50, "sd", "", "", app.video.ManifestType.UNKNOWN, 0)

    @JvmField
    val HIGH = VideoConfigItem(50, "hd", "", "", app.video.ManifestType.UNKNOWN, 0)
}

/** The player endpoint of the video test. */
typealias YoutubePlayerConfig = InnerTubeConfig

/** The video test's adaptive-track and live-playback settings. */
typealias VideoBufferConfig = AdaptiveConfiguration

data class ExtraConfig(val extras: JSONObject)

/**
 * targets is untyped and allows nulls, so a reader must check each element's type before using it.
 */
data class ProbeConfig(val targets: List<Any?>, val count: Int, val retries: Int, val intervalMs: Long, val timeoutMs: Long)

data class CellScanConfig(val delayMs: Long, val intervalMs: Long, val scanTimeoutMs: Long)

data class DownloadServer(val url: String, val timeoutMs: Long, val delayMs: Long, val size: TestSize, val maxBytes: Int)

data class UploadServer(
    val url: String,
    val method: String,
    val timeoutMs: Long,
    val threads: Int,
    val delayMs: Long,
    val size: TestSize,
    val maxBytes: Int
)

/**
 * ArrayList keeps both lists mutable. Because data-class equals and hashCode use their contents,
 * changing a list after the config is stored as a map key or set element changes its hash.
 */
data class ThroughputServersConfig(val download: ArrayList<DownloadServer>, val upload: ArrayList<UploadServer>)

data class UdpConfig(
    val servers: ArrayList<Any?>,
    val packetCount: Int,
    val packetSize: Int,
    val timeoutMs: Long,
    val intervalMs: Int,
    val host: String
)

data class IcmpConfig(
    val host: String,
    val servers: List<String>,
    val count: Int,
    val timeoutMs: Long,
    val packetSize: Int,
    val intervalMs: Int,
    val label: String,
    val tracerouteEnabled: Boolean,
    val hopTimeoutMs: Int,
    val tracerouteTimeoutMs: Int,
    val maxHops: Int,
    val testTimeoutMs: Int,
    val probes: Int,
    val startTtl: Int,
    val ipv4Mask: String,
    val ipv6Mask: String,
    val wifiStartTtl: Int,
    val cellularStartTtl: Int,
    val traceResolvedAddress: Boolean,
    val allowDuplicateNodes: Boolean,
    val wifiHopOption: Boolean,
    val cellularHopOption: Boolean
)

data class LocationConfig(val maxAgeMs: Long, val minIntervalMs: Long, val timeoutMs: Long)

data class BackgroundConfig(val maxTasks: Int, val intervalMs: Long, val enabled: Boolean, val minBattery: Int, val maxBattery: Int)

data class FeatureConfig(val features: List<String>)

/**
 * overrides may be null, so readers must handle a missing object as well as an empty one.
 */
data class OverrideConfig(val overrides: JSONObject?)

data class EventConfig(val events: List<String>)

/**
 * emptyList() is read-only, so code that adds events must build its own list rather than add to
 * DEFAULT_EVENTS.
 */
object EventDefaults {
    /** No events are reported by default. */
    @JvmField
    val DEFAULT_EVENTS: List<String> = emptyList()
}
