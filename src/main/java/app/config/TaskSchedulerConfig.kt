/*
 * Top-level scheduler settings: shared cross-task delays, the per-task configs, and a telephony
 * call-state flag.
 */
package app.config

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<TaskItemConfig>,
    val useTelephonyCallState: Boolean
)
