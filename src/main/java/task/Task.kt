package task

/** What the trigger-rule gate reads of a task. */
interface Task : app.config3.ScheduledTask {
    override val name: String
    val isIntensive: Boolean
    val ruleKeys: List<String>
    val schedule: Schedule
    fun taskName(): String = name

    interface Schedule {
        val lastRunTime: Long
    }
}
