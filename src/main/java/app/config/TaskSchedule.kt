package app.config

/**
 * When a task runs: first after [initialDelayMs], then every [repeatPeriodMs] while runs remain
 * ([repeatCount] 0 = no limit). [persist] tasks are kept as they are when a config is applied.
 * [lastRunTime] is when it last ran (0 = never), which the trigger-rule gate reads.
 */
data class TaskSchedule @JvmOverloads constructor(
    val initialDelayMs: Long = 0L,
    val repeatPeriodMs: Long = 0L,
    val repeatCount: Int = 1,
    val persist: Boolean = false,
    override val lastRunTime: Long = 0L
) : task.Task.Schedule
