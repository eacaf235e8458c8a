package app.database.statement

/** Debug trace point whose arguments were stripped from the build; it records nothing. */
object Logger2 {
    @JvmStatic
    fun log() {
    }
}
