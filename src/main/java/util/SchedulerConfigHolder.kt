package util

import app.core2.ActiveConfig

/**
 * Merged holder: as the scheduler-config JSON mapper, [first] is the task-item mapper and [second]
 * the task-config mapper; as the feature toggler, it tells its listeners of each applied config.
 */
class SchedulerConfigHolder @JvmOverloads constructor(val first: Any? = null, val second: Any? = null) {
    val listeners: MutableList<(ActiveConfig) -> Unit> = ArrayList()

    fun onConfigChanged(config: ActiveConfig) {
        synchronized(listeners) { listeners.toList() }.forEach { it(config) }
    }
}
