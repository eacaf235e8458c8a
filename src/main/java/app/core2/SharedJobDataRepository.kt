package app.core2

import job.TaskResultInput

/** Data the jobs of a task share; handed to each task (e1_2.b). */
open class SharedJobDataRepository {
    /** The sub-job results stored per task id (lock the map to use it). */
    val newJobResultStore: MutableMap<Long, List<TaskResultInput>> = HashMap()
}
