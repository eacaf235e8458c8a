package app.util

object MapUtils {
    /** Puts the value only when it is not null, so a missing value leaves the key out. */
    @JvmStatic
    fun putIfNotNull(map: HashMap<String, Any?>, key: String, value: Any?) {
        if (value != null) map[key] = value
    }
}
