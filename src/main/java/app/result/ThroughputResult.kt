package app.result

/** The figures of one throughput test (bytes per second; times in epoch ms). */
class ThroughputResult {
    var samples: List<*>? = null
    var errors: List<*>? = null
    var averageThroughput: Double? = null
    var maxThroughput: Double? = null
    var serverAddress: String? = null
    var startTimestamp: Long? = null
    var endTimestamp: Long? = null
    var statusCode: Int? = null
    var sentCount: Long? = null
    var receivedCount: Long? = null
    var networkType: String? = null
    var operator: String? = null
}
