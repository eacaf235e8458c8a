package app.logging

import android.util.Log

/** The app's logger: a stripped debug trace point and warnings/errors to the Android log. */
object AppLogger {
    /** Debug trace point whose arguments were stripped from the build; it records nothing. */
    @JvmStatic
    fun log() {
    }

    /** A warning, with its cause when there is one, to the Android log. */
    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, error: Throwable? = null) {
        if (error == null) Log.w(tag, message) else Log.w(tag, message, error)
    }

    /** An error with its cause, to the Android log. */
    @JvmStatic
    fun error(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
