package app.jobresult

/** The server-response job's reported result: who and when, the test's figures, and the run's events. */
data class ThroughputResultEvent(
    val jobId: Long,
    val device: String,
    val clientVersion: String,
    val time: Long,
    val userId: String?,
    val jobType: String,
    val maxLatency: Double,
    val minLatency: Double,
    val averageLatency: Double,
    val medianLatency: Double,
    val latencyStdDev: Double,
    val jitter: Double,
    val packetsSent: Int,
    val packetsLost: Int,
    val packetLossPercent: Double,
    val packetsDiscarded: Int,
    val discardedPercent: Double,
    val serverAddresses: String,
    val packetsOutOfOrder: Int,
    val packetsDuplicated: Int,
    val packetsReceived: Int,
    val status: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val latencies: String?,
    val events: String
)
