/*
 * Maps the container's levelled logging onto logcat under a fixed tag, and offers static debug and
 * error writes that take their own tag.
 */
package logging

import android.util.Log
import app.log.AbstractLogger
import app.log.LogLevel

typealias Level = LogLevel

/** The DI container's logger, writing to logcat; the companion serves the static tag/message calls. */
open class Logger(level: LogLevel = LogLevel.INFO) : AbstractLogger(level) {

    override fun emit(level: LogLevel, message: String) {
        // ERROR and above print as errors and WARNING as a warning; any other level prints at
        // info.
        Log.println(if (level >= LogLevel.ERROR) Log.ERROR else if (level == LogLevel.WARNING) Log.WARN else Log.INFO, TAG, message)
    }

    companion object {
        const val TAG = "[Koin]"

        @JvmStatic
        fun log(tag: String, message: String) {
            Log.d(tag, message)
        }

        @JvmStatic
        fun e(tag: String, message: String, e: Throwable?) {
            Log.e(tag, message, e)
        }
    }
}
