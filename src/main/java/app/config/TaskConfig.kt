/*
 * Wraps the cross-task delay triggers; an omitted list defaults to empty.
 */
package app.config

data class TaskConfig(
    val crossTaskDelays: List<TriggerConfig> = emptyList()
)
