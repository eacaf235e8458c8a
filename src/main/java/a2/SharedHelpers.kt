package a2

import app.crash.CrashReporter
import org.json.JSONException
import org.json.JSONObject

/**
 * Helpers shared across the app: null checks, string joining, the end of a toString, the fallback
 * for a failed serialisation and a video-test event's field list.
 */
object SharedHelpers {
    /** Throws NullPointerException when [value] is null. */
    @JvmStatic
    fun check(value: Any?) {
        if (value == null) throw NullPointerException()
    }

    /** Reports a failed serialisation and gives the empty object that stands in for the result. */
    @JvmStatic
    fun handleSerializationError(crashReporter: CrashReporter, e: JSONException): JSONObject {
        crashReporter.reportException(e)
        return JSONObject()
    }

    /** Joins two strings (the app's string concatenation helper). */
    @JvmStatic
    fun concat(first: String, second: String): String = first + second

    /** Ends a data-class style toString: the builder, then the value, then the closing character. */
    @JvmStatic
    fun build(builder: StringBuilder, value: Int, end: Char): String = builder.append(value).append(end).toString()

    /** A video-test event's field list, starting with the time since the test started. */
    @JvmStatic
    fun createEventList(videoTest: app.videoplayer.VideoTest): java.util.ArrayList<Any> =
        arrayListOf(app.events.Event(videoTest.elapsedMs(), "TEST_TIME_MS"))

    /** Throws a NullPointerException when [value] is null. */
    @JvmStatic
    fun checkValue(value: Any?) = check(value)
}
