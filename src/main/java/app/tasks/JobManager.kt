/*
 * runSpeedTest drives the three private job methods in a fixed order on the calling thread, which
 * blocks until every network call has returned. Each job builds a JSONObject that is turned into
 * text for the listener. download captures HttpDownloader's callback into local variables, and
 * upload waits on a latch until ThroughputUploadTest reports. The shared speed helper turns a byte
 * count and a duration into the reported figures.
 */
package app.tasks

import android.content.Context
import app.config.ThroughputTestConfig
import app.connection.ByteResult
import app.connection.ConnectionEventListener
import app.measure.MeasurementHelper
import app.network.HttpDownloader
import app.result.ThroughputResult
import app.throughput.ThroughputJobType
import app.uploadtest.ThroughputTestListener
import app.uploadtest.ThroughputUploadTest
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject
import util.DownloadOutcome

/**
 * Runs the speed test's jobs against the speed-test server at serverUrl, in order: latency (pingCount
 * timed HTTP requests to /latency; the lowest is the latency), download (downloadBytes from
 * /download) and upload (to /upload for uploadMs). Each job's result goes to the listener as JSON:
 * latency {"latency": ms, "samples": [ms...]}; download and upload {"speed": bits per second,
 * "duration": ms, "bytes": n}. A failing job ends the task (onJobError, onTaskFailed).
 */
class JobManager(
    private val context: Context,
    private val measurementHelper: MeasurementHelper,
    private val serverUrl: String,
    private val pingCount: Int = 5,
    private val downloadBytes: Long = 10_000_000,
    private val uploadMs: Long = 3000
) {
    fun runSpeedTest(taskName: String, listener: JobListener) {
        listener.onTaskStarted(measurementHelper.getTimeMillis(), taskName)
        // A failure in the latency job means download and upload never run.
        for (type in listOf(ThroughputJobType.LATENCY, ThroughputJobType.DOWNLOAD_SPEED, ThroughputJobType.UPLOAD_SPEED)) {
            val result = try {
                when (type) {
                    ThroughputJobType.LATENCY -> latency()
                    ThroughputJobType.DOWNLOAD_SPEED -> download()
                    else -> upload()
                }
            } catch (e: Exception) {
                // Any exception, including the check failures below, ends the whole task after a
                // single onJobError that names the failed job type.
                listener.onJobError(measurementHelper.getTimeMillis(), type.name, e.toString())
                listener.onTaskFailed(measurementHelper.getTimeMillis(), taskName)
                return
            }.toString()
            // The same timestamp goes to both callbacks.
            val time = measurementHelper.getTimeMillis()
            listener.onResultParsed(time, type.name, result)
            listener.onJobComplete(time, type.name, result)
            // Only the upload job also triggers onUploadJobDone.
            if (type == ThroughputJobType.UPLOAD_SPEED) listener.onUploadJobDone(time, type.name, result)
        }
    }

    private fun latency(): JSONObject {
        // Each sample covers connecting, waiting for the status and closing the stream, in ms.
        // Samples 42.1, 38.7, 40.0, 39.5 and 41.2 give a latency of 38.7. A pingCount of 0 gives a
        // null minimum, which leaves the latency key out.
        val samples = (1..pingCount).map {
            val start = System.nanoTime()
            val connection = URL("$serverUrl/latency").openConnection() as HttpURLConnection
            // A status other than 200 throws IllegalStateException, which fails the latency job.
            check(connection.responseCode == 200) { "latency: HTTP ${connection.responseCode}" }
            connection.inputStream.close()
            connection.disconnect()
            (System.nanoTime() - start) / 1_000_000.0
        }
        return JSONObject().put("latency", samples.minOrNull()).put("samples", JSONArray(samples))
    }

    private fun download(): JSONObject {
        var body: ByteArray? = null
        var failure: DownloadOutcome? = null
        val downloader = HttpDownloader(measurementHelper)
        downloader.listener = object : ConnectionEventListener {
            override fun onProgress(bytesRead: Int) {}
            override fun onResult(outcome: DownloadOutcome) {
                // body is read as soon as download returns, so only an outcome delivered before
                // that return counts; any non-byte outcome is kept as the failure for the error
                // message.
                if (outcome is ByteResult) body = outcome.bytes else failure = outcome
            }
        }
        // The timing wraps only the download call itself.
        val start = System.nanoTime()
        downloader.download("$serverUrl/download?bytes=$downloadBytes", HashMap(), 0)
        val ms = (System.nanoTime() - start) / 1_000_000.0
        // Without a byte result the job fails, and the stored outcome goes into the message.
        val bytes = body?.size ?: throw IllegalStateException("download failed: $failure")
        return speed(bytes.toLong(), ms)
    }

    private fun upload(): JSONObject {
        val done = CountDownLatch(1)
        var result = ThroughputResult()
        val test = ThroughputUploadTest(ThroughputTestConfig("$serverUrl/upload", uploadMs, 1), measurementHelper, measurementHelper, 25)
        test.listener = object : ThroughputTestListener {
            override fun onTestFinished(testResult: ThroughputResult) {
                result = testResult
                done.countDown()
            }
        }
        test.start(context)
        // await has no timeout, so the thread waits until onTestFinished runs.
        done.await()
        // A null or empty errors value counts as success.
        check(result.errors.isNullOrEmpty()) { "upload failed: ${result.errors}" }
        // A missing sentCount or timestamp counts as 0, so an empty result yields 0 bytes over 0
        // ms.
        return speed(result.sentCount ?: 0L, ((result.endTimestamp ?: 0L) - (result.startTimestamp ?: 0L)).toDouble())
    }

    /**
     * Bytes times 8 per second: 10,000,000 bytes in 2000 ms gives 10,000,000 × 8 × 1000 / 2000 =
     * 40,000,000. A duration under 1 ms is treated as 1 ms, so nothing divides by zero.
     */
    private fun speed(bytes: Long, ms: Double): JSONObject =
        JSONObject().put("speed", bytes * 8 * 1000.0 / Math.max(ms, 1.0)).put("duration", ms).put("bytes", bytes)
}
