package app.core2

import job.TaskResultInput

/** Data the jobs of a task share; handed to each task (JobDependencies.buildTask). */
open class SharedJobDataRepository {
    /** The sub-job results stored per task id (lock the map to use it). */
    val newJobResultStore: MutableMap<Long, List<TaskResultInput>> = HashMap()
    /** Media host and IP the video job saw, by the job's start time. */
    val hashes: MutableMap<Long, String> = java.util.concurrent.ConcurrentHashMap()
    val tokens: MutableMap<Long, String> = java.util.concurrent.ConcurrentHashMap()

    fun setHash(startTime: Long, hash: String) {
        hashes[startTime] = hash
    }

    fun setToken(startTime: Long, token: String) {
        tokens[startTime] = token
    }
}
