package app.throughput

import android.os.Build
import app.database.statement.EventRecorder
import app.job.Job
import app.jobs.JobIdFactory
import app.measure.MeasurementHelper
import app.network.detector.ContinuousNetworkDetector
import app.network.detector.ServiceStateDetector
import app.network.state.ConnectionRepository
import org.json.JSONArray
import org.json.JSONObject

/**
 * The base of the measurement jobs (ICMP, server response, upload, video): one vocabulary for
 * starting (execute), finishing (finishJob) and stopping (cancel) a job, the run's ids and events,
 * and the reporter its one result goes to.
 */
abstract class BaseJob(
    val jobIdFactory: JobIdFactory,
    val eventRecorder: EventRecorder,
    private val clock: MeasurementHelper,
    val continuousNetworkDetector: ContinuousNetworkDetector,
    val serviceStateDetector: ServiceStateDetector,
    val connectionRepository: ConnectionRepository
) : Job {
    /** Set by JobFactory: the task's configuration. */
    lateinit var config: JobConfig
    var resultReporter: JobResultReporter? = null

    var jobId = 0L
    var taskId = 0L
    var taskName = ""
    var dataEndpoint = ""
    var startTime = 0L
    var finished = false
    var cancelled = false
    /** Set when the network changed during the run; the result's status then says so. */
    var connectionChanged = false
    val isConnectionChanged: Boolean get() = connectionChanged
    var countryCode: String? = null
    var userId: String? = null
    var clientId: String? = null
    var deviceId: String? = null
    val device: String = Build.MODEL ?: ""
    var testId: String = ""
    var sessionId: String = ""
    private val eventList = JSONArray()

    /** The run's events (name and time) as a JSON array. */
    val events: String get() = synchronized(eventList) { eventList.toString() }

    val elapsedTime: Long get() = clock.getTimeMillis() - startTime

    fun getTaskConfig(): JobConfig = config

    fun getJobConfig(): JobConfig = config

    fun getClientVersion(): String = CLIENT_VERSION

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        jobId = jobIdFactory.nextJobId()
        this.taskId = taskId
        this.taskName = taskName
        this.dataEndpoint = dataEndpoint
        startTime = clock.getTimeMillis()
        testId = "$taskId-$jobId"
        sessionId = taskName
        finished = false
        cancelled = false
    }

    /** A progress mark of the run ("START", "STOP"), kept among its events. */
    fun postProgressUpdate(progress: String) {
        synchronized(eventList) { eventList.put(JSONObject().put("name", progress).put("time", clock.getTimeMillis())) }
    }

    fun reportError(e: Exception) {
        synchronized(eventList) { eventList.put(JSONObject().put("name", "ERROR").put("detail", e.toString())) }
    }

    open fun finishJob(taskId: Long, taskName: String) {
        finished = true
    }

    /** The job ended without its result (the failure was reported). */
    open fun failJob(taskId: Long, taskName: String) {
        finished = true
    }

    /** An event of the job's test, with its fields, kept among the run's events. */
    fun sendEvents(name: String, fields: Array<app.events.Event>?) {
        val detail = JSONObject()
        fields?.forEach { detail.put(it.name, it.value) }
        synchronized(eventList) { eventList.put(JSONObject().put("name", name).put("time", clock.getTimeMillis()).put("detail", detail)) }
    }

    /** The video's first frame was shown. */
    fun markFirstFrame() {
        postProgressUpdate("FIRST_FRAME")
    }

    override fun cancel(taskId: Long, taskName: String) {
        cancelled = true
    }

    companion object {
        const val CLIENT_VERSION = "87.5.0"
    }
}
