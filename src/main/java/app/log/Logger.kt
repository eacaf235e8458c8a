package app.log

/** Debug trace point whose arguments were stripped from the build; it records nothing. */
object Logger {
    @JvmStatic
    fun log() {
    }
}
