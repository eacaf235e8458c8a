package app.telemetry

import android.os.Bundle
import app.config.IcmpTestConfig
import app.config.ServerResponseTestConfig
import app.icmp.TracerouteHop
import java.net.DatagramSocket
import org.json.JSONArray

/**
 * One UDP server-response exchange, also the monitor the job waits on. Each packet carries its
 * sequence number first; the collector times each echo (nanoseconds, srtest_2 by sequence, 0 when
 * none came) and keeps the order sequences came back in (srtest_3). timeSent holds each send time
 * (nanoseconds, 0 before the first send, negative after a send failure: -1 for an I/O error).
 */
class ServerResponseSocketTest {
    @Volatile var testFinished = false
    @Volatile var timeSent = LongArray(1)
    lateinit var socket: DatagramSocket
    var resultBundle = Bundle()
    var packetCount = 0
    var packetSize = 0
    var timeoutMs = 0
    @Volatile var stopped = false

    fun prepare(count: Int, timeoutMs: Int, size: Int, threadFactory: java.util.concurrent.ThreadFactory) {
        packetCount = count
        packetSize = size
        this.timeoutMs = timeoutMs
        stopped = false
        resultBundle = Bundle()
    }

    fun cleanUp() {
        stopped = true
    }

    /** The collector's figures, then wakes the waiting job. */
    fun finish(rtts: LongArray, order: IntArray, status: Int) {
        synchronized(this) {
            resultBundle.putLongArray("srtest_2", rtts)
            resultBundle.putIntArray("srtest_3", order)
            resultBundle.putInt("srtest_5", status)
            testFinished = true
            (this as java.lang.Object).notifyAll()
        }
    }

    companion object {
        // The ICMP job's ping and traceroute state (also imported as app.icmp.ServerResponseSocketTest).
        @Volatile @JvmStatic var finished = false
        @Volatile @JvmStatic var timedOut = false
        @Volatile @JvmStatic var process: Process? = null

        /** The ping or traceroute ran out of time: the running ping is stopped. */
        @JvmStatic val timeoutRunnable = Runnable {
            timedOut = true
            finished = true
            process?.destroy()
        }

        /**
         * One traceroute probe: ping with the given TTL (probeCount probes of probeSize bytes, one
         * hop timeout each). The node that answered (a "From" line for an expired TTL, or the
         * target's reply) is the hop; null when nothing answered.
         */
        @JvmStatic
        fun traceHop(target: String?, ipv6: Boolean, config: IcmpTestConfig, ttl: Int, hopOption: Boolean?): TracerouteHop? {
            val timeoutSeconds = Math.max(1L, config.tracerouteHopTimeoutMs / 1000)
            val command = "/system/bin/ping${if (ipv6) "6" else ""} -n -c ${config.tracerouteProbeCount} -t $ttl " +
                "-W $timeoutSeconds -s ${config.tracerouteProbeSize} $target"
            val running = Runtime.getRuntime().exec(command)
            process = running
            val output = running.inputStream.bufferedReader().use { it.readText() }
            running.waitFor()
            val from = Regex("(?:From|bytes from) ([0-9a-fA-F.:]+?)[: ]").find(output) ?: return null
            val received = Regex("(\\d+) received").find(output)?.groupValues?.get(1)?.toInt() ?: 0
            return TracerouteHop(from.groupValues[1], ttl, received)
        }
        /**
         * Fills the holder from the exchange. Sent: sends with a time. Received: distinct sequences
         * echoed; an echo later than timeoutMs is discarded, not received. Lost = sent - received -
         * discarded. Out of order: echoes of a sequence below one already seen; duplicated: repeats.
         * Latency figures in milliseconds over received echoes; jitter is the mean absolute
         * difference between the latencies of consecutive sequences received.
         */
        @JvmStatic
        fun computeResults(config: ServerResponseTestConfig, rtts: LongArray, timeSent: LongArray, received: IntArray?, holder: ServerResponseResultHolder) {
            val order = received ?: IntArray(0)
            val sent = timeSent.count { it > 0 }
            val seen = HashSet<Int>()
            var outOfOrder = 0
            var duplicated = 0
            var highest = -1
            for (seq in order) {
                if (!seen.add(seq)) { duplicated++; continue }
                if (seq < highest) outOfOrder++ else highest = seq
            }
            val latencies = ArrayList<Double>()
            var discarded = 0
            for (seq in seen.sorted()) {
                val ms = rtts[seq] / 1_000_000.0
                if (ms > config.timeoutMs) discarded++ else latencies.add(ms)
            }
            holder.packetsSent = sent
            holder.packetsReceived = latencies.size
            holder.packetsDiscarded = discarded
            holder.packetsLost = sent - latencies.size - discarded
            holder.packetLossPercent = if (sent == 0) 0.0 else holder.packetsLost * 100.0 / sent
            holder.discardedPercent = if (sent == 0) 0.0 else discarded * 100.0 / sent
            holder.packetsOutOfOrder = outOfOrder
            holder.packetsDuplicated = duplicated
            holder.success = latencies.isNotEmpty()
            if (latencies.isEmpty()) return
            val sorted = latencies.sorted()
            val mean = latencies.average()
            holder.maxLatency = sorted.last()
            holder.minLatency = sorted.first()
            holder.averageLatency = mean
            holder.medianLatency = if (sorted.size % 2 == 1) sorted[sorted.size / 2] else (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2
            holder.latencyStdDev = Math.sqrt(latencies.sumOf { (it - mean) * (it - mean) } / latencies.size)
            holder.jitter = if (latencies.size < 2) 0.0 else (1 until latencies.size).sumOf { Math.abs(latencies[it] - latencies[it - 1]) } / (latencies.size - 1)
            holder.latencies = JSONArray(latencies).toString()
        }
    }
}
