package app.logging

/** Debug trace point whose arguments were stripped from the build; it records nothing. */
object Logger2 {
    @JvmStatic
    fun log() {
    }

    /** A warning with its cause, to the Android log. */
    @JvmStatic
    fun warn(tag: String, message: String, error: Throwable) {
        android.util.Log.w(tag, message, error)
    }
}
