package multidex

/** MultiDex's logging, called from Java; it is app.logging.AppLogger's. */
object Logger2 {
    @JvmStatic
    fun warn(tag: String, message: String, e: Throwable?) = app.logging.AppLogger.warn(tag, message, e)

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) = app.logging.AppLogger.error(tag, message, e)
}
