package app.jobs

import app.config3.ResultReporter
import app.schedule.Schedule

data class JobScheduleData(
    val id: Long,
    val name: String,
    val schedule: Schedule,
) {
    /**
     * Copies only id, name and schedule from the reporter.
     */
    constructor(task: ResultReporter) : this(task.id, task.name, task.schedule)
}
