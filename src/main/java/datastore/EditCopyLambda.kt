package datastore

import java.util.Collections

/**
 * Copies the given preferences into new, unfrozen mutable preferences and applies [block] to the copy.
 */
internal suspend fun editCopy(
    preferences: Preferences,
    block: suspend (MutablePreferences) -> Unit
): MutablePreferences {
    // The map is copied, so edits never touch the source, which may be frozen. The input must be
    // MutablePreferences.
    val prefs = Collections.unmodifiableMap((preferences as MutablePreferences).preferencesMap).toMutableMap()
    return MutablePreferences(prefs, false).apply { block(this) }
}
