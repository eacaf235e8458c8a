package app.uploadtest

import android.content.Context
import app.config.ThroughputTestConfig
import app.measure.MeasurementHelper
import app.result.ThroughputResult
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Upload throughput test: config.connections parallel HTTP POSTs of random bytes to config.serverUrl
 * for config.durationMs. Every sampleIntervalMs the bytes sent since the last sample give a
 * throughput sample (bytes per second). At the end the listener gets the average (all bytes over the
 * whole time) and the highest sample, the bytes sent, the bytes the server said it received (its
 * reply to each POST is the count), the last HTTP status and any errors.
 */
class ThroughputUploadTest(
    private val config: ThroughputTestConfig,
    private val trafficStatTagger: MeasurementHelper,
    private val clock: MeasurementHelper,
    private val sampleIntervalMs: Int
) {
    var listener: ThroughputTestListener? = null

    fun start(context: Context) {
        Thread({ run() }, "ThroughputUploadTest").start()
    }

    private fun run() {
        val result = ThroughputResult()
        val sent = AtomicLong()
        val received = AtomicLong()
        val errors = CopyOnWriteArrayList<String>()
        val samples = ArrayList<Double>()
        val start = clock.getTimeMillis()
        val deadline = start + config.durationMs
        result.startTimestamp = start
        result.serverAddress = config.serverUrl
        val workers = (1..Math.max(1, config.connections)).map {
            Thread({ upload(deadline, sent, received, errors, result) }, "upload-$it").apply { start() }
        }
        var last = 0L
        while (workers.any { it.isAlive }) {
            Thread.sleep(sampleIntervalMs.toLong())
            val now = sent.get()
            samples.add((now - last) * 1000.0 / sampleIntervalMs)
            last = now
        }
        val end = clock.getTimeMillis()
        result.endTimestamp = end
        result.sentCount = sent.get()
        result.receivedCount = received.get()
        result.samples = samples
        result.errors = errors.toList()
        result.averageThroughput = sent.get() * 1000.0 / Math.max(1L, end - start)
        result.maxThroughput = samples.maxOrNull() ?: 0.0
        listener?.onTestFinished(result)
    }

    private fun upload(deadline: Long, sent: AtomicLong, received: AtomicLong, errors: MutableList<String>, result: ThroughputResult) {
        trafficStatTagger.tagThreadStats(Thread.currentThread())
        try {
            val connection = URL(config.serverUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setChunkedStreamingMode(CHUNK)
            val chunk = ByteArray(CHUNK).also { java.util.Random().nextBytes(it) }
            connection.outputStream.use { out ->
                while (clock.getTimeMillis() < deadline) {
                    out.write(chunk)
                    sent.addAndGet(CHUNK.toLong())
                }
            }
            result.statusCode = connection.responseCode
            received.addAndGet(connection.inputStream.bufferedReader().use { it.readText() }.trim().toLongOrNull() ?: 0L)
            connection.disconnect()
        } catch (e: Exception) {
            errors.add(e.toString())
        } finally {
            trafficStatTagger.untagThreadStats(Thread.currentThread())
        }
    }

    companion object {
        const val CHUNK = 16384
    }
}
