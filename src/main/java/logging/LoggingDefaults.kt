package logging

object LoggingDefaults {
    /** Whether log writes run on their own thread factory by default (name kept as the SDK spells it). */
    const val DEFAULT_LOGGING_THREAD_FACTORY_ENBALED: Boolean = false

    /** Default log-file size limit in bytes, the first slot of the logging config. */
    const val DEFAULT_LOGGING_MODE: Int = 1048576
}
