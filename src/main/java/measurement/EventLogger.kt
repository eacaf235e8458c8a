package measurement

import android.util.Log

/** Handles the response of a result upload (through DispatchHelper.logEvent): a failure is logged. */
open class EventLogger {
    open fun handleResponse(url: String, code: Int, error: Throwable?, response: ByteArray?, headers: Map<*, *>?) {
        if (error != null || code !in 200..299) Log.w("EventLogger", "Result upload to $url failed: $code", error)
    }
}
