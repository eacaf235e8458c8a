/*
 * Holds a job's id, name and schedule, which can be copied from a ResultReporter.
 */
package app.jobs

import tasks.Task as ResultReporter
import app.schedule.Schedule

data class JobScheduleData(
    val id: Long,
    val name: String,
    val schedule: Schedule,
) {
    constructor(task: ResultReporter) : this(task.id, task.name, task.schedule)
}
