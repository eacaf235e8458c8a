package app.log

abstract class AbstractLogger(@JvmField val level: LogLevel) {

    /** Convenience method for calling [log] with [LogLevel.DEBUG].  */
    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    /** Return whether the given level is loggable or not.  */
    fun isLoggable(lvl: LogLevel): Boolean {
        // A message passes when its level is at or above the configured level, using the ordering
        // that LogLevel's compareTo defines.
        return level.compareTo(lvl) <= 0
    }

    /** Logs a given [LogLevel] with the specified msg.  */
    fun log(lvl: LogLevel, msg: String) {
        if (isLoggable(lvl)) {
            emit(lvl, msg)
        }
    }

    /**
     * Handles a log event. Subclasses implement this to perform the actual emit.
     *
     * @param level the logging level from the original caller
     */
    abstract fun emit(level: LogLevel, message: String)
}
