package app.measure

/** The figures of one ICMP test (ping RTTs in ms; -32768 marks an unknown value) and its traceroute. */
data class IcmpTestResult(
    val echoCount: Int = 0,
    val echoSize: Int = 0,
    val echoInterval: Double = 0.0,
    val testLabel: String = "",
    val status: Int = 0,
    val serverAddresses: String = "",
    val maxRtt: Double? = null,
    val minRtt: Double? = null,
    val avgRtt: Double? = null,
    val packetsSent: Int? = null,
    val packetsLost: Int? = null,
    val packetLossPercent: Double? = null,
    val packetSize: Int? = null,
    val tracerouteStatus: Int? = null,
    val tracerouteHops: String? = null,
    val tracerouteTtl: Int? = null,
    val tracerouteProbeCount: Int = 0,
    val tracerouteProbeSize: Int = 0,
    val tracerouteMaxTtl: Int = 0,
    val tracerouteHopTimeoutMs: Long = 0,
    val tracerouteNetmaskLength: Int = 0
)
