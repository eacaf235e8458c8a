package app.schedule

/** A task's schedule, as the schedule mapper makes it from the task's config. */
open class Schedule
