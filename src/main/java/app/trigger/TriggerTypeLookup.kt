/*
 * Looks up a TriggerType by exact, case-sensitive name, giving null instead of throwing when none
 * matches.
 */
package app.trigger

object TriggerTypeLookup {

    fun fromName(name: String) : TriggerType? {
        return TriggerType.values().firstOrNull { it.name == name }
    }

}
