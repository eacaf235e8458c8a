/*
 * Runs a throughput upload test as a blocking job and turns its outcome into an upload result for
 * the reporter. execute starts the test with this job as its listener, then waits on the latch
 * until onTestFinished stores the result and releases it. After the wait it finishes the job
 * through the base class and builds a result that merges the test figures with the base job's
 * identifiers and event history.
 */
package app.throughput

import android.app.Application
import app.common.AndroidUtils
import app.connection.ConnectionRepository
import app.event.EventRecorder
import app.job.JobIdFactory
import app.logging.AppLogger
import app.measure.MeasurementHelper
import app.network.ContinuousNetworkDetector
import app.network.ServiceStateDetector
import app.result.ThroughputResult
import app.state.UploadJobResult
import app.status.ServerResponseStatus
import app.uploadtest.ThroughputTestListener
import app.uploadtest.ThroughputUploadTest
import com.google.android.exoplayer2.JobDependencies
import java.util.concurrent.CountDownLatch

class ThroughputUploadJob(
    private val context: Application,
    private val dependencies: JobDependencies,
    private val dateTimeRepository: MeasurementHelper,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) : BaseJob(
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository
), ThroughputTestListener {
    override val jobType: String = "THROUGHPUT_UPLOAD"
    override val jobName: String = "ThroughputUploadJob"

    /**
     * Created once per job with a count of 1 and counted down when the test reports its result
     * (onTestFinished). After it reaches zero, later awaits on this instance return at once.
     */
    private val latch = CountDownLatch(1)

    /**
     * Set to an empty result at the start of each execute and replaced by onTestFinished;
     * buildResult reads whatever it holds once the latch opens.
     */
    lateinit var throughputUploadTestResult: ThroughputResult

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution)

        throughputUploadTestResult = ThroughputResult()

        val taskConfig = config.testConfig.throughputTestConfig

        // Both dependencies are cast to MeasurementHelper, so an object of another type throws
        // ClassCastException here, before the test starts.
        val uploadTest = ThroughputUploadTest(
            taskConfig,
            dependencies.i as MeasurementHelper,
            dependencies.m as MeasurementHelper,
            25
        )
        // The listener is set before start, so a result reported during start still reaches
        // onTestFinished and releases the wait below.
        uploadTest.listener = this
        uploadTest.start(context)
        // Blocks the calling thread until the test has reported its result.
        latch.await()

        super.finishJob(taskId, taskName)

        AppLogger.log()

        val result = buildResult(throughputUploadTestResult, events)
        resultReporter?.onJobComplete(jobType, result)
    }

    override fun cancel(taskId: Long, taskName: String) {
        super.cancel(taskId, taskName)
    }

    /**
     * This may run on the test's own thread; the result is stored before countDown, and the latch
     * makes that write visible to execute once await returns.
     */
    override fun onTestFinished(result: ThroughputResult) {
        throughputUploadTestResult = result
        latch.countDown()
    }

    /**
     * Samples and errors are turned into JSON only when present and stay null otherwise; when the
     * base job flagged a connection change, the response status is replaced by the
     * CONNECTION_CHANGED value, so a test status code such as a success is dropped.
     */
    fun buildResult(result: ThroughputResult, eventHistory: String): UploadJobResult {
        AppLogger.log()
        val measurementsJson = result.samples?.let { AndroidUtils.listToJson(it) }
        val errorsJson = result.errors?.let { AndroidUtils.listToJson(it) }
        AppLogger.log()
        AppLogger.log()

        return UploadJobResult(
            testId = testId,
            clientId = clientId,
            sessionId = sessionId,
            timestamp = System.currentTimeMillis(),
            deviceId = deviceId,
            testType = jobType,
            aggAverageThroughput = result.averageThroughput,
            aggMaxThroughput = result.maxThroughput,
            serverAddress = result.serverAddress,
            testStartTime = result.startTimestamp,
            testEndTime = result.endTimestamp,
            responseStatus = if (isConnectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else result.statusCode,
            sentCount = result.sentCount,
            receivedCount = result.receivedCount,
            networkType = result.networkType,
            networkProvider = result.operator,
            measurements = measurementsJson,
            errors = errorsJson,
            testReason = eventHistory
        )
    }
}
