package app.util

/** Debug trace point whose arguments were stripped from the build; it records nothing. */
object DebugLogger {
    @JvmStatic
    fun log() {
    }
}
