package app.telemetry

import org.json.JSONArray

/** The figures of one server-response exchange (latencies in milliseconds). */
class ServerResponseResultHolder(val packetCount: Int, val packetSize: Int, val packetDelay: Int, val serverName: String, var status: Int) {
    var dnsLookupTime = 0
    var serverIp: String? = null
    var success = false
    var maxLatency = 0.0
    var minLatency = 0.0
    var averageLatency = 0.0
    var medianLatency = 0.0
    var latencyStdDev = 0.0
    var jitter = 0.0
    var packetsSent = 0
    var packetsLost = 0
    var packetLossPercent = 0.0
    var packetsDiscarded = 0
    var discardedPercent = 0.0
    var packetsOutOfOrder = 0
    var packetsDuplicated = 0
    var packetsReceived = 0
    var sentTimes: String? = null
    var receivedTimes: String? = null
    var latencies: String? = null

    /** Send times and each echo's round trip (nanoseconds) as JSON arrays; the order echoes came in. */
    fun setTimings(timeSent: LongArray, rtts: LongArray, order: IntArray?) {
        sentTimes = JSONArray(timeSent.toList()).toString()
        receivedTimes = JSONArray((order ?: IntArray(0)).map { timeSent[it] + rtts[it] }).toString()
    }
}
