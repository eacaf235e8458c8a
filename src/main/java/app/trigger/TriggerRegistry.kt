package app.trigger

import app.trigger.base.Trigger

class TriggerRegistry
{

    // Keyed by trigger type, so each type holds at most one trigger. A later registration replaces
    // the earlier one.
    private val triggers = mutableMapOf<TriggerType, Trigger>()


    fun register(trigger: Trigger) {
        synchronized(triggers)
        {
            triggers[trigger.triggerType] = trigger
        }
    }

    fun unregister(trigger: Trigger) {
        synchronized(triggers)
        {
            // Removes whatever trigger is held under this type, even if it is a different
            // instance.
            triggers.remove(trigger.triggerType)
        }
    }

    fun isRegistered(trigger: Trigger): Boolean {
        synchronized(triggers) {
            return triggers[trigger.triggerType] != null
        }
    }

    fun getAll (): List<Trigger> {
        synchronized(triggers) {
            // Returns a copy, so callers can iterate it outside the lock.
            return triggers.values.toList()
        }
    }

    /** The SDK locator, set by it (SdkConfigManager reaches the config and mappers through it). */
    lateinit var serviceLocator: locator.ServiceLocator

    /** A task item config as stored in the config JSON's "tasks". */
    fun taskItemToJson(taskItem: app.config.TaskItemConfig): org.json.JSONObject =
        serviceLocator.taskSerializer().toJson(taskItem)

    /** The lock that register, unregister and getAll hold. */
    fun lock(): Any = triggers

    fun clearTriggers() {
        synchronized(triggers) {
            triggers.clear()
        }
    }

    /** Has each registered trigger's data source report its current state to the checker. */
    fun refreshTriggers() {
        getAll().map { it.dataSource }.distinct().forEach { it.refresh() }
    }

    companion object {
        @JvmStatic
        fun registerTriggers(registry: TriggerRegistry, triggers: List<Trigger>) {
            triggers.forEach { registry.register(it) }
        }
    }

}
