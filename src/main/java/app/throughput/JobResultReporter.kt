package app.throughput

import job.TaskResultInput

/** Where a measurement job hands its one result (and the name of a failure). */
interface JobResultReporter {
    fun onJobComplete(jobType: String, result: Any)

    /** The assistant's name for onJobComplete. */
    fun report(jobType: String, result: Any) = onJobComplete(jobType, result)
    /** The video job's names: its result, or the name of its failure. */
    fun onResult(jobType: String, result: Any) = onJobComplete(jobType, result)

    fun onFailure(jobType: String, failure: String) = onJobComplete(jobType, failure)
}

/** A job's result that is no TaskResultInput, or the name of its failure, with the task run that made it. */
class TaskJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val result: Any
) : TaskResultInput()

/** Hands [job]'s results on to [reporter], each with the job's run and task (JobFactory gives each job one). */
class TaskResultReporter(private val job: BaseJob, private val reporter: JobResultReporter) : JobResultReporter {
    override fun onJobComplete(jobType: String, result: Any) = reporter.onJobComplete(jobType, result as? TaskResultInput
        ?: TaskJobResult(job.jobId, job.taskId, job.taskName, jobType, job.dataEndpoint, System.currentTimeMillis(), result))
}
