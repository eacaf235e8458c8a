package datastore

/** Key of a preference of type [T]; keys are equal by name. */
data class PreferencesKey<T>(val name: String)
