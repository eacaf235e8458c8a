package app.testresult

/** The figures of a server-response test (latencies in milliseconds, times as JSON arrays). */
data class ThroughputServerResponseResult(
    val maxLatency: Double = 0.0,
    val minLatency: Double = 0.0,
    val averageLatency: Double = 0.0,
    val medianLatency: Double = 0.0,
    val latencyStdDev: Double = 0.0,
    val jitter: Double = 0.0,
    val packetsSent: Int = 0,
    val packetsLost: Int = 0,
    val packetLossPercent: Double = 0.0,
    val packetsDiscarded: Int = 0,
    val discardedPercent: Double = 0.0,
    val serverAddresses: String = "",
    val packetsOutOfOrder: Int = 0,
    val packetsDuplicated: Int = 0,
    val packetsReceived: Int = 0,
    val status: Int = 0,
    val dnsLookupTime: Int = 0,
    val sentTimes: String? = null,
    val receivedTimes: String? = null,
    val latencies: String? = null
)
