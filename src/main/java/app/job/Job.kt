package app.job

/** One job of a task, as the task runs it (JobFactory makes them from the task's job names). */
interface Job {
    val jobType: String
    val jobName: String

    /** Runs the job for the task; the result goes to the job's reporter. */
    fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean)

    /** The task stops the job. */
    fun cancel(taskId: Long, taskName: String)
}
