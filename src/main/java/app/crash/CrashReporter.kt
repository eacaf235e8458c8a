package app.crash

import android.util.Log

/**
 * The app's crash reporter (also imported as crash.CrashReporter). There is no crash-reporting
 * service here, so reports go to the log.
 */
open class CrashReporter {

    open fun report(message: String) {
        Log.e(TAG, message)
    }

    fun report(e: Exception, message: String) = reportExceptionWithMessage(e, message)

    open fun reportException(e: Exception) {
        Log.e(TAG, e.toString(), e)
    }

    open fun reportExceptionWithMessage(e: Exception, message: String) {
        Log.e(TAG, message, e)
    }

    companion object {
        const val TAG = "CrashReporter"

        @JvmStatic
        fun recordException(e: Exception, message: String) = reportError(e, message)

        fun reportException(e: Exception) = reportError(e, e.toString())

        /** Kotlin callers' static form (UdpSendJob). */
        fun report(e: Exception, message: String) = reportError(e, message)

        @JvmStatic
        fun reportError(throwable: Throwable, message: String) {
            Log.e(TAG, message, throwable)
        }
    }
}
