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

}
