package app.config

/**
 * ICMP test settings: the ping (count, payload size in bytes, interval in seconds, label, server or
 * servers to pick from, timeout) and the traceroute that may follow it.
 */
class IcmpTestConfig(
    val echoCount: Int = 5,
    val echoSize: Int = 56,
    val echoInterval: Double = 0.2,
    val testLabel: String = "",
    val server: String? = null,
    val servers: List<*> = emptyList<String>(),
    val pingTimeoutMs: Long = 10000,
    val tracerouteEnabled: Boolean = false,
    val traceResolvedAddress: Boolean = false,
    val allowDuplicateNodes: Boolean = false,
    val wifiHopOption: Boolean? = null,
    val cellularHopOption: Boolean? = null,
    val wifiStartTtl: Int = 1,
    val cellularStartTtl: Int = 1,
    val tracerouteTimeoutMs: Long = 30000,
    val tracerouteMaxTtl: Int = 30,
    val tracerouteProbeCount: Int = 1,
    val tracerouteProbeSize: Int = 56,
    val tracerouteHopTimeoutMs: Long = 1000,
    val tracerouteNetmaskLength: Int = 24
)
