package app.tasks

/**
 * Told of a speed test's progress by JobManager (SpeedTestJobListener): times are epoch ms, results
 * JSON object text, and the name passed to onResultParsed is the job type's (ThroughputJobType).
 */
abstract class JobListener {
    open fun onTaskStarted(time: Long, taskName: String) {}
    open fun onResultParsed(time: Long, taskName: String, taskResult: String) {}
    open fun onJobComplete(time: Long, jobType: String, result: String) {}
    open fun onJobError(time: Long, jobType: String, error: String) {}
    open fun onUploadJobDone(time: Long, jobType: String, result: String) {}
    open fun onTaskFailed(time: Long, taskName: String) {}
}
