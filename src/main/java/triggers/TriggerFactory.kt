package triggers

import app.trigger.base.Trigger

interface TriggerFactory {
    fun create(names: List<String>): List<Trigger>

    /** The triggers of a task's config entries (JobDependencies.buildTask). */
    fun createTriggers(items: List<Any>): List<Trigger> = create(items.map { it.toString() })
}
