package app.config

import app.trigger.ConnectionTriggerType
import app.trigger.TriggerDataSource
import task.Task

interface TriggerChecker {
    fun areTriggersMet(task: Task, triggers: List<Any>): Boolean

    /** Held while a data source reports a change (TriggerDataSource.checkTriggers). */
    val lock: Any

    /** Re-reads the tasks whose triggers are watched. */
    fun updateTasks()

    /** The data source that changed. */
    fun checkDataSource(dataSource: TriggerDataSource)

    /** Runs the watched tasks of this category whose triggers now all hold. */
    fun checkCategory(category: ConnectionTriggerType)
}
