/*
 * createJob maps the string form of a job name to a new job. Most kinds are BaseJob subclasses
 * that then get the task's config and a TaskResultReporter wrapping the factory's reporter. The
 * assistant job instead returns early with the unwrapped reporter and no config. One
 * SharedJobDataRepository per factory goes to every VIDEO job it makes, and apiSecret is called
 * again for each VIDEO job, so a secret that becomes available later is picked up.
 */
package app.factory

import android.app.Application
import app.database.statement.EventRecorder
import app.job.Job
import app.jobs.JobIdFactory
import app.measure.MeasurementHelper
import app.network.detector.ContinuousNetworkDetector
import app.network.detector.ServiceStateDetector
import app.network.state.ConnectionRepository
import app.network.state.LocationRepository
import app.throughput.BaseJob
import app.throughput.IcmpTestJob
import app.throughput.JobConfig
import app.throughput.JobResultReporter
import app.throughput.TaskResultReporter
import app.throughput.ThroughputServerResponseJob
import app.throughput.ThroughputUploadJob
import app.video.SourceDependencies
import assistant.AssistantJobResult
import assistant.ConnectivityAssistantJob
import io.sentry.hints.LambdaMapper
import org.json.JSONObject
import app.throughput.VideoTestJob
import androidx.fragment.app.PlatformUtils
import app.config.ApiSecret
import app.connection.ConnectionDetailsFetcher
import app.core2.SharedJobDataRepository
import app.device.DeviceSdk
import app.location.request.VideoMeasurementResultMapper
import app.mediasource.HttpDataSourceFactoryProvider
import app.telemetry.DispatchHelper
import app.udp.ThroughputUdpJob
import com.google.android.exoplayer2.JobDependencies

/**
 * Makes a task's jobs from their names (JobDependencies.b): each job gets the shared helpers (testFactory is the
 * job-dependency JobDependencies), its task's configuration (by task name), the reporter its result goes to
 * (with the job's task) and, for VIDEO, the api secret. A name it does not know gives null, and the
 * task drops it.
 */
class JobFactory @JvmOverloads constructor(
    private val context: Application,
    private val testFactory: JobDependencies,
    private val dateTimeRepository: MeasurementHelper,
    private val jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val locationRepository: LocationRepository,
    private val connectionRepository: ConnectionRepository,
    private val taskConfigs: (String) -> JobConfig,
    private val resultReporter: JobResultReporter?,
    private val apiSecret: () -> ApiSecret? = { null }
) {
    /** What the video jobs of this factory's tasks share (the media host and IP each saw). */
    private val sharedJobDataRepository = SharedJobDataRepository()

    // Only jobName's toString is compared, so an enum constant or the string "VIDEO" both select
    // the video job.
    fun createJob(jobName: Any, taskName: String): Job? {
        // Branches that return from inside the when skip the config and reporter steps below.
        val job: BaseJob = when (jobName.toString()) {
            "THROUGHPUT_SERVER_RESPONSE" -> ThroughputServerResponseJob(context, testFactory, dateTimeRepository, jobIdFactory,
                eventRecorder, continuousNetworkDetector, serviceStateDetector, locationRepository, connectionRepository)
            "THROUGHPUT_ICMP" -> IcmpTestJob(context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder,
                continuousNetworkDetector, serviceStateDetector, connectionRepository)
            "THROUGHPUT_UPLOAD" -> ThroughputUploadJob(context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder,
                continuousNetworkDetector, serviceStateDetector, connectionRepository)
            // The assistant gets the shared HTTP/stores holder (JobDependencies.d) and broadcasts its result's JSON.
            "CONNECTIVITY_ASSISTANT" -> return ConnectivityAssistantJob(testFactory.d as SourceDependencies, dateTimeRepository, context,
                LambdaMapper { JSONObject().apply { (it as AssistantJobResult).writeJson(this) } }, jobIdFactory).also { it.resultReporter = resultReporter }
            "VIDEO" -> {
                // Each VIDEO job gets a fresh MeasurementHelper and DispatchHelper; each instance
                // is passed twice in the argument list.
                val contextHelper = MeasurementHelper(context)
                val dispatchHelper = DispatchHelper(PlatformUtils())
                // The arguments are positional and must follow VideoTestJob's constructor order;
                // jobIdFactory and dateTimeRepository also appear more than once.
                VideoTestJob(testFactory, VideoMeasurementResultMapper(), dateTimeRepository, sharedJobDataRepository,
                    jobIdFactory, DeviceSdk(), null, PlatformUtils(), ConnectionDetailsFetcher(dateTimeRepository), dispatchHelper,
                    HttpDataSourceFactoryProvider(), jobIdFactory, contextHelper, apiSecret(), dispatchHelper,
                    dateTimeRepository, contextHelper, serviceStateDetector, eventRecorder, continuousNetworkDetector,
                    connectionRepository)
            }
            "THROUGHPUT_UDP" -> ThroughputUdpJob(dateTimeRepository, jobIdFactory, eventRecorder, continuousNetworkDetector,
                serviceStateDetector, connectionRepository)
            else -> return null
        }
        // taskConfigs is called on every creation, so each job takes whatever configuration the
        // function returns for its task name at that moment.
        job.config = taskConfigs(taskName)
        // With no factory reporter the job's reporter is null; otherwise each job gets its own
        // TaskResultReporter pairing it with the shared reporter.
        job.resultReporter = resultReporter?.let { TaskResultReporter(job, it) }
        // The BaseJob is handed back as a Job for the task to run.
        return job
    }
}
