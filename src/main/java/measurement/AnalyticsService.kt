/*
 * Keeps a single Loggers set created with the service, so every logger() call returns the same
 * instances.
 */
package measurement

import android.util.Log

/** The analytics service's levelled loggers (DispatchHelper.logAtLevel). */
open class AnalyticsService {
    /**
     * Three error and three warning loggers share a priority but are separate instances.
     */
    class Loggers {
        val debug = ConsentLogger(Log.DEBUG)
        val error = ConsentLogger(Log.ERROR)
        val serviceError = ConsentLogger(Log.ERROR)
        val secondaryError = ConsentLogger(Log.ERROR)
        val warning = ConsentLogger(Log.WARN)
        val serviceWarning = ConsentLogger(Log.WARN)
        val secondaryWarning = ConsentLogger(Log.WARN)
        val verbose = ConsentLogger(Log.VERBOSE)
        val info = ConsentLogger(Log.INFO)
    }

    private val loggers = Loggers()

    fun logger(): Loggers = loggers
}
