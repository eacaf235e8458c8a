package measurement

import android.util.Log

/** The measurement service's log, one writer per level. */
class LogSink {
    /** One level of the log. */
    class Level(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, TAG, message)
        }

        fun logPair(value: Any?, message: String) = log("$message: $value")

        fun logTriple(first: Any?, second: Any?, message: String) = log("$message: $first, $second")
    }

    @JvmField val errorLog = Level(Log.ERROR)
    @JvmField val warnLog = Level(Log.WARN)
    @JvmField val infoLog = Level(Log.INFO)
    @JvmField val debugLog = Level(Log.DEBUG)
    @JvmField val verboseLog = Level(Log.VERBOSE)

    companion object {
        const val TAG = "Measurement"

        /** An app id as written in log lines. */
        @JvmStatic
        fun keyFor(appId: String?): Any? = appId
    }
}
