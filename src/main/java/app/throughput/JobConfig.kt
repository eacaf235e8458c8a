package app.throughput

import app.config.ConfigHelper
import app.config.IcmpTestConfig
import app.config.SdkConfig
import app.config.ServerLocation
import app.config.ServerResponseTestConfig
import app.config.ThroughputTestConfig
import app.config.UdpConfig

/** The configuration of the task a job runs in: its tests' settings. */
class JobConfig @JvmOverloads constructor(val testConfig: JobTestConfig, val mVideoTest: VideoTestSettings = VideoTestSettings()) {
    /**
     * The jobs' settings from the SDK config's sections: ICMP from icmp, server response and the UDP
     * test from udp, upload from the first upload server (its timeout is the test's length), video from video.
     */
    constructor(config: SdkConfig) : this(
        JobTestConfig(
            config.icmp.let {
                IcmpTestConfig(
                    echoCount = it.count, echoSize = it.packetSize, echoInterval = it.intervalMs / 1000.0, testLabel = it.label,
                    server = it.host, servers = it.servers, pingTimeoutMs = it.timeoutMs, tracerouteEnabled = it.tracerouteEnabled,
                    traceResolvedAddress = it.traceResolvedAddress, allowDuplicateNodes = it.allowDuplicateNodes,
                    wifiHopOption = it.wifiHopOption, cellularHopOption = it.cellularHopOption, wifiStartTtl = it.wifiStartTtl,
                    cellularStartTtl = it.cellularStartTtl, tracerouteTimeoutMs = it.tracerouteTimeoutMs.toLong(),
                    tracerouteMaxTtl = it.maxHops, tracerouteProbeCount = it.probes, tracerouteProbeSize = it.packetSize,
                    tracerouteHopTimeoutMs = it.hopTimeoutMs.toLong()
                )
            },
            config.udp.let {
                ServerResponseTestConfig(ArrayList(it.servers.filterIsInstance<ServerLocation>()), it.host, it.packetCount,
                    it.packetSize, it.intervalMs, it.timeoutMs.toInt())
            },
            config.throughputServers.upload[0].let { ThroughputTestConfig(it.url, it.timeoutMs, it.threads) },
            config.udp
        ),
        VideoTestSettings(config.video)
    )
}

/** The task's video test settings. */
class VideoTestSettings(val mVideoConfig: app.config.VideoConfig = app.config.VideoConfig())

class JobTestConfig @JvmOverloads constructor(
    val icmpTestConfig: IcmpTestConfig = IcmpTestConfig(),
    val serverResponseTestConfig: ServerResponseTestConfig = ServerResponseTestConfig(),
    val throughputTestConfig: ThroughputTestConfig = ThroughputTestConfig(),
    val udpConfig: UdpConfig = ConfigHelper.defaultConfig().udp
)
