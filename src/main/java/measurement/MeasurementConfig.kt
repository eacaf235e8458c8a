package measurement

/** The measurement service's flags; a flag is off unless enabled. */
class MeasurementConfig {
    val enabledFlags: MutableSet<String> = HashSet()

    /** [appId] null asks for the flag as set for every app. */
    fun isFlagEnabled(appId: String?, flag: String): Boolean = flag in enabledFlags
}
