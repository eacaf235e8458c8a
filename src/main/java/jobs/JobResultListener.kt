package jobs

/** Collects the results of one job of a task (the task's jobResultListeners). */
class JobResultListener(val jobType: JobType, val taskName: String) {
    val results: MutableList<Any?> = ArrayList()

    fun onJobResult(result: Any?) {
        synchronized(results) { results.add(result) }
    }
}

/** Makes the result listener of a job (ScheduleTaskCommand's custom tasks). */
class JobResultListenerFactory {
    fun create(jobType: JobType, taskName: String): JobResultListener = JobResultListener(jobType, taskName)
}
