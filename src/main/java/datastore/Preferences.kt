package datastore

/** Read-only view of preferences; [MutablePreferences] is the one kind. */
abstract class Preferences {
    abstract fun <T> get(key: PreferencesKey<T>): T?
}
