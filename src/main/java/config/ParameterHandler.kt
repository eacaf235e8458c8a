package config

import android.util.Log

/** Reads remote-config parameters: the active values first, then the defaults; listeners hear of each active value read. */
open class ParameterHandler(val activeCache: Map<String, String>, val defaultsCache: Map<String, String>) {
    val listeners = ArrayList<(Any?, String) -> Unit>()

    fun notifyListeners(config: Any?, key: String) {
        for (listener in listeners) listener(config, key)
    }

    companion object {
        @JvmStatic
        fun readString(cache: Map<String, String>, key: String): String? = cache[key]

        @JvmStatic
        fun readConfig(cache: Map<String, String>): Any? = cache

        @JvmStatic
        fun logMissingValue(key: String, type: String) {
            Log.w("FirebaseRemoteConfig", "No value of type '$type' exists for parameter key '$key'.")
        }
    }
}
