package jobs

import app.factory.JobFactory
import app.job.Job

/**
 * Makes the job of a custom task (ScheduleTaskCommand): the job of that name from the one
 * [JobFactory], which reports its result like a configured task's job.
 */
class JobResultListenerFactory(private val jobFactory: JobFactory) {
    fun create(jobType: JobType, taskName: String): Job? = jobFactory.createJob(jobType.name, taskName)
}
