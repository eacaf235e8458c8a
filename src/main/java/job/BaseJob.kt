package job

import app.job.Job
import app.throughput.JobResultReporter

/**
 * The base of the jobs that run as performJob (the connectivity assistant): the task runs it through
 * execute, it takes a job id per result, and reports to [resultReporter].
 */
abstract class BaseJob(private val jobIdFactory: jobid.JobIdFactory) : Job {
    var resultReporter: JobResultReporter? = null
    var finished = false

    override val jobName: String get() = jobType

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) =
        performJob(taskId, taskName, dataEndpoint, isManualExecution)

    open fun performJob(taskId: Long, taskName: String, dataEndpoint: String, isZeroDelayTask: Boolean) {
        finished = false
    }

    open fun onJobFinished(taskId: Long, taskName: String) {
        finished = true
    }

    override fun cancel(taskId: Long, taskName: String) {
    }

    fun nextJobId(): Long = jobIdFactory.nextJobId()
}
