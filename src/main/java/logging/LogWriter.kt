/*
 * Forwards a warning with a caller-given tag to logcat's warning level.
 */
package logging

import android.util.Log

object LogWriter {
    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
