// Stand-in for the remote-config client's value reader (Firebase is not served).
package storage

import android.util.Log
import org.json.JSONObject
import java.util.regex.Pattern

/** Reads values from the activated and default caches. */
class ConfigValueReader(val activatedCache: ConfigCache, val defaultsCache: ConfigCache) {
    val listeners = ArrayList<(String, JSONObject) -> Unit>()

    /**
     * Runs each listener at once on the calling thread, whereas Firebase's handler passes each
     * listener call to an executor.
     */
    fun notifyListeners(configs: JSONObject?, key: String) {
        if (configs != null) listeners.forEach { it(key, configs) }
    }

    companion object {
        @JvmField
        val TRUE_PATTERN: Pattern = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE)

        @JvmField
        val FALSE_PATTERN: Pattern = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE)

        @JvmStatic
        fun getConfigs(cache: ConfigCache): JSONObject? = cache.container?.configs

        @JvmStatic
        fun getString(cache: ConfigCache, key: String): String? {
            val configs = getConfigs(cache) ?: return null
            return if (configs.has(key)) configs.optString(key) else null
        }

        @JvmStatic
        fun logMissingValue(key: String, type: String) {
            Log.w("FirebaseRemoteConfig", "No value of type '$type' exists for parameter key '$key'.")
        }
    }
}
