package crash

import android.util.Log
import io.sentry.Sentry

/** Records exceptions: to the log and to the crash-reporting stand-in (Sentry without a DSN). */
open class CrashReporter {
    fun report(e: Exception, message: String) = reportError(e, message)

    companion object {
        @JvmStatic
        fun recordException(e: Exception, message: String) = reportError(e, message)

        @JvmStatic
        fun reportException(e: Exception) = reportError(e, e.message ?: "")

        @JvmStatic
        fun reportError(t: Throwable, message: String) {
            Log.e("CrashReporter", message, t)
            Sentry.captureException(t)
        }
    }
}
