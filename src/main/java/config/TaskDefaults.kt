package config

import app.config.TaskItemConfig
import app.config.TaskSchedule

/** The tasks every config has: a received config's tasks are completed with these (by name). */
object TaskDefaults {
    /** "core": the SDK's daily task. */
    @JvmStatic
    val defaultTasks: List<TaskItemConfig> = listOf(
        TaskItemConfig("core", "", TaskSchedule(0L, 24 * 3_600_000L, 0), emptyList(), emptyList(), emptyList())
    )
}
