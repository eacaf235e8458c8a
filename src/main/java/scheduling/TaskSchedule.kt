package scheduling

/** A task's schedule, under the name the commands import. */
typealias TaskSchedule = app.config.TaskSchedule
