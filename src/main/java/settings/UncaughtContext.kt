package settings

/** The settings in force when an uncaught exception is handled. */
open class UncaughtContext
