package app.trigger

import app.config.TriggerChecker
import app.config3.ScheduledTask
import app.trigger.base.Trigger
import task.Task

/**
 * The trigger checker the data sources report to (TriggerDataSource.checkTriggers). On each change
 * it re-reads the watched tasks from the scheduler, and hands back to it each task that has a
 * trigger fed by the changed source (or of its category) and whose triggers have come to hold
 * (not each time they still hold). A stored task is known by its id, another by itself.
 */
class TaskTriggerChecker(
    private val watchedTasks: () -> List<WatchedTask>,
    private val runTask: (ScheduledTask) -> Unit
) : TriggerChecker {

    /** A task waiting for all of its triggers. */
    class WatchedTask(val task: ScheduledTask, val triggers: List<Trigger>)

    override val lock = Any()
    private var tasks: List<WatchedTask> = emptyList()
    private var changedSource: TriggerDataSource? = null
    private val held = HashSet<Any>()

    private fun key(task: ScheduledTask): Any = task.id.takeIf { it != 0L } ?: task

    override fun updateTasks() {
        tasks = watchedTasks()
        held.retainAll(tasks.map { key(it.task) }.toSet())
    }

    override fun checkDataSource(dataSource: TriggerDataSource) {
        changedSource = dataSource
    }

    override fun checkCategory(category: ConnectionTriggerType) {
        val source = changedSource
        for (watched in tasks) {
            val touched = watched.triggers.any { it.dataSource === source || it.dataSource.getCategory() == category }
            if (!touched) continue
            if (!watched.triggers.all { it.evaluate(watched.task) }) held.remove(key(watched.task))
            else if (held.add(key(watched.task))) runTask(watched.task)
        }
    }

    override fun areTriggersMet(task: Task, triggers: List<Any>): Boolean =
        triggers.all { (it as Trigger).evaluate(task) }
}
