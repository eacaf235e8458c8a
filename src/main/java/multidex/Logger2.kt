package multidex

/** MultiDex's logging, called from Java; it is app.logging.Logger2's. */
object Logger2 {
    @JvmStatic
    fun warn(tag: String, message: String, e: Throwable?) = app.logging.Logger2.warn(tag, message, e)

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) = app.logging.Logger2.error(tag, message, e)
}
