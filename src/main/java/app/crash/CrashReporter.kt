package app.crash

import android.util.Log

/**
 * The app's crash reporter (also imported as u9.CrashReporter and reporting.CrashReporter). There is
 * no crash-reporting service here, so reports go to the log.
 */
open class CrashReporter {

    open fun report(message: String) {
        Log.e(TAG, message)
    }

    open fun reportException(e: Exception) {
        Log.e(TAG, e.toString(), e)
    }

    open fun reportExceptionWithMessage(e: Exception, message: String) {
        Log.e(TAG, message, e)
    }

    companion object {
        const val TAG = "CrashReporter"
    }
}
