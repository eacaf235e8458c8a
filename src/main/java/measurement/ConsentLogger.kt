/*
 * Writes each message to the Android log at one fixed priority under the tag "Measurement". Each
 * argument is appended after the message with a single space, so a null argument prints as "null".
 */
package measurement

import android.util.Log

/** One level of the analytics service's log (AnalyticsService.logger()). */
class ConsentLogger(private val priority: Int) {
    fun logWithArg(arg: Any?, message: String) = logMessage("$message $arg")

    fun logWithArgs(first: Any?, second: Any?, message: String) = logMessage("$message $first $second")

    fun logWithThreeArgs(message: String, first: Any?, second: Any?, third: Any?) = logMessage("$message $first $second $third")

    fun logMessage(message: String) {
        Log.println(priority, "Measurement", message)
    }
}
