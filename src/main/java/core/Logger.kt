package core

/** The SDK's debug log hook; its calls carry no message, so it writes nothing. */
object Logger {
    @JvmStatic
    fun debug() = Unit
}
