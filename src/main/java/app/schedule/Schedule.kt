package app.schedule

/** A task's schedule, under the name the job data imports. */
typealias Schedule = app.config.TaskSchedule
