package app.uploadtest

import android.content.Context
import app.config.ThroughputTestConfig
import app.measure.MeasurementHelper
import app.result.ThroughputResult
import app.background.tasks.TaskRunnable
import network.ProgressSink
import network.Request
import upload.Uploader
import java.util.concurrent.atomic.AtomicLong

/**
 * Upload throughput test: config.connections parallel HTTP POSTs of random bytes to config.serverUrl
 * for config.durationMs, each one TaskRunnable job 18 on its own thread. Every sampleIntervalMs the bytes sent since the last sample give a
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
        val samples = ArrayList<Double>()
        val start = clock.getTimeMillis()
        val deadline = start + config.durationMs
        result.startTimestamp = start
        result.serverAddress = config.serverUrl
        val connections = Math.max(1, config.connections)
        val guard = object : Uploader.ThreadGuard {
            override fun acquire(thread: Thread) = trafficStatTagger.tagThreadStats(thread)
            override fun release(thread: Thread) = trafficStatTagger.untagThreadStats(thread)
        }
        val uploader = Uploader(guard, connections, Uploader.Clock { clock.getTimeMillis() }, deadline, false)
        val request = Request(config.serverUrl, null)
        val progress = ProgressSink { bytes -> sent.addAndGet(bytes) }
        // Each connection is TaskRunnable job 18: the uploader, the request and the progress sink.
        val workers = (1..connections).map {
            Thread(TaskRunnable(uploader, request, progress, 18), "upload-$it").apply { start() }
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
        result.statusCode = uploader.statusCode.takeIf { it != 0 }
        result.sentCount = sent.get()
        result.receivedCount = uploader.received.get()
        result.samples = samples
        result.errors = uploader.errors.toList()
        result.averageThroughput = sent.get() * 1000.0 / Math.max(1L, end - start)
        result.maxThroughput = samples.maxOrNull() ?: 0.0
        listener?.onTestFinished(result)
    }
}
