/*
 * Stores preferences in a map keyed by preference key, with a frozen flag that makes every later
 * set call throw IllegalStateException. Reads cast the stored value to the key's type, and
 * equality, hashing and printing all go through the map.
 */
package datastore

import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Modifiable preferences.
 */
internal class MutablePreferences(
    internal val preferencesMap: MutableMap<PreferencesKey<*>, Any>,
    isFrozen: Boolean
) : Preferences() {

    constructor(isFrozen: Boolean) : this(LinkedHashMap(), isFrozen)

    internal val frozen = AtomicBoolean(isFrozen)

    override fun <T> get(key: PreferencesKey<T>): T? =
        preferencesMap[key] as T?

    fun checkNotFrozen() {
        check(!frozen.get()) { "Do mutate preferences once returned to DataStore." }
    }

    operator fun set(key: PreferencesKey<*>, value: Any?) {
        checkNotFrozen()
        // A null value removes the key. A set is stored as an unmodifiable copy, so later changes
        // to the caller's set don't show up here.
        when (value) {
            null -> preferencesMap.remove(key)
            is Set<*> -> preferencesMap[key] = Collections.unmodifiableSet(value.toSet())
            else -> preferencesMap[key] = value
        }
    }

    override fun equals(other: Any?) = preferencesMap == (other as? MutablePreferences)?.preferencesMap
    override fun hashCode() = preferencesMap.hashCode()
    override fun toString() =
        preferencesMap.entries.joinToString(separator = ",\n", prefix = "{\n", postfix = "\n}", transform = PreferenceEntryFormatter)

}
