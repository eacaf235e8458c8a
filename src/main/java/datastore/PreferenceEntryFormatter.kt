package datastore

/**
 * Formats a preference entry as an indented `key = value` line.
 */
internal val PreferenceEntryFormatter = { entry: Map.Entry<PreferencesKey<*>, Any> ->
    "  ${entry.key.name} = ${entry.value}"
}
